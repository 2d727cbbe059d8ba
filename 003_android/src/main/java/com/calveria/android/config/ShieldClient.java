/*
 * Turns the SDK's public calls into network requests shaped by remote settings. Most public
 * methods wrap their work in a ShieldTask and pass it to fetchSettings or fetchSecondarySettings,
 * which fill the task from a settings body, or set its configError, and then run it. The task
 * builds a fresh request, adds headers, fills any params on one of three executors, and hands the
 * request to one shared ConfigFetcher. Callbacks run after that fetch reports FINISHED and read
 * the request's error or result. They run on the main thread if the call began there, otherwise on
 * a new thread named like the calling one.
 */
package com.calveria.android.config;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calveria.android.Shield;
import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.ShieldModule;
import com.calveria.android.callbacks.CompletionCallback;
import com.calveria.android.callbacks.EventMarker;
import com.calveria.android.core.IdGenerator;
import com.calveria.android.core.Logger;
import com.calveria.android.core.Settings;
import com.calveria.android.core.ShieldLog;
import com.calveria.android.core.ShieldTask;
import com.calveria.android.data.DeviceDataCollector;
import com.calveria.android.data.LocalStorage;
import com.calveria.android.http.AnalyticsRequest;
import com.calveria.android.http.AttributeRequest;
import com.calveria.android.http.ConfigFetcher;
import com.calveria.android.http.ConfigRequest;
import com.calveria.android.http.InitRequest;
import com.calveria.android.http.PlainRequest;
import com.calveria.android.http.SecureRequest;
import com.calveria.android.http.SessionRequest;
import com.calveria.android.http.SetupRequest;
import com.calveria.android.internal.Encryptor;
import com.calveria.android.internal.NativeUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * This client builds each executor and collector lazily on first use and reuses that one
 * instance after that. Every send gets a request object of its own, and the completion callbacks
 * read their results back from that request.
 */
public class ShieldClient implements ShieldManager {

    /**
     * These are filled by the getters below, and code in this class reads them only through those
     * getters, so each is built before its first use.
     */
    protected LocalStorage storage;
    protected ExecutorService deviceExecutor;
    protected ExecutorService customAttributesExecutor;
    protected DeviceDataCollector deviceCollector;
    protected ExecutorService mainExecutor;
    protected ConfigFetcher dispatcher;

    /**
     * Added as partner_id to the params of device-attribute, screen-event and custom-attribute
     * sends, but only when it is non-null and non-empty.
     */
    private final String partnerId;
    /**
     * Passed to the device data collector when the collector is first built.
     */
    private final List<ShieldModule> modules;
    private final Context context;
    private WeakReference<Activity> activityRef;
    private final String packageName;
    /**
     * Read once, when getLogger first asks Logger for an instance.
     */
    private final Shield.LogLevel logLevel;
    private Logger logger;
    /**
     * Both flags reach only the device data collector. Encryption of each request follows the
     * encPL setting instead, or for analytics the enabled argument of setEnabled.
     */
    private final boolean enableAnalytics;
    private final boolean enableEncryption;
    private final String environment;
    private final String appVersion;
    /**
     * These three are read each time a request is built, so a change reaches later requests. The
     * settings fetchers, collector and storage get the values current when they were first built.
     */
    protected String sessionId;
    protected String siteId;
    protected String appKey;
    /**
     * Handed only to ConfigFetcher.create when the shared dispatcher is first built.
     */
    private final EventMarker settings;
    /**
     * Shared by the encryptor, the collector, storage and the event and device requests once
     * built.
     */
    private NativeUtils nativeUtils;
    private Encryptor encryptor;
    /**
     * The primary fetcher backs fetchSettings and the secondary one backs fetchSecondarySettings.
     * Both use the same dispatcher.
     */
    private SettingsFetcher primarySettingsFetcher;
    private SettingsFetcher secondarySettingsFetcher;

    /**
     * Only stores the arguments. No executor, fetcher or collector is built and no request is sent
     * until a method needs one.
     */
    public ShieldClient(Context context, String siteId, String sessionId, String appKey, String partnerId, String packageName, String appVersion, String environment, Shield.LogLevel logLevel, EventMarker settings, boolean enableEncryption, boolean enableAnalytics, List<ShieldModule> modules) {
        this.context = context;
        this.packageName = packageName;
        this.environment = environment;
        this.enableEncryption = enableEncryption;
        this.enableAnalytics = enableAnalytics;
        this.appVersion = appVersion;
        this.logLevel = logLevel;

        this.siteId = siteId;
        this.sessionId = sessionId;
        this.appKey = appKey;
        this.partnerId = partnerId;
        this.settings = settings;
        this.modules = modules;
        this.activityRef = activityRef;
    }

    /**
     * Used by sendScreenEvent for device data collection and by sendModuleData to set params and
     * send module data.
     */
    private ExecutorService getMainExecutor() {
        if (this.mainExecutor == null) {
            this.mainExecutor = new IdGenerator.NamedThreadExecutor(
                    1,
                    "MainShieldThread"
            );
        }

        return this.mainExecutor;
    }

