package com.calveria.android.module;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.calveria.android.ResultHandler;
import com.calveria.android.ShieldConfig;
import com.calveria.android.ShieldException;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.context.FingerprintEngine;
import com.calveria.android.internal.ConfigData;
import com.calveria.android.internal.KeyValuePair;
import com.calveria.android.internal.PayloadCipher;
import com.calveria.android.internal.SecurityUtils;
import com.calveria.android.internal.SettingsUtils;
import com.calveria.android.internal.SnapshotTask;
import com.calveria.android.network.ConfigRequest;
import com.calveria.android.network.CrashReporter;
import com.calveria.android.network.EventReporter;
import com.calveria.android.network.HeartbeatRequest;
import com.calveria.android.network.HttpConnector;
import com.calveria.android.network.ModuleRequest;
import com.calveria.android.network.SessionRequest;
import com.calveria.android.network.SettingsRequest;
import com.calveria.android.network.SiteRequest;
import com.calveria.android.network.ValidatingRequest;
import com.calveria.android.signal.Event;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The module service: each call fetches the base URL and the settings first, then runs its task
 * (the SnapshotTask classes of this package) with them; requests go out on one network thread.
 */
public final class ShieldService implements ShieldApi {
    final ShieldConfig config;
    final Session session;
    private final FingerprintEngine fingerprintEngine;
    private final PayloadCipher cipher;
    /**
     * Device signatures are built on this thread one at a time, in the order they were sent.
     */
    private final ExecutorService mainExecutor = Executors.newSingleThreadExecutor();
    /**
     * Attribute payloads are built here, apart from signatures, so neither queue waits on the
     * other.
     */
    private final ExecutorService attributesExecutor = Executors.newSingleThreadExecutor();
    /**
     * The connector's own thread does all network work for both queues and the config fetches.
     */
    private final HttpConnector connector = new HttpConnector(Executors.newSingleThreadExecutor());
    private final ConfigSource primaryConfig;
    private final ConfigSource secondaryConfig;
    private final SettingsRequest settingsRequest;
    private final ModuleListener settingsStore;
    private final ModuleRequest moduleRequest;
    private JSONObject settingsData;

    public ShieldService(Application application, ShieldConfig config, String sessionId, FingerprintEngine fingerprintEngine,
                         PayloadCipher cipher) {
        this.config = config;
        this.session = new Session(sessionId);
        this.fingerprintEngine = fingerprintEngine;
        this.cipher = cipher;
        String siteId = config.getSiteId();
        String secretKey = config.getSecretKey();
        String environment = SecurityUtils.getEnvironmentString(config.getEnvironment());
        SharedPreferences prefs = SecurityUtils.getPreferences(application, siteId);
        // The primary and secondary loaders differ only in the boolean flag; they share the
        // connector and the preferences.
        primaryConfig = new CachedConfigLoader(new ConfigRequest(siteId, config.getEnvironment().name(), environment, false, secretKey, sessionId), connector, prefs, false);
        secondaryConfig = new CachedConfigLoader(new ConfigRequest(siteId, config.getEnvironment().name(), environment, true, secretKey, sessionId), connector, prefs, true);
        settingsRequest = new SettingsRequest(siteId, secretKey);
        // The store shares settingsRequest, whose URL and version ConfigStep sets before each
        // callback is added.
        settingsStore = new SettingsStore(settingsRequest, connector, prefs);
        moduleRequest = new ModuleRequest(siteId, secretKey);
    }

    /** A request of its own for each send, so that concurrent sends keep their own parameters and replies. */
    private ValidatingRequest validatingRequest(String path) {
        return new ValidatingRequest(config.getSiteId(), config.getSecretKey(), session.getSessionId(), cipher,
                config.getEnvironment().name(), path);
    }

    /** The session that every request of this service belongs to. */
    static final class Session {
        private final String sessionId;

