/*
 * Turns SDK requests for device signatures, screen attributes, challenge results and API counts
 * into network tasks on a shared queue. Each public entry wraps its work in a URLWrapperCallable
 * and passes it to executeUrl. executeUrl asks URLProvider for a base URL and version, copies them
 * into the callable, and then runs the matching private method. The two request kinds that take a
 * callback build their body on contextExecutor and enqueue the task with a state listener. On
 * FINISHED, that listener hands the task's error or result to the callback, through a Handler on
 * the main looper or on a new thread named after the caller. Challenge and count requests reuse
 * one task object each.
 */
package com.calveria.android.repository;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.context.ShieldContext;
import com.calveria.android.internal.CSLogger;
import com.calveria.android.internal.Config;
import com.calveria.android.internal.InternalLogger;
import com.calveria.android.internal.URLWrapperCallable;
import com.calveria.android.nettask.APICountNetTask;
import com.calveria.android.nettask.GetRiskAssessmentNetTask;
import com.calveria.android.nettask.NetTaskQueue;
import com.calveria.android.nettask.SendAttributesNetTask;
import com.calveria.android.nettask.SendDeviceSignatureNetTask;
import com.calveria.android.nettask.UpdateCaptchaNetTask;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import org.json.JSONObject;

/**
 * Repository that turns SDK calls into queued network tasks. Every public call first resolves a
 * base URL and version through URLProvider, then fills a task and enqueues it; device signatures
 * and attributes get a new task for each call, so concurrent calls keep their own fields.
 */
public class ShieldRepositoryImpl implements IShieldRepository {
    /**
     * Supplies the base URL and version before every request; executeUrl is the only reader.
     */
    final private URLProvider urlProvider;
    /**
     * Shared by all four request kinds; the listener form of enqueue reports states, and this
     * class acts only on FINISHED.
     */
    final protected NetTaskQueue netTaskQueue;
    /**
     * One object reused by every updateChallenge call; each call overwrites its base URL, version
     * and result before enqueueing.
     */
    private final UpdateCaptchaNetTask updateCaptchaNetTask;
    /**
     * A supplier, so each attribute call gets its own task and its callback reads status and
     * responseError from that same object.
     */
    private final Supplier<SendAttributesNetTask> sendAttributesNetTask;
    protected final GetRiskAssessmentNetTask getRiskAssessmentNetTask;
    /**
     * Per-call supply as for attributes; the callback reads config and deviceResult from the task
     * it was given.
     */
    private final Supplier<SendDeviceSignatureNetTask> sendDeviceSignatureNetTask;
    /**
     * One object reused by every sendAPICount call.
     */
    private final APICountNetTask apiCountNetTask;


    /**
     * Runs body building and enqueueing off the caller's thread, so the public methods return
     * before the request is queued.
     */
    protected final ExecutorService contextExecutor;
    /**
     * Provides the base key/value map for device signature bodies.
     */
    protected final ShieldContext shieldContext;

    protected final CSLogger logger;

    /**
     * siteId and sessionId go into each attribute body under SITE_ID and SESSION_ID.
     */
    protected String siteId;
    protected String sessionId;
    protected String secretKey;
    /**
     * Added as partner_id to both body kinds only when it is non-null and non-empty.
     */
    private String partnerId;

    /**
     * Map keys for site and session id in attribute bodies, protected so subclasses can use the
     * same keys.
     */
    protected static final String SITE_ID = "site_id";
    protected static final String SESSION_ID = "session_id";