    /**
     * Used only by sendCustomAttributes, which serves sendRequest, logEvent and logEventSilently.
     */
    private ExecutorService getCustomAttributesExecutor() {
        if (this.customAttributesExecutor == null) {
            this.customAttributesExecutor = new IdGenerator.NamedThreadExecutor(
                    1,
                    "CustomAttributesThread"
            );
        }

        return this.customAttributesExecutor;
    }

    /**
     * Used only by sendDeviceAttributes, which reads storage and sends from this executor rather
     * than from the caller's thread.
     */
    private ExecutorService getDeviceExecutor() {
        if (this.deviceExecutor == null) {
            this.deviceExecutor = new IdGenerator.NamedThreadExecutor(
                    1,
                    "DeviceAttributesThread"
            );
        }

        return this.deviceExecutor;
    }

    /**
     * The dispatcher gets an executor of its own named NetworkThread. Every request in this class
     * and both settings fetchers go through this one instance.
     */
    private ConfigFetcher getNetworkDispatcher() {
        if (this.dispatcher == null) {
            this.dispatcher = ConfigFetcher.create(
                    new IdGenerator.NamedThreadExecutor(1, "NetworkThread"),
                    this.settings
            );
        }

        return this.dispatcher;
    }

    private Logger getLogger() {
        if (this.logger == null) {
            this.logger = Logger.getInstance(this.logLevel);
        }
        return this.logger;
    }

    /**
     * Built on the shared NativeUtils, which getNativeUtils creates first if needed.
     */
    private Encryptor getEncryptor() {
        if (this.encryptor == null) {
            this.encryptor = new Encryptor(getNativeUtils());
        }
        return this.encryptor;
    }

    /**
     * Each screen event gets a SecureRequest of its own, so overlapping events keep their own
     * headers, params and results.
     */
    private SecureRequest newEventRequest() {
        return new SecureRequest(
                this.siteId,
                this.appKey,
                this.sessionId,
                getLogger(),
                getEncryptor(),
                getNativeUtils(),
                this.environment
        );
    }

    /**
     * Unlike the event request, this one gets no session id. sendCustomAttributes puts session_id
     * into its params instead.
     */
    private ConfigRequest newConfigRequest() {
        return new ConfigRequest(
                this.siteId,
                this.appKey,
                getLogger(),
                getEncryptor(),
                this.environment
        );
    }

    /**
     * Used for module data. It takes the same arguments as the event request but is a
     * PlainRequest.
     */
    private PlainRequest newDeviceRequest() {
        return new PlainRequest(
                this.siteId,
                this.appKey,
                this.sessionId,
                getLogger(),
                getEncryptor(),
                getNativeUtils(),
                this.environment
        );
    }

    /**
     * This request gets no session id either. sendDeviceAttributes adds session_id to its params.
     */
    private InitRequest newInitRequest() {
        return new InitRequest(
                this.siteId,
                this.appKey,
                getLogger(),
                getEncryptor(),
                this.environment
        );
    }

    /**
     * sendAnalytics sets only base URL, API version and the encryption flag on it, with no headers
     * or params.
     */
    private AnalyticsRequest newAnalyticsRequest() {
        return new AnalyticsRequest(
                this.siteId,
                this.appKey,
                this.sessionId
        );
    }

    /**
     * sendAttribute sets only base URL and API version on it.
     */
    private AttributeRequest newAttributeRequest() {
        return new AttributeRequest(
                this.siteId,
                this.appKey,
                this.sessionId
        );
    }

    /**
     * Takes no session id. sendSession passes it as a session_id header.
     */
    private SessionRequest newSessionRequest() {
        return new SessionRequest(
                this.siteId,
                this.appKey
        );
    }

    /**
     * Backs fetchSettings and is built with false as its sixth argument, while the secondary
     * fetcher gets true.
     */
    private SettingsFetcher getSettingsFetcher() {
        if (this.primarySettingsFetcher == null) {
            this.primarySettingsFetcher = new SettingsFetcher(this.context, this.environment, getNetworkDispatcher(), this.siteId, this.appKey, false, getLogger());
        }
        return this.primarySettingsFetcher;
    }

    private SettingsFetcher getSecondarySettingsFetcher() {
        if (this.secondarySettingsFetcher == null) {
            this.secondarySettingsFetcher = new SettingsFetcher(this.context, this.environment, getNetworkDispatcher(), this.siteId, this.appKey, true, getLogger());
        }
        return this.secondarySettingsFetcher;
    }

    /**
     * Built with the site, session, package, version, both enable flags and the modules as they
     * are at first use. initialize, setCompletionCallback and sendScreenEvent all reach this one
     * collector.
     */
    private DeviceDataCollector getDeviceDataCollector() {
        if (this.deviceCollector == null) {
            this.deviceCollector = DeviceDataCollector.create(
                    this.context,
                    this.siteId,
                    this.sessionId,
                    this.packageName,
                    this.appVersion,
                    getNativeUtils(),
                    this.enableEncryption,
                    this.enableAnalytics,
                    getEncryptor(),
                    this.modules
            );
        }
        return this.deviceCollector;
    }