        Session(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    // region Config fetch

    private void fetchConfig(ConfigSource source, ResultHandler<Pair<KeyValuePair, ConfigData>> handler) {
        source.loadConfig(new ConfigStep(handler));
    }

    /** Joins the base URL and API version with the settings fetched from that URL. */
    private final class ConfigStep implements ResultHandler<KeyValuePair> {
        private final ResultHandler<Pair<KeyValuePair, ConfigData>> handler;

        ConfigStep(ResultHandler<Pair<KeyValuePair, ConfigData>> handler) {
            this.handler = handler;
        }

        @Override
        public void onResult(KeyValuePair endpoint) {
            // The first reply pins the certificate issuer of the backend (see ResponseStreams).
            if (HttpConnector.lastIssuer.isEmpty()) {
                CrashReporter pin = new CrashReporter(config.getSiteId(), endpoint.getKey(), config.getSecretKey(), session.getSessionId());
                pin.setBaseUrl(endpoint.getKey());
                pin.setVersion(endpoint.getValue());
                connector.send(pin);
            }
            // Set before the callback is registered, so a fetch started for it goes to this
            // endpoint; the last endpoint set wins.
            settingsRequest.setUrl(endpoint.getKey());
            settingsRequest.setVersion(endpoint.getValue());
            settingsStore.addCallback(new ResultHandler<ConfigData>() {
                @Override
                public void onResult(ConfigData data) {
                    // The task receives both the endpoint and the settings, so it can send to the
                    // same base URL.
                    handler.onResult(new Pair<>(endpoint, data));
                }

                @Override
                public void onError(ShieldException error) {
                    handler.onError(error);
                }
            });
        }

        @Override
        public void onError(ShieldException error) {
            handler.onError(error);
        }
    }

    private void runPrimary(SnapshotTask task) {
        fetchConfig(primaryConfig, new ConfigTaskRunner(this, task));
    }

    private void runSecondary(SnapshotTask task) {
        fetchConfig(secondaryConfig, new SecondaryConfigTaskRunner(this, task));
    }

    // endregion

    // region ShieldApi

    @Override
    public void init(Application app, ShieldModule module) {
        runPrimary(new StartModuleTask(this, module, app));
    }

    @Override
    public void setDebug(boolean debug) {
        runPrimary(new HeartbeatTask(this, debug));
    }

    @Override
    public void checkEnabled(ResultHandler<Boolean> callback) {
        runPrimary(new SiteCheckTask(this, callback));
    }

    @Override
    public void register(Event event) {
        // Events go straight to the engine, with no config fetch first.
        fingerprintEngine.submit(event);
    }

    @Override
    public void reportStatus(ResultHandler<Boolean> callback, String message) {
        runPrimary(new SessionStatusTask(this, callback, message));
    }

    @Override
    public void sendRequest(String screenName, Map<String, String> params, ResultHandler<String> callback) {
        runPrimary(new AttributesTask(this, callback, screenName, params));
    }

    @Override
    public void requestText(String screenName, Map<String, String> params, ResultHandler<String> callback) {
        runSecondary(new SecondaryAttributesTask(this, callback, screenName, params));
    }

    @Override
    public void requestConfig(String screenName, Map<String, String> params, ResultHandler<Pair<SettingsUtils, JSONObject>> callback) {
        runPrimary(new SignatureTask(this, callback, screenName, params));
    }

    @Override
    public void requestSettings(String screenName, Map<String, String> params, ResultHandler<Pair<SettingsUtils, JSONObject>> callback) {
        runSecondary(new SecondarySignatureTask(this, callback, screenName, params));
    }

    @Override
    public void startSession() {
        runSecondary(new SiteNotifyTask(this));
    }

    @Override
    public void stopSession() {
        // Hands the store its start signal; no config fetch runs first.
        settingsStore.onStart();
    }

    @Override
    public void setUserId(String userId) {
        runSecondary(new SessionUserIdTask(this, userId));
    }

    @Override
    public void shutdown() {
        fingerprintEngine.flushCollectors();
        // Executor shutdown lets already queued builds finish but refuses new ones.
        mainExecutor.shutdown();
        attributesExecutor.shutdown();
    }

    @Override
    public void attachActivity(WeakReference<Activity> activityRef, ShieldModule module, String screenName) {
        runPrimary(new ModuleStatusTask(this, module, activityRef, screenName));
    }

    // endregion

    // region Tasks

    HttpConnector getConnector() {
        return connector;
    }

    /**
     * Hands the error, or else the result, to the callback: on the caller's looper when it called from the main
     * thread, else on a thread named after it.
     */
    private static void deliver(Looper looper, Thread caller, ResultHandler callback, Throwable error, Object result) {
        Runnable delivery = () -> {
            if (error != null) {
                callback.onError((ShieldException) error);
            } else {
                callback.onResult(result);
            }
        };
        // Only the main looper is posted to; a caller on any other looper gets a new thread.
        if (looper != null && looper == Looper.getMainLooper()) {
            new Handler(looper).post(delivery);
        } else {
            new Thread(delivery, caller.getName()).start();
        }
    }

    /** Sends the device signature: the fingerprint, then the screen name, partner id and caller's params. */
    static Object sendSignature(ShieldService owner, Set allowedHosts, boolean ntEnabled, boolean fpAnalytics,
                             boolean disableAutoFp, String baseUrl, String apiVersion, boolean encPl, String settingsVersion,
                             String screenName, Map params, ResultHandler callback, Set blockedHosts) {
        // With automatic signatures disabled, only a manually triggered one is sent.
        if (disableAutoFp && (params == null || !Objects.equals(params.get("event_name"), "manual_triggered"))) {
            return null;
        }
        ValidatingRequest request = owner.validatingRequest("/device/v2/mobile");
        request.setUrl(baseUrl);
        request.setVersion(apiVersion);
        Map<String, String> headers = new HashMap<>();
        // Taken on the calling thread, before the fingerprint is collected on the executor.
        headers.put("Fp-Trigger-Time", String.valueOf(System.currentTimeMillis()));
        headers.put("X-FP-Setting-Version", settingsVersion);
        request.addHeaders(headers);
        request.setEncrypted(encPl);
        // Captured here because inside the executor these would be the executor's looper and
        // thread.
        Looper looper = Looper.myLooper();
        Thread caller = Thread.currentThread();
        owner.mainExecutor.submit(() -> {
            // Copied so the keys added below leave the engine's map unchanged. The caller's params
            // go in last and can overwrite SCREEN_NAME or fingerprint keys.
            Map<String, Object> payload = new HashMap<>(owner.fingerprintEngine.collectFingerprint());
            payload.put("SCREEN_NAME", screenName);
            // An empty partner id is left out of the payload.
            if (owner.config.getPartnerId().length() > 0) {
                payload.put("partner_id", owner.config.getPartnerId());
            }
            if (params != null) {
                payload.putAll(params);
            }
            request.setParams(payload);
            owner.connector.connect(request, state -> {
                // The failure is reported fire and forget, before the callback gets the same
                // error.
                if (request.error != null) {
                    owner.reportError(baseUrl, apiVersion, request.error);
                }
                // On success the callback gets a pair of the reply's settings and its result
                // object.
                deliver(looper, caller, callback, request.error, new Pair<>(request.settings, request.result));
            });
        });
        return null;
    }

    /** Sends the session request, which carries the session id and the given label as headers. */
    Object sendSession(String baseUrl, String apiVersion, ResultHandler callback, String tag) {
        SessionRequest sessionRequest = new SessionRequest(config.getSiteId(), session.getSessionId(), config.getSecretKey(), "Android");
        // An empty payload: the session data travels in the headers only.
        sessionRequest.setPayload(new HashMap<>());
        sessionRequest.setBaseUrl(baseUrl);
        sessionRequest.setVersion(apiVersion);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("session_id", session.getSessionId());
        headers.put("its", tag);
        sessionRequest.addHeaders(headers);
        // Without a callback the request is fire and forget.
        if (callback == null) {
            connector.send(sessionRequest);
            return null;
        }
        Looper looper = Looper.myLooper();
        Thread caller = Thread.currentThread();
        // The result is always true; failure shows only as the error.
        connector.connect(sessionRequest, state -> deliver(looper, caller, callback, sessionRequest.getError(), true));
        return null;
    }

    /** Sends custom attributes: screen name, site, partner and session ids, then the caller's keys lower-cased. */
    Object sendAttributes(String baseUrl, String apiVersion, boolean encPl, String settingsVersion, String screenName, Map params,
                       ResultHandler callback) {
        ValidatingRequest attributesRequest = validatingRequest("/custom-attributes");
        attributesRequest.setUrl(baseUrl);
        attributesRequest.setVersion(apiVersion);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-FP-Setting-Version", settingsVersion);
        attributesRequest.addHeaders(headers);
        attributesRequest.setEncrypted(encPl);
        Looper looper = Looper.myLooper();
        Thread caller = Thread.currentThread();
        attributesExecutor.submit(() -> {
            Map<String, Object> payload = new HashMap<>();
            payload.put("screen_name", screenName);
            payload.put("site_id", config.getSiteId());
            if (config.getPartnerId().length() > 0) {
                payload.put("partner_id", config.getPartnerId());
            }
            payload.put("session_id", session.getSessionId());
            if (params != null) {
                // Null keys are dropped. Keys are put after the fixed ones, so "SCREEN_NAME"
                // becomes "screen_name" and replaces the given screen name.
                for (Object key : params.keySet()) {
                    // Locale.ROOT keeps the lower-casing the same on every device locale.
                    if (key != null) payload.put(key.toString().toLowerCase(Locale.ROOT), params.get(key));
                }
            }
            attributesRequest.setParams(payload);
            if (callback == null) {
                connector.send(attributesRequest);
                return;
            }
            connector.connect(attributesRequest, state -> deliver(looper, caller, callback, attributesRequest.error,
                    String.valueOf(attributesRequest.result)));
        });
        return null;
    }

    /** Reports a failed device send to the backend as an event. */
    private void reportError(String baseUrl, String apiVersion, ShieldException error) {
        EventReporter report = new EventReporter(config.getSiteId(), baseUrl, config.getSecretKey(), session.getSessionId());
        report.setBaseUrl(baseUrl);
        report.setVersion(apiVersion);
        Map<String, Object> extras = new HashMap<>();
        extras.put("session_id", session.getSessionId());
        // String.valueOf turns a null message or details into the text "null".
        extras.put("code", error.code);
        extras.put("message", String.valueOf(error.message));
        extras.put("details", String.valueOf(error.details));
        report.setExtras(extras);
        connector.send(report);
    }

    static ModuleRequest getModuleRequest(ShieldService owner) {
        return owner.moduleRequest;
    }

    static ExecutorService getMainExecutor(ShieldService owner) {
        return owner.mainExecutor;
    }

    /** Sends the heartbeat with the given flag, fire and forget. */
    static Object sendHeartbeat(ShieldService owner, String baseUrl, String apiVersion, boolean enabled) {
        HeartbeatRequest request = new HeartbeatRequest(owner.config.getSiteId(), owner.session.getSessionId(), owner.config.getSecretKey(), "");
        request.setBaseUrl(baseUrl);
        request.setVersion(apiVersion);
        request.setEnabled(enabled);
        owner.connector.send(request);
        return null;
    }

    /** Sends the site request; the callback, if any, gets its flag or its error. */
    static Object sendSiteRequest(ShieldService owner, String baseUrl, String apiVersion, ResultHandler callback) {
        SiteRequest request = new SiteRequest(owner.config.getSiteId(), owner.config.getEnvironment().name(), owner.config.getSecretKey(), owner.session.getSessionId());
        request.setBaseUrl(baseUrl);
        request.setVersion(apiVersion);
        if (callback == null) {
            owner.connector.send(request);
            return null;
        }
        Looper looper = Looper.myLooper();
        Thread caller = Thread.currentThread();
        // The callback gets the site flag from the reply; failure shows as the error.
        owner.connector.connect(request, state -> deliver(looper, caller, callback, request.getError(), request.enabled));
        return null;
    }

    static void setSettingsData(ShieldService owner, JSONObject data) {
        owner.settingsData = data;
    }

    // endregion
}