    /**
     * Only stores the collaborators; no network work starts until a public method is called.
     */
    public ShieldRepositoryImpl(@NonNull final String siteId,
                                @NonNull final String sessionId,
                                @NonNull final String secretKey,
                                @NonNull final String partnerId,
                                @NonNull final NetTaskQueue netTaskQueue,
                                @NonNull final GetRiskAssessmentNetTask getRiskAssessmentNetTask,
                                @NonNull final Supplier<SendDeviceSignatureNetTask> sendDeviceSignatureNetTask,
                                @NonNull final Supplier<SendAttributesNetTask> sendAttributesNetTask,
                                @NonNull final UpdateCaptchaNetTask updateCaptchaNetTask,
                                @NonNull final APICountNetTask apiCountNetTask,
                                @NonNull ShieldContext shieldContext,
                                @NonNull ExecutorService contextExecutor,
                                @NonNull URLProvider urlProvider,
                                @NonNull final CSLogger logger) {
        this.netTaskQueue = netTaskQueue;
        this.getRiskAssessmentNetTask = getRiskAssessmentNetTask;
        this.sendDeviceSignatureNetTask = sendDeviceSignatureNetTask;
        this.sendAttributesNetTask = sendAttributesNetTask;
        this.updateCaptchaNetTask = updateCaptchaNetTask;
        this.apiCountNetTask = apiCountNetTask;
        this.shieldContext = shieldContext;
        this.contextExecutor = contextExecutor;
        this.siteId = siteId;
        this.logger = logger;
        this.sessionId = sessionId;
        this.secretKey = secretKey;
        this.urlProvider = urlProvider;
        this.partnerId = partnerId;
    }

    /**
     * Passes a null callback, so the task is enqueued without a listener and no outcome or failure
     * is reported.
     */
    @Override
    public void sendAttributes(@NonNull final String screenName,
                               @Nullable final HashMap<String, String> data) {
        internalSendAttributes(screenName, data, null);
    }

    /**
     * The callback gets the task's status on success or its responseError, and also hears of a
     * failed URL lookup or a failed submit.
     */
    @Override
    public void sendAttributes(@NonNull final String screenName,
                               @Nullable final HashMap<String, String> data,
                               @NonNull final ShieldCallback<Boolean> shieldCallback) {
        internalSendAttributes(screenName, data, shieldCallback);
    }

    @Override
    public void sendDeviceSignature(@NonNull final String screenName,
                                    @Nullable final HashMap<String, String> data,
                                    @NonNull final ShieldCallback<Pair<Config, JSONObject>> shieldCallback) {
        // The request is built only after the URL lookup succeeds. If the lookup fails, the
        // callback passed here gets its failure.
        executeUrl(new URLWrapperCallable() {
            @Override
            public Void call() {
                return sendDeviceSignature(baseUrl, version, screenName, data, shieldCallback);
            }
        }, shieldCallback);
    }

    private void internalSendAttributes(@NonNull final String screenName,
                                        @Nullable final HashMap<String, String> data,
                                        @Nullable final ShieldCallback<Boolean> shieldCallback) {
        executeUrl(new URLWrapperCallable() {
            @Override
            public Void call() {
                return internalSendAttributes(baseUrl, version, screenName, data, shieldCallback);
            }
        }, shieldCallback);
    }

    /**
     * No callback is passed, so a failed URL lookup is dropped and enqueue errors are only logged.
     */
    @Override
    public void updateChallenge(boolean result) {
        executeUrl(new URLWrapperCallable() {
            @Override
            public Void call() {
                return updateChallenge(baseUrl, version, result);
            }
        }, null);
    }

    /**
     * Enqueues the count request without a callback; the caller learns nothing of the outcome.
     */
    @Override
    public void sendAPICount() {
        executeUrl(new URLWrapperCallable() {
            @Override
            public Void call() {
                return sendAPICount(baseUrl, version);
            }
        }, null);
    }

    /**
     * Runs func once URLProvider yields a URL pair. A null pair still runs func with whatever base
     * URL and version it already holds. A failed lookup goes to shieldCallback, if any; exceptions
     * from func are swallowed.
     */
    private void executeUrl(URLWrapperCallable func, @Nullable ShieldCallback<?> shieldCallback) {
        // This outer catch covers anything thrown out of getUrl itself; the inner one covers
        // func.call() inside onSuccess.
        try {
            urlProvider.getUrl(new ShieldCallback<Pair<String, String>>() {
                @Override
                public void onSuccess(@Nullable Pair<String, String> urlPair) {
                    try {
                        // With a null pair no setter runs, so the callable keeps whatever baseUrl
                        // and version it started with.
                        if (urlPair != null) {
                            func.setBaseUrl(urlPair.first);
                            func.setVersion(urlPair.second);
                        }
                        func.call();
                    } catch (Exception ex) {
                        //DO NOTHING
                    }
                }

                @Override
                public void onFailure(@Nullable ShieldException shieldException) {
                    // updateChallenge, sendAPICount and the no-callback attribute form pass null
                    // here, so their lookup failures are dropped.
                    if (shieldCallback != null)
                        shieldCallback.onFailure(shieldException);
                }
            });
        } catch (Exception ex) {
            //DO NOTHING
        }
    }

