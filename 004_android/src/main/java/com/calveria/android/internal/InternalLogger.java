/*
 * Logs to Logcat only in debug builds, but reports every error to a server whatever the build
 * type. init wires the static dependencies once. After that, each error builds a map of platform,
 * version and stack-trace fields, asks URLProvider for a base URL and version, and enqueues the
 * shared ErrorReportingNetTask. A single cached instance is kept and is replaced whenever a
 * different tag is requested.
 */
package com.calveria.android.internal;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.calveria.android.BuildConfig;
import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.nettask.ErrorReportingNetTask;
import com.calveria.android.nettask.NetTaskQueue;
import com.calveria.android.repository.URLProvider;

import java.util.HashMap;
import java.util.Map;

public final class InternalLogger {

    private static final String DEFAULT_TAG = "Shield";

    private final String tag;
    private static InternalLogger logger = null;
    private boolean isLoggable;
    private static Application application;
    private static ErrorReportingNetTask errorReportingNetTask;
    private static NetTaskQueue netTaskQueue;
    private static URLProvider urlProvider;
    private static boolean isBotCheck;

    private InternalLogger(String tag) {
        if (Utils.isNullOrEmpty(tag)) {
            this.tag = DEFAULT_TAG;
        } else {
            this.tag = tag;
        }
        // Non-debug builds therefore drop verbose, info and debug output and the Logcat error
        // lines, but error reports still go out.
        isLoggable = BuildConfig.DEBUG;
    }

    public void verbose(String format, Object... extra) {
        if (isLoggable) Log.v(tag, String.format(format, extra));
    }

    public void info(String format, Object... extra) {
        if (isLoggable) Log.i(tag, String.format(format, extra));
    }

    public void debug(String format, Object... extra) {
        if (isLoggable) Log.d(tag, String.format(format, extra));
    }


    public void error(Throwable error, String format, Object... extra) {

        // The report is sent before the debug check, so release builds send it too.
        sendLogToServer(error, isBotCheck, tag);

        if (isLoggable) Log.e(tag, String.format(format, extra), error);
    }


    public void error(Throwable error) {

        sendLogToServer(error, isBotCheck, tag);

        if (isLoggable) {
            // When there is no message, it logs an empty string instead of the null localized
            // message.
            if (error.getMessage() != null) {
                Log.e(tag, error.getLocalizedMessage(), error);
            } else {
                Log.e(tag, "", error);
            }
        }

    }

    /**
     * Each dependency is taken only while its static field is still null, so the first non-null
     * value sticks; isBotCheck is overwritten on every call.
     */
    public static void init(Application app, URLProvider up, NetTaskQueue nt, ErrorReportingNetTask et, boolean bc) {
        if (application == null) application = app;
        if (errorReportingNetTask == null) errorReportingNetTask = et;
        if (urlProvider == null) urlProvider = up;
        if (netTaskQueue == null) netTaskQueue = nt;
        isBotCheck = bc;
    }

    public static InternalLogger tag(String tag) {
        // Replaces the cached logger when the tag differs, so alternating tags create a new
        // instance each time.
        if (logger == null || !logger.tag.equals(tag)) logger = new InternalLogger(tag);
        if (application == null)
            logger.debug("Application is not initialized. There'll be no app_version");
        return logger;
    }


    public static InternalLogger getInstance() {
        // This also resets a tagged logger back to the default tag, so the tag from an earlier
        // tag() call is lost.
        if (logger == null || !logger.tag.equals(DEFAULT_TAG)) logger = new InternalLogger(DEFAULT_TAG);
        return logger;
    }

    private static void sendLogToServer(Throwable error, boolean isBotCheck, String tag) {

        Map<String, Object> errorData = new HashMap<>();

        try {
            // Fields are added in order; if one throws, the exception is swallowed and whatever
            // was already put is still sent.
            if (isBotCheck) {
                errorData.put("BOT_CHECK", true);
            }

            if (tag != null && !tag.equals(DEFAULT_TAG)) {
                errorData.put("tag", tag);
            }

            errorData.put("error_class", error.getClass().toString());

            errorData.put("message", error.getMessage());

            errorData.put("platform", "Android");

            errorData.put("sdk_version", "1.5.6");

            if (application != null) {
                try {
                    PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                    String version = pInfo.versionName;
                    errorData.put("app_version", version);
                } catch (PackageManager.NameNotFoundException e) {
                    getInstance().debug("Version name can't be found. Failing silently");
                }
            }

            StackTraceElement[] elements = error.getStackTrace();

            // Produces text such as "Caused by java.lang.IllegalStateException: bad\nat
            // com.example.A.run(A.java:10)", with one "at" line per frame.
            StringBuilder stacktraceBuilder = new StringBuilder("Caused by " + error.toString());

            for (StackTraceElement element : elements) {
                stacktraceBuilder
                        .append("\nat ")
                        .append(element.toString());
            }

            String stacktrace = stacktraceBuilder.toString();
            errorData.put("stacktrace", stacktrace);

        } catch (Exception ignored) {

        }

        // Without an ErrorReportingNetTask and a URLProvider from init, nothing is sent.
        if (errorReportingNetTask != null) {
            errorReportingNetTask.setRequestObject(errorData);
            if (urlProvider != null) {
                try {
                    urlProvider.getUrl(new ShieldCallback<Pair<String, String>>() {
                        @Override
                        public void onSuccess(@Nullable Pair<String, String> data) {
                            // The URL arrives asynchronously; a null pair or an onFailure call
                            // drops the report silently.
                            if (data != null) {
                                // Pair.first is the base URL and Pair.second the version, and both
                                // are set on the task before it is queued.
                                errorReportingNetTask.setBaseUrl(data.first);
                                errorReportingNetTask.setVersion(data.second);
                                netTaskQueue.enqueue(errorReportingNetTask);
                            }
                        }

                        @Override
                        public void onFailure(@Nullable ShieldException ex) {

                        }
                    });
                } catch (Exception ignored) {

                }
            }
        }
    }
}