    /**
     * The encryptor, the requests and the collector built in this class all share this one
     * instance.
     */
    private NativeUtils getNativeUtils() {
        if (this.nativeUtils == null) {
            this.nativeUtils = new NativeUtils(this.context);
        }
        return this.nativeUtils;
    }

    /**
     * Used only by sendDeviceAttributes, from the device executor.
     */
    private LocalStorage getLocalStorage() {
        if (this.storage == null) {
            this.storage = new LocalStorage(this.context, this.siteId, this.nativeUtils);
        }
        return this.storage;
    }

    /**
     * Setting values are pushed onto this call's own init request on the caller's thread. Loading
     * from storage and sending happen later on the device executor.
     */
    private Void sendDeviceAttributes(
            String baseUrl,
            String apiVersion,
            boolean shouldEncrypt,
            String settingsVersion,
            boolean enabled,
            @Nullable ShieldCallback<Boolean> callback
    ) {
        InitRequest initRequest = newInitRequest();
        initRequest.setBaseUrl(baseUrl);
        initRequest.setApiVersion(apiVersion);
        HashMap<String, String> headers = new HashMap<>();

        // x-enc carries the encryption flag as the text true or false. The settings version header
        // is copied from the settings body as given, so it is null when the body lacked that key.
        headers.put("x-enc", String.valueOf(shouldEncrypt));
        headers.put("X-FP-Setting-Version", settingsVersion);
        initRequest.addHeaders(headers);
        initRequest.setEncrypted(shouldEncrypt);

        try {
            // Looper and thread are captured here, on the thread running this method, because the
            // callback runs later from another thread. myLooper() is null on a thread without a
            // looper, and such a caller takes the new-thread branch below.
            Looper looper = Looper.myLooper();
            Thread thread = Thread.currentThread();
            getDeviceExecutor().submit(() -> {
                ConcurrentMap<String, String> result = getLocalStorage().load(enabled);
                // When storage yields nothing, nothing is sent and the callback gets a failure.
                if (result == null || result.isEmpty()) {
                    if (callback != null) {
                        callback.onFailure(ShieldException.unexpectedError(new Throwable("No stored device attributes")));
                    }
                    return;
                }

                // Params start with the site id, the optional partner id and the session id.
                // putAll then lets a stored attribute with the same key replace them, so a stored
                // session_id wins over this.sessionId.
                HashMap<String, String> params = new HashMap<>();
                params.put("site_id", this.siteId);

                if (this.partnerId != null && this.partnerId.length() > 0) {
                    params.put("partner_id", this.partnerId);
                }

                params.put("session_id", this.sessionId);
                params.putAll(result);

                initRequest.setParams(params);
                if (callback != null) {
                    // fetch reports state changes, and only FINISHED leads to a callback. At that
                    // point a non-null error on the request means onFailure, otherwise onSuccess
                    // gets the request's result.
                    getNetworkDispatcher().fetch(initRequest, (state) -> {
                        if (state == ConfigFetcher.FetchState.FINISHED) {
                            // A call that began on the main thread gets its result posted back to
                            // the main looper. Any other caller gets a fresh thread that only
                            // takes the calling thread's name, not the thread itself.
                            if (looper != null && looper == Looper.getMainLooper()) {
                                Handler uiHandler = new Handler(looper);
                                uiHandler.post(() -> {
                                    if (initRequest.error != null) {
                                        callback.onFailure(initRequest.error);
                                    } else {
                                        callback.onSuccess(initRequest.result);
                                    }
                                });
                            } else {
                                new Thread(() -> {
                                    if (initRequest.error != null) {
                                        callback.onFailure(initRequest.error);
                                    } else {
                                        callback.onSuccess(initRequest.result);
                                    }
                                }, thread.getName()).start();
                            }
                        }
                    });
                } else {
                    // Without a callback the request is handed over with execute and no outcome is
                    // reported.
                    getNetworkDispatcher().execute(initRequest);
                }
            });
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Backs sendRequest. It waits for the primary settings and then sends a custom-attribute
     * request with the settings' URL, version, encryption flag and settings version.
     */
    private void scheduleEvent(@NonNull String screenName, @Nullable HashMap<String, String> params, @Nullable ShieldCallback<Boolean> callback) {
        this.fetchSettings(new ShieldTask() {
            @Override
            public Void call() {
                // A non-empty configError on the task carries the error text from a failed
                // settings fetch, so the event is not sent and the failure goes to the callback
                // instead.
                if (this.configError != null && this.configError.length() > 0) {
                    if (callback != null) {
                        callback.onFailure(ShieldException.unexpectedError(new Throwable(configError)));
                    }
                    return null;
                }
                return ShieldClient.this.sendCustomAttributes(this.baseUrl, this.apiVersion, this.encPl, this.settingsVersion, screenName, params, callback);
            }
        });
    }

    /**
     * Works like scheduleEvent but waits on the secondary settings fetch. It backs logEvent and
     * logEventSilently.
     */
    private void scheduleCustomEvent(@NonNull String screenName, @Nullable HashMap<String, String> params, @Nullable ShieldCallback<Boolean> callback) {
        this.fetchSecondarySettings(new ShieldTask() {
            @Override
            public Void call() {
                if (this.configError != null && this.configError.length() > 0) {
                    if (callback != null) {
                        callback.onFailure(ShieldException.unexpectedError(new Throwable(configError)));
                    }
                    return null;
                }
                return ShieldClient.this.sendCustomAttributes(this.baseUrl, this.apiVersion, this.encPl, this.settingsVersion, screenName, params, callback);
            }
        });
    }

    /**
     * Backs attachModule. The module's data goes out only after the primary settings arrive.
     */
    private void sendModuleData(@NonNull WeakReference<Activity> activityRef, @NonNull ShieldModule module) {
        this.fetchSettings(new ShieldTask() {
            @Override
            public Void call() {
                try {
                    PlainRequest deviceRequest = ShieldClient.this.newDeviceRequest();
                    deviceRequest.setBaseUrl(this.baseUrl);
                    // The module's own URL becomes the request path under the base URL from the
                    // settings.
                    deviceRequest.setPath(module.getUrl());
                    deviceRequest.setApiVersion(this.apiVersion);
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("X-FP-Setting-Version", this.settingsVersion);
                    deviceRequest.addHeaders(headers);

                    // disabledModules holds the module names the settings disable. This call's
                    // request already has its base URL, path, API version and headers set before
                    // this check, even when the module is skipped.
                    if (disabledModules.contains(module.getModuleName())) return null;

                    // The weak reference is read only now, after the settings have arrived. If the
                    // activity has been collected meanwhile, no data is requested or sent.
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        // The module hands back its data asynchronously. Sending moves to the main
                        // executor so that setting params and queueing on this call's device
                        // request happen in order with the other work on that thread.
                        module.getContext(activity, (data) -> {
                            try {
                                getMainExecutor().submit(() -> {
                                    try {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("data", data);
                                        deviceRequest.setParams(params);
                                        getNetworkDispatcher().execute(deviceRequest);
                                    } catch (Exception ignored) {
                                    }
                                });
                            } catch (Exception ignored) {
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
                return null;
            }
        });
    }

    /**
     * Called from fetchConfig and postConfig. When ntEnabled is set and ConfigFetcher.setupToken
     * is null or empty, a SetupRequest goes first and the screen event follows once it finishes,
     * so this returns before the event is sent.
     */
    private Void ensureConfigThenSendEvent(boolean ntEnabled, boolean fpAnalytics,
                                           boolean disableAutoFp, String baseUrl,
                                           String apiVersion, boolean shouldEncrypt, String settingsVersion,
                                           @NonNull String screenName, @Nullable HashMap<String, String> params,
                                           @NonNull ShieldCallback<Pair<Settings, JSONObject>> callback) {
        // setupToken is a static field of ConfigFetcher, shared by every ShieldClient instance.
        // For example, ntEnabled true with setupToken "" takes the setup path, while ntEnabled
        // false skips the token check entirely.
        if (ntEnabled && (ConfigFetcher.setupToken == null || ConfigFetcher.setupToken.length() == 0)) {
            SetupRequest setupRequest = new SetupRequest(this.siteId, this.appKey);
            setupRequest.setBaseUrl(baseUrl);
            setupRequest.setApiVersion(apiVersion);
            getNetworkDispatcher().fetch(setupRequest, (state) -> {
                if (state == ConfigFetcher.FetchState.FINISHED) {
                    // The event is sent on FINISHED whatever the setup request's outcome, because
                    // its error is not checked here.
                    sendScreenEvent(fpAnalytics, disableAutoFp, baseUrl, apiVersion, shouldEncrypt, settingsVersion, screenName, params, callback);
                }
            });
            return null;
        }

        return sendScreenEvent(fpAnalytics, disableAutoFp, baseUrl, apiVersion, shouldEncrypt, settingsVersion, screenName, params, callback);
    }

    private Void sendScreenEvent(
            boolean fpAnalytics,
            boolean disableAutoFp,
            String baseUrl,
            String apiVersion,
            boolean shouldEncrypt,
            String settingsVersion,
            String screenName,
            HashMap<String, String> params,
            @NonNull ShieldCallback<Pair<Settings, JSONObject>> callback) {
        // A null params map gives a null event name, which counts as an automatic event.
        String eventName = params != null ? params.get("event_name") : null;
        // Only an "event_name" param equal to "manual_triggered" gets past the "disableAutoFp"
        // switch. With disableAutoFp true and event_name "screen_view", nothing is sent and the
        // callback gets a failure. With disableAutoFp true and event_name "manual_triggered", the
        // event is sent.
        boolean isManualEvent = Objects.equals(eventName, "manual_triggered");

        // When automatic events are switched off, the caller is told that nothing was sent.
        if (disableAutoFp && !isManualEvent) {
            callback.onFailure(ShieldException.unexpectedError(new Throwable("Automatic events are disabled")));
            return null;
        }

        // Headers and the encryption flag go onto this call's own request on the calling thread.
        // Data collection and params follow later on the main executor.
        SecureRequest eventRequest = newEventRequest();
        eventRequest.setBaseUrl(baseUrl);
        eventRequest.setApiVersion(apiVersion);
        HashMap<String, String> headers = new HashMap<>();
        // The trigger time is the wall-clock time in milliseconds when this method ran, before
        // collection and sending.
        headers.put("Fp-Trigger-Time", String.valueOf(System.currentTimeMillis()));
        headers.put("x-enc", String.valueOf(shouldEncrypt));
        headers.put("X-FP-Setting-Version", settingsVersion);
        eventRequest.addHeaders(headers);
        eventRequest.setEncrypted(shouldEncrypt);
        Looper looper = Looper.myLooper();
        Thread thread = Thread.currentThread();
        try {
            getMainExecutor().submit(() -> {
                // collect runs with the fpAnalytics setting before getDeviceData reads the
                // collected map.
                DeviceDataCollector collector = getDeviceDataCollector();
                collector.collect(fpAnalytics);
                ConcurrentMap<String, String> result = collector.getDeviceData();
                // The collector's map is copied so the keys added below stay on this request. The
                // keys are layered as device data, then SCREEN_NAME, then partner_id, then caller
                // params, so a caller param SCREEN_NAME replaces the screenName argument.
                HashMap<String, String> copy = new HashMap<>(result);
                copy.put("SCREEN_NAME", screenName);

                if (this.partnerId != null && this.partnerId.length() > 0) {
                    copy.put("partner_id", this.partnerId);
                }

                if (params != null) {
                    copy.putAll(params);
                }

                eventRequest.setParams(copy);
                // Delivery follows the same thread rule as in sendDeviceAttributes. Success passes
                // the request's settings and result together as a Pair.
                getNetworkDispatcher().fetch(eventRequest, (state) -> {
                    if (state == ConfigFetcher.FetchState.FINISHED) {
                        if (looper != null && looper == Looper.getMainLooper()) {
                            Handler uiHandler = new Handler(looper);
                            uiHandler.post(() -> {
                                if (eventRequest.error != null) {
                                    callback.onFailure(eventRequest.error);
                                } else {
                                    callback.onSuccess(new Pair<>(eventRequest.settings, eventRequest.result));
                                }
                            });
                        } else {
                            new Thread(() -> {
                                if (eventRequest.error != null) {
                                    callback.onFailure(eventRequest.error);
                                } else {
                                    callback.onSuccess(new Pair<>(eventRequest.settings, eventRequest.result));
                                }
                            }, thread.getName()).start();
                        }
                    }
                });
            });
        } catch (Exception e) {
            // Reached when submitting to the executor throws. The collection work itself runs
            // later on the executor and is not covered by this catch.
            callback.onFailure(ShieldException.unexpectedError(e));
        }
        return null;
    }

    /**
     * Fire-and-forget. The enabled argument from setEnabled becomes the request's encryption flag,
     * and errors reach only the default log.
     */
    private Void sendAnalytics(String baseUrl, String apiVersion, boolean enabled) {
        try {
            AnalyticsRequest analyticsRequest = newAnalyticsRequest();
            analyticsRequest.setBaseUrl(baseUrl);
            analyticsRequest.setApiVersion(apiVersion);
            analyticsRequest.setEncrypted(enabled);
            getNetworkDispatcher().execute(analyticsRequest);

        } catch (Exception e) {
            ShieldLog.getDefault().error(e);
        }
        return null;
    }

    /**
     * Backs queryStatus, with a callback, and start, without one. The request gets only base URL
     * and API version.
     */
    private Void sendAttribute(String baseUrl, String apiVersion, @Nullable ShieldCallback<Boolean> callback) {
        try {
            AttributeRequest attributeRequest = newAttributeRequest();
            attributeRequest.setBaseUrl(baseUrl);
            attributeRequest.setApiVersion(apiVersion);
            Looper looper = Looper.myLooper();
            Thread thread = Thread.currentThread();

            if (callback != null) {
                // The callback is delivered on the caller's main thread or on a new thread with
                // the caller's name, as in sendDeviceAttributes.
                getNetworkDispatcher().fetch(attributeRequest, (state) -> {
                    if (state == ConfigFetcher.FetchState.FINISHED) {
                        if (looper != null && looper == Looper.getMainLooper()) {
                            Handler uiHandler = new Handler(looper);
                            uiHandler.post(() -> {
                                if (attributeRequest.error != null) {
                                    callback.onFailure(attributeRequest.error);
                                } else {
                                    callback.onSuccess(attributeRequest.result);
                                }
                            });
                        } else {
                            new Thread(() -> {
                                if (attributeRequest.error != null) {
                                    callback.onFailure(attributeRequest.error);
                                } else {
                                    callback.onSuccess(attributeRequest.result);
                                }
                            }, thread.getName()).start();
                        }
                    }
                });
            } else {
                getNetworkDispatcher().execute(attributeRequest);
            }
        } catch (Exception e) {
            ShieldLog.getDefault().error(e);
        }
        return null;
    }

    /**
     * Backs sendRequest, logEvent and logEventSilently. Headers go on this call's ConfigRequest
     * right away, and the params are built on the custom-attributes executor.
     */
    private Void sendCustomAttributes(String baseUrl, String apiVersion, boolean shouldEncrypt, String settingsVersion, @NonNull String screenName, @Nullable HashMap<String, String> params, @Nullable ShieldCallback<Boolean> callback) {
        ConfigRequest configRequest = newConfigRequest();
        configRequest.setBaseUrl(baseUrl);
        configRequest.setApiVersion(apiVersion);
        HashMap<String, String> headers = new HashMap<>();

        headers.put("x-enc", String.valueOf(shouldEncrypt));
        headers.put("X-FP-Setting-Version", settingsVersion);
        configRequest.addHeaders(headers);
        configRequest.setEncrypted(shouldEncrypt);

        Looper looper = Looper.myLooper();
        Thread thread = Thread.currentThread();

        try {
            getCustomAttributesExecutor().submit(() -> {
                HashMap<String, String> copy = new HashMap<>();
                // The base keys are already lowercase, so the lowercased caller keys below can
                // replace them.
                copy.put("screen_name", screenName);
                copy.put("site_id", this.siteId);

                if (this.partnerId != null && this.partnerId.length() > 0) {
                    copy.put("partner_id", this.partnerId);
                }

                copy.put("session_id", this.sessionId);

                if (params != null) {
                    for (String key : params.keySet()) {
                        // Caller keys are lowercased with Locale.ROOT so the result does not
                        // depend on the device language, and null keys are skipped. For example,
                        // Screen_Name becomes screen_name and replaces the screenName argument.
                        // Keys that differ only by case, such as Plan and PLAN, end up as one
                        // entry whose value depends on HashMap iteration order.
                        if (key != null) copy.put(key.toLowerCase(Locale.ROOT), params.get(key));
                    }
                }

                configRequest.setParams(copy);
                if (callback != null) {
                    getNetworkDispatcher().fetch(configRequest, (state) -> {
                        if (state == ConfigFetcher.FetchState.FINISHED) {
                            if (looper != null && looper == Looper.getMainLooper()) {
                                Handler uiHandler = new Handler(looper);
                                uiHandler.post(() -> {
                                    if (configRequest.error != null) {
                                        callback.onFailure(configRequest.error);
                                    } else {
                                        callback.onSuccess(configRequest.result);
                                    }
                                });
                            } else {
                                new Thread(() -> {
                                    if (configRequest.error != null) {
                                        callback.onFailure(configRequest.error);
                                    } else {
                                        callback.onSuccess(configRequest.result);
                                    }
                                }, thread.getName()).start();
                            }
                        }
                    });
                } else {
                    getNetworkDispatcher().execute(configRequest);
                }
            });
        } catch (Exception e) {
            // Only a failure to submit reaches this catch, and the callback gets it when one is
            // given.
            if (callback != null) {
                callback.onFailure(ShieldException.unexpectedError(e));
            }
        }
        return null;
    }

    /**
     * its carries the message from queryStatusFor or the user id from setUserId, and the session
     * id goes as a header. Success reports true rather than a server result.
     */
    private Void sendSession(String baseUrl, String apiVersion, ShieldCallback<Boolean> callback, String its) {
        try {
            SessionRequest sessionRequest = newSessionRequest();
            sessionRequest.setBaseUrl(baseUrl);
            sessionRequest.setApiVersion(apiVersion);
            HashMap<String, String> headers = new HashMap<>();

            headers.put("session_id", this.sessionId);
            headers.put("its", its);
            sessionRequest.addHeaders(headers);

            Looper looper = Looper.myLooper();
            Thread thread = Thread.currentThread();

            if (callback != null) {

                getNetworkDispatcher().fetch(sessionRequest, (state) -> {
                    if (state == ConfigFetcher.FetchState.FINISHED) {
                        if (looper != null && looper == Looper.getMainLooper()) {
                            Handler uiHandler = new Handler(looper);
                            uiHandler.post(() -> {
                                if (sessionRequest.getError() != null) {
                                    callback.onFailure(sessionRequest.getError());
                                } else {
                                    callback.onSuccess(true);
                                }
                            });
                        } else {
                            new Thread(() -> {
                                if (sessionRequest.getError() != null) {
                                    callback.onFailure(sessionRequest.getError());
                                } else {
                                    callback.onSuccess(true);
                                }
                            }, thread.getName()).start();
                        }
                    }
                });
            } else {
                getNetworkDispatcher().execute(sessionRequest);
            }
        } catch (Exception e) {
            ShieldLog.getDefault().error(e);
        }
        return null;
    }

    /**
     * Primary-settings path to sendDeviceAttributes, with the enabled argument passed on to the
     * storage load.
     */
    @Override
    public void setEnabledChecked(boolean enabled, @NonNull ShieldCallback<Boolean> callback) {
        fetchSettings(new ShieldTask() {
            @Override
            public Void call() throws Exception {
                // Device attributes are sent only when the fpAnalytics setting is on. Otherwise,
                // as after a failed settings fetch, the callback gets a failure.
                if (!this.fpAnalytics) {
                    // The failure text is configError when one is set, otherwise the fixed
                    // message.
                    callback.onFailure(ShieldException.unexpectedError(new Throwable(configError != null ? configError : "Device attributes are disabled")));
                    return null;
                }
                return sendDeviceAttributes(this.baseUrl, this.apiVersion, this.encPl, this.settingsVersion, enabled, callback);
            }
        });
    }

    /**
     * Quiet variant through the secondary fetch. It has no callback and no configError check, and
     * nothing is sent unless fpAnalytics is true.
     */
    @Override
    public void setDebug(boolean enabled) {
        fetchSecondarySettings(new ShieldTask() {
            @Override
            public Void call() {
                if (!this.fpAnalytics) return null;
                return sendDeviceAttributes(this.baseUrl, this.apiVersion, this.encPl, this.settingsVersion, enabled, null);
            }
        });
    }

    /**
     * Routed through the primary settings fetch, unlike logEvent and logEventSilently, which use
     * the secondary one.
     */
    @Override
    public void sendRequest(@NonNull String screenName, @Nullable HashMap<String, String> params, @NonNull ShieldCallback<Boolean> callback) {
        scheduleEvent(screenName, params, callback);
    }

    /**
     * Same path as logEvent but with no callback, so failures are not reported.
     */
    @Override
    public void logEventSilently(@NonNull String screenName, @Nullable HashMap<String, String> params) {
        scheduleCustomEvent(screenName, params, null);
    }

    @Override
    public void logEvent(@NonNull String screenName, @Nullable HashMap<String, String> params, @NonNull ShieldCallback<Boolean> callback) {
        scheduleCustomEvent(screenName, params, callback);
    }

    /**
     * Primary-settings path to a screen event. postConfig differs only in using the secondary
     * fetch.
     */
    @Override
    public void fetchConfig(@NonNull String screenName, @Nullable HashMap<String, String> params, @NonNull ShieldCallback<Pair<Settings, JSONObject>> callback) {
        this.fetchSettings(new ShieldTask() {
            @Override
            public Void call() {
                if (this.configError != null && this.configError.length() > 0) {
                    callback.onFailure(ShieldException.unexpectedError(new Throwable(configError)));
                    return null;
                }
                return ensureConfigThenSendEvent(this.ntEnabled, this.fpAnalytics, this.disableAutoFp, this.baseUrl, this.apiVersion, this.encPl, this.settingsVersion, screenName, params, callback);
            }
        });
    }

    @Override
    public void postConfig(@NonNull String screenName, @Nullable HashMap<String, String> params, @NonNull ShieldCallback<Pair<Settings, JSONObject>> callback) {
        this.fetchSecondarySettings(new ShieldTask() {
            @Override
            public Void call() {
                if (this.configError != null && this.configError.length() > 0) {
                    callback.onFailure(ShieldException.unexpectedError(new Throwable(configError)));
                    return null;
                }
                return ensureConfigThenSendEvent(this.ntEnabled, this.fpAnalytics, this.disableAutoFp, this.baseUrl, this.apiVersion, this.encPl, this.settingsVersion, screenName, params, callback);
            }
        });
    }

    @Override
    public void attachModule(@NonNull WeakReference<Activity> activityRef, @NonNull ShieldModule module) {
        this.sendModuleData(activityRef, module);
    }

    /**
     * Builds the collector on first use if needed, then hands it the callback.
     */
    @Override
    public void setCompletionCallback(@NonNull CompletionCallback callback) {
        getDeviceDataCollector().update(callback);
    }

    /**
     * Starts the shared collector, building it first if no other call has done so.
     */
    @Override
    public void initialize() {
        getDeviceDataCollector().start();
    }

    /**
     * Runs after the primary fetch whatever its outcome and sends analytics, encrypted according
     * to the enabled argument.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.fetchSettings(new ShieldTask() {
            @Override
            public Void call() {
                return sendAnalytics(this.baseUrl, this.apiVersion, enabled);
            }
        });
    }

    /**
     * Primary-settings path to sendAttribute with the caller's callback.
     */
    @Override
    public void queryStatus(ShieldCallback<Boolean> callback) {
        this.fetchSettings(new ShieldTask() {
            @Override
            public Void call() {
                // On a settings failure, nothing is sent and the failure goes to the callback.
                if (this.configError != null && this.configError.length() > 0) {
                    if (callback != null) {
                        callback.onFailure(ShieldException.unexpectedError(new Throwable(configError)));
                    }
                    return null;
                }
                return sendAttribute(this.baseUrl, this.apiVersion, callback);
            }
        });
    }

    /**
     * Secondary-settings path to sendAttribute with no callback. A settings failure ends it
     * without any report.
     */
    @Override
    public void start() {
        this.fetchSecondarySettings(new ShieldTask() {
            @Override
            public Void call() {
                if (this.configError != null && this.configError.length() > 0) {
                    return null;
                }
                return sendAttribute(this.baseUrl, this.apiVersion, null);
            }
        });
    }

    /**
     * Its task does nothing, so the only effect is the primary settings fetch itself.
     */
    @Override
    public void stop() {
        this.fetchSettings(new ShieldTask() {
            @Override
            public Void call() {
                return null;
            }
        });
    }

    /**
     * message becomes the its header of a session request, and the outcome goes to the callback.
     */
    @Override
    public void queryStatusFor(ShieldCallback<Boolean> callback, String message) {
        this.fetchSettings(new ShieldTask() {
            @Override
            public Void call() throws Exception {
                if (this.configError != null && this.configError.length() > 0) {
                    if (callback != null) {
                        callback.onFailure(ShieldException.unexpectedError(new Throwable(configError)));
                    }
                    return null;
                }
                return sendSession(this.baseUrl, this.apiVersion, callback, message);
            }
        });
    }

    /**
     * Sends the same session request through the secondary fetch, with userId as the its header
     * and no callback.
     */
    @Override
    public void setUserId(String userId) {
        this.fetchSecondarySettings(new ShieldTask() {
            @Override
            public Void call() throws Exception {
                if (this.configError != null && this.configError.length() > 0) {
                    return null;
                }
                return sendSession(this.baseUrl, this.apiVersion, null, userId);
            }
        });
    }

    /**
     * Builds either fetcher if it is absent, then resets both.
     */
    @Override
    public void reset() {
        this.getSettingsFetcher().reset();
        this.getSecondarySettingsFetcher().reset();
    }

    /**
     * Differs from fetchSettings in its success path. An exception while filling or running the
     * task is dropped without a second run.
     */
    public void fetchSecondarySettings(ShieldTask task) {
        try {
            // The settings body keys fill the task fields of like names: url fills baseUrl and
            // version fills apiVersion.
            this.getSecondarySettingsFetcher().fetch(new ShieldCallback<Map<String, String>>() {
                @Override
                public void onSuccess(@Nullable Map<String, String> body) {
                    try {
                        if (body != null) {
                            task.setBaseUrl(body.get("url"));
                            task.setApiVersion(body.get("version"));
                            // Boolean.parseBoolean gives true only for the text true in any letter
                            // case. A missing key, "1" or "yes" all give false.
                            task.setFpAnalytics(Boolean.parseBoolean(body.get("fpAnalytics")));
                            task.setEncPl(Boolean.parseBoolean(body.get("encPL")));
                            task.setSettingsVersion(body.get("settingsVersion"));
                            task.setDisableAutoFp(Boolean.parseBoolean(body.get("disableAutoFp")));
                            task.setNtEnabled(Boolean.parseBoolean(body.get("ntEnabled")));
                            // The disabledModules key is parsed by parseDisabledModules, which
                            // expects a non-null string.
                            task.setDisabledModules(parseDisabledModules(body.get("disabledModules")));
                        }
                        // A null body runs the task with its own default field values.
                        task.call();
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onFailure(@Nullable ShieldException error) {
                    try {
                        // With no error object the task still runs, carrying this fixed text as
                        // configError so that its failure checks trigger.
                        String message = "Unkown error";
                        if (error != null) {
                            // With an error object the text reads as code, a colon, a space and
                            // the message.
                            message = error.code + ": " + error.message;
                        }

                        task.setConfigError(message);
                        task.call();
                    } catch (Exception ignored) {

                    }
                }
            });
        } catch (Exception ignored) {

        }
    }


    /**
     * modulesString must be non-null. Every bracket anywhere is removed and the text is split on
     * commas with any following whitespace, so "[maps, camera, maps]" gives {maps, camera}. "[]"
     * gives a set holding one empty string.
     */
    public Set<String> parseDisabledModules(String modulesString) {
        // Remove the brackets and split the string by commas
        String[] modulesArray = modulesString.replaceAll("\\[|\\]", "").split(",\\s*");

        // Add each element to a HashSet for unique values
        return new HashSet<>(Arrays.asList(modulesArray));
    }


    /**
     * Backs most public calls. It fills the task from the primary settings body, or sets
     * configError on failure, and then runs the task.
     */
    public void fetchSettings(ShieldTask task) {
        try {
            this.getSettingsFetcher().fetch(new ShieldCallback<Map<String, String>>() {
                @Override
                public void onSuccess(@Nullable Map<String, String> body) {
                    try {
                        if (body != null) {
                            task.setBaseUrl(body.get("url"));
                            task.setApiVersion(body.get("version"));
                            task.setEncPl(Boolean.parseBoolean(body.get("encPL")));
                            task.setFpAnalytics(Boolean.parseBoolean(body.get("fpAnalytics")));
                            task.setSettingsVersion(body.get("settingsVersion"));
                            task.setDisableAutoFp(Boolean.parseBoolean(body.get("disableAutoFp")));
                            task.setNtEnabled(Boolean.parseBoolean(body.get("ntEnabled")));
                            task.setDisabledModules(parseDisabledModules(body.get("disabledModules")));
                        }
                        // Any exception from filling the task or from its own call is caught here.
                        // The task then runs a second time with configError set to the exception
                        // message, and a failure on that second run is dropped. A task that had
                        // already done part of its work can therefore repeat it.
                        task.call();
                    } catch (Exception e) {
                        task.setConfigError(e.getLocalizedMessage());
                        try {
                            task.call();
                        } catch (Exception ignored) {

                        }
                    }
                }

                @Override
                public void onFailure(@Nullable ShieldException error) {
                    try {
                        String message = "Unkown error";
                        if (error != null) {
                            message = error.code + ": " + error.message;
                        }

                        task.setConfigError(message);
                        task.call();
                    } catch (Exception ignored) {

                    }
                }
            });
        } catch (Exception ignored) {

        }
    }
}