    /**
     * Takes a fresh task, sets URL, version and header on the current thread, then builds the body
     * on contextExecutor. The looper and thread are captured here, before the hop, because inside
     * the executor they would describe the worker thread.
     */
    private Void sendDeviceSignature(String baseUrl,
                                     String version,
                                     @NonNull final String screenName,
                                     @Nullable final HashMap<String, String> data,
                                     @NonNull final ShieldCallback<Pair<Config, JSONObject>> shieldCallback) {
        final SendDeviceSignatureNetTask sendDeviceSignatureNetTask = this.sendDeviceSignatureNetTask.get();
        sendDeviceSignatureNetTask.setBaseUrl(baseUrl);
        sendDeviceSignatureNetTask.setVersion(version);
        // Value is the wall-clock milliseconds when the request is prepared, before the executor
        // runs.
        sendDeviceSignatureNetTask.setRequestHeaders("Fp-Trigger-Time", String.valueOf(System.currentTimeMillis()));
        final Looper currentLooper = Looper.myLooper();
        final Thread oldThread = Thread.currentThread();
        try {
            contextExecutor.submit(() -> {
                        // Context entries go in first, then SCREEN_NAME and partner_id, then data,
                        // so a data key equal to any earlier key replaces its value.
                        final Map<String, String> shieldContextMap = shieldContext.getShieldContext();
                        HashMap<String, Object> map = new HashMap<>(shieldContextMap);
                        map.put("SCREEN_NAME", screenName);
                        if (partnerId != null && partnerId.length() > 0) {
                            map.put("partner_id", partnerId);
                        }
                        if (data != null) {
                            map.putAll(data);
                        }
                        sendDeviceSignatureNetTask.setRequestObject(map);
                        // Other states are ignored; only FINISHED leads to the callback.
                        netTaskQueue.enqueue(sendDeviceSignatureNetTask, state -> {
                            if (state == NetTaskQueue.State.FINISHED) {
                                // A caller on the main thread gets the result posted back to it; a
                                // caller with a background looper or no looper goes to the
                                // new-thread branch.
                                if (currentLooper != null && currentLooper == Looper.getMainLooper()) {
                                    new Handler(currentLooper).post(() -> {
                                        if (sendDeviceSignatureNetTask.responseError != null) {
                                            shieldCallback.onFailure(sendDeviceSignatureNetTask.responseError);
                                        } else {
                                            // Result fields are read from this call's own task when
                                            // the callback runs.
                                            Pair<Config, JSONObject> resultPair = new Pair<>(sendDeviceSignatureNetTask.config, sendDeviceSignatureNetTask.deviceResult);
                                            shieldCallback.onSuccess(resultPair);
                                        }
                                    });
                                } else {
                                    // The new thread takes only the caller's name; the callback
                                    // still runs on a different thread than the caller.
                                    new Thread(() -> {
                                        if (sendDeviceSignatureNetTask.responseError != null) {
                                            shieldCallback.onFailure(sendDeviceSignatureNetTask.responseError);
                                        } else {
                                            Pair<Config, JSONObject> resultPair = new Pair<>(sendDeviceSignatureNetTask.config, sendDeviceSignatureNetTask.deviceResult);
                                            shieldCallback.onSuccess(resultPair);
                                        }
                                    }, oldThread.getName()).start();
                                }
                            }
                        });
                    }


            );
        } catch (Exception ex) {
            // Covers failures of submit itself, such as a rejected task; exceptions thrown inside
            // the lambda are held by the returned Future and do not reach this catch.
            shieldCallback.onFailure(ShieldException.unexpectedError(ex));
        }
        // Returns Void only to match URLWrapperCallable.call, which returns this value.
        return null;
    }

    /**
     * Sets fields on the shared captcha task and enqueues it on whatever thread runs the URL
     * callback, without contextExecutor; exceptions are logged, not reported.
     */
    private Void updateChallenge(String baseUrl, String version, boolean result) {
        try {
            updateCaptchaNetTask.setBaseUrl(baseUrl);
            updateCaptchaNetTask.setVersion(version);
            updateCaptchaNetTask.setCaptchaSuccess(result);
            netTaskQueue.enqueue(updateCaptchaNetTask);
        } catch (Exception ex) {
            InternalLogger.getInstance().error(ex);
        }
        return null;
    }

    /**
     * Same pattern as updateChallenge with no extra fields: enqueues the shared count task where
     * the URL callback runs and logs any error.
     */
    private Void sendAPICount(String baseUrl, String version) {
        try {
            apiCountNetTask.setBaseUrl(baseUrl);
            apiCountNetTask.setVersion(version);
            netTaskQueue.enqueue(apiCountNetTask);
        } catch (Exception ex) {
            InternalLogger.getInstance().error(ex);
        }
        return null;
    }

    /**
     * Builds the attribute body like sendDeviceSignature, but from siteId, sessionId and the
     * screen name instead of ShieldContext. It attaches a state listener only when a callback
     * exists.
     */
    private Void internalSendAttributes(String baseUrl,
                                        String version,
                                        @NonNull final String screenName,
                                        @Nullable final HashMap<String, String> data,
                                        @Nullable final ShieldCallback<Boolean> shieldCallback) {
        final SendAttributesNetTask sendAttributesNetTask = this.sendAttributesNetTask.get();
        sendAttributesNetTask.setBaseUrl(baseUrl);
        sendAttributesNetTask.setVersion(version);

        // Get a handle and name to the current thread
        final Looper currentLooper = Looper.myLooper();
        final Thread oldThread = Thread.currentThread();

        try {
            contextExecutor.submit(() -> {
                HashMap<String, Object> map = new HashMap<>();
                // Fixed keys are written first, so lowercased data keys such as "site_id" or
                // "screen_name" override them.
                map.put("screen_name", screenName);
                map.put(SITE_ID, siteId);
                if (partnerId != null && partnerId.length() > 0) {
                    map.put("partner_id", partnerId);
                }
                map.put(SESSION_ID, sessionId);
                if (data != null) {
                    // Keys are lowercased with Locale.ROOT so the device locale does not change
                    // them. For example, "Email" and "EMAIL" both become "email", and whichever
                    // HashMap iteration reaches last wins. Null keys are skipped because
                    // toLowerCase would throw on them.
                    for (String key : data.keySet()) {
                        if (key != null) {
                            map.put(key.toLowerCase(Locale.ROOT), data.get(key));
                        }
                    }
                }
                sendAttributesNetTask.setRequestObject(map);
                // Without a callback the task is enqueued with no listener, so nothing observes
                // its completion.
                if (shieldCallback != null) {
                    netTaskQueue.enqueue(sendAttributesNetTask, state -> {
                        if (state == NetTaskQueue.State.FINISHED) {
                            // If we got a looper and its the main looper, post to the main thread
                            if (currentLooper != null && currentLooper == Looper.getMainLooper()) {
                                new Handler(currentLooper).post(() -> {
                                    if (sendAttributesNetTask.responseError != null) {
                                        shieldCallback.onFailure(sendAttributesNetTask.responseError);
                                    } else {
                                        // status comes from this call's own task, since the
                                        // supplier gave a new one.
                                        shieldCallback.onSuccess(sendAttributesNetTask.status);
                                    }
                                });
                            } else {
                                // Otherwise run on a new thread named after the calling thread
                                new Thread(() -> {
                                    if (sendAttributesNetTask.responseError != null) {
                                        shieldCallback.onFailure(sendAttributesNetTask.responseError);
                                    } else {
                                        shieldCallback.onSuccess(sendAttributesNetTask.status);
                                    }
                                }, oldThread.getName()).start();
                            }
                        }
                    });
                } else {
                    netTaskQueue.enqueue(sendAttributesNetTask);
                }
            });
        } catch (Exception ex) {
            // Reached only when submit fails; with a null callback the error is dropped.
            if (shieldCallback != null)
                shieldCallback.onFailure(ShieldException.unexpectedError(ex));
        }

        return null;
    }
}
