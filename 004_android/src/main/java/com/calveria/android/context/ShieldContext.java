/*
 * Builds one concurrent string map that describes the app, device and session, filled from several
 * sub-context collectors that share it through ContextMapper. create wires the collectors
 * together. The constructor starts an advertising-id lookup on a background thread and then
 * briefly waits for it. Each getShieldContext call adds values in stages. The first call writes
 * fixed session and framework values plus app and device data. The second call adds heavy data
 * once. Every call re-reads location, network, system, user-related and hook values. The map is
 * also written by the lookup thread, so IDFA can appear at any time after construction.
 */
package com.calveria.android.context;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.ads.identifier.AdvertisingIdInfo;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.common.util.concurrent.ListenableFuture;
import com.calveria.android.internal.InternalLogger;
import com.calveria.android.internal.NativeUtils;
import com.calveria.android.internal.Utils;
import com.calveria.android.listener.SendSignatureListener;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public final class ShieldContext extends ContextMapper {


    private static final String FW_VERSION_KEY = "FWVERSION";
    private static final String FW_BUILD_KEY = "FWBUILD";
    private static final String FW_FLAVOR = "FWFLAVOR";
    private static final String SITE_ID_KEY = "SITE_ID";
    private static final String SESSION_ID_KEY = "SESSION_ID";
    private static final String SESSION_CREATED_KEY = "SESSION_CREATED";
    private static final String IDFA_KEY = "IDFA";
    private static final String EXTRA_KEY = "EXTRA";

    private final String TAG = ShieldContext.class.getSimpleName();


    private final Context context;
    private final AppContext appContext;
    private final DeviceContext deviceContext;
    private final LocationContext locationContext;
    private final NetworkContext networkContext;
    private final SystemContext systemContext;
    private final UserRelatedContext userRelatedContext;
    private final HookContext hookContext;
    private final HeavyDataContext heavyDataContext;


    private final String siteId;
    private final String sessionId;
    private final String sessionCreated;
    /**
     * Set once heavy data has been attempted, even if that attempt threw and was only logged, so
     * heavy collection runs at most once per instance.
     */
    private boolean heavyCollectionDone = false;
    /**
     * Lock used only for the wait/notify handoff between the constructor and the advertising-id
     * thread.
     */
    private final Object mutex = new Object();


    private ShieldContext(Context context,
                          String siteId,
                          String sessionId,
                          String sessionCreated,
                          ConcurrentMap<String, String> cache,
                          AppContext appContext,
                          DeviceContext deviceContext,
                          LocationContext locationContext,
                          NetworkContext networkContext,
                          SystemContext systemContext,
                          UserRelatedContext userRelatedContext,
                          HookContext hookContext,
                          HeavyDataContext heavyDataContext) {

        super(cache);

        this.context = context;
        this.siteId = siteId;
        this.sessionId = sessionId;
        this.sessionCreated = sessionCreated;
        this.appContext = appContext;
        this.deviceContext = deviceContext;
        this.locationContext = locationContext;
        this.networkContext = networkContext;
        this.systemContext = systemContext;
        this.userRelatedContext = userRelatedContext;
        this.hookContext = hookContext;
        this.heavyDataContext = heavyDataContext;

        // The lookup writes IDFA into the shared map whenever it finishes, so construction can
        // return before that key exists.
        getAdvertisingId();
        // Give the advertising id lookup up to 500 ms before continuing
        synchronized (mutex) {
            try {
                // The wait ends when the lookup thread calls notifyAll or after 500 ms, whichever
                // comes first.
                mutex.wait(500);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short and is logged, so construction still
                // completes.
                InternalLogger.getInstance().error(e);
            }
        }
    }

    public static ShieldContext create(Context context,
                                       String siteId,
                                       String sessionId,
                                       String sessionCreated,
                                       String bypassCode,
                                       NativeUtils nativeUtils,
                                       boolean needLocationBackgroundListener) {

        // One LocationContext is built first because the same instance goes both to this object
        // and to SystemContext.
        final LocationContext locationContext = new LocationContext(context, needLocationBackgroundListener);

        // Each instance gets a fresh ConcurrentHashMap as its backing cache, and the same
        // nativeUtils is passed to both the device and hook collectors.
        return new ShieldContext(context,
                siteId,
                sessionId,
                sessionCreated,
                new ConcurrentHashMap<>(),
                new AppContext(context),
                new DeviceContext(context, nativeUtils),
                locationContext,
                new NetworkContext(context),
                new SystemContext(context, locationContext, bypassCode),
                new UserRelatedContext(context),
                new HookContext(nativeUtils),
                new HeavyDataContext(context));
    }


    public ConcurrentMap<String, String> getShieldContext() {

        InternalLogger.getInstance().debug("current thread %s", Thread.currentThread().getName());

        // A size of 0 or 1 means only IDFA, or nothing, is present, which marks the first call.
        // For example, a map holding just IDFA has size 1, so the fixed values are collected.
        // After that the size exceeds 1 and this branch is skipped.
        if (map().size() <= 1) {
            collectUnchangedContexts();
        } else if (!heavyCollectionDone) {
            collectHeavyDatas();
            heavyCollectionDone = true;
        }
        // These five groups are fetched and merged on every call, not just once.
        putAll(locationContext.getLocationContext());
        putAll(networkContext.getNetworkContext());
        putAll(systemContext.getSystemContext());
        putAll(userRelatedContext.getUserRelatedContext());
        putAll(hookContext.getHookContext());
        return map();
    }

    /**
     * Exceptions from heavy collection are logged and swallowed so getShieldContext still returns
     * the other values.
     */
    private void collectHeavyDatas() {
        try {
            putAll(heavyDataContext.getHeavyDataContext());
        } catch (Exception e) {
            InternalLogger.getInstance().error(e);
        }
    }

    private void collectUnchangedContexts() {
        put(SITE_ID_KEY, siteId);
        put(SESSION_ID_KEY, sessionId);
        put(SESSION_CREATED_KEY, sessionCreated);
        // The framework version and build code are fixed literals, and the build code is stored as
        // the decimal string "1050600".
        put(FW_VERSION_KEY, "1.5.6");
        put(FW_BUILD_KEY, String.valueOf(1050600));
        // "fraud" does not equal "full" ignoring case, so the flavor stored here is "lite".
        put(FW_FLAVOR, matchFlavors("fraud"));
        put(EXTRA_KEY, getExtraFp(context));

        putAll(appContext.getAppContext());
        putAll(deviceContext.getDeviceContext());
    }

    /**
     * Returns "fraud" for "full" in any letter case, and "lite" for null or any other value.
     */
    private String matchFlavors(String buildFlavor) {
        if (buildFlavor != null) {
            try {
                if (buildFlavor.equalsIgnoreCase("full")) {
                    return "fraud";
                } else {
                    return "lite";
                }
            } catch (Exception exception) {
                return "error";
            }

        } else {
            return "lite";
        }
    }

    private void getAdvertisingId() {
        final Runnable runnable = () -> {
            try {
                // The Google Play services client is tried first; the androidx client is consulted
                // only when that one is absent.
                if (Utils.isGoogleAdvertisingIdClientExists(context)) {
                    final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // A null or empty id is recorded as "error" rather than stored.
                    if (adInfo.getId() != null && adInfo.getId().length() != 0)
                        put(IDFA_KEY, adInfo.getId());
                    else
                        put(IDFA_KEY, "error");
                } else if (Utils.isAndroidxAdvertisingIdClientExists() &&
                        androidx.ads.identifier.AdvertisingIdClient.isAdvertisingIdProviderAvailable(context)) {
                    // get() blocks this background thread until the future completes. A null id
                    // makes length() throw, and the catch below records that as "error".
                    ListenableFuture<AdvertisingIdInfo> advertisingIdInfoListenableFuture =
                            androidx.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingIdInfoListenableFuture.get().getId();
                    if (advertisingIdInfoListenableFuture.get().getId().length() == 0)
                        put(IDFA_KEY, "error");
                    else
                        put(IDFA_KEY, advertisingIdInfoListenableFuture.get().getId());
                } else {
                    // Reached when neither client is usable.
                    put(IDFA_KEY, "disabled");
                }
            } catch (Exception exception) {
                put(IDFA_KEY, "error");
                InternalLogger.getInstance().error(exception);
            }
            // The notify runs after every outcome, including failures, so a waiting constructor is
            // always released early once the lookup ends.
            try {
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            } catch (Exception e) {
                InternalLogger.getInstance().error(e);
            }
        };
        // A new plain thread is started per instance.
        new Thread(runnable).start();
    }

    /**
     * Serializes the build info to a JSON object string. If nothing was collected, the result is
     * "{}".
     */
    private String getExtraFp(Context context) {
        HashMap<String, String> combinedInfo = new HashMap<>();
        try {
            combinedInfo.putAll(getBuildInfo(context));
        } catch (Exception e) {
            InternalLogger.tag(TAG).error(e);
        }
        return new JSONObject(combinedInfo).toString();
    }


    /**
     * A failure partway through is logged, and the entries already added are kept and returned.
     */
    private HashMap<String, String> getBuildInfo(Context context) {
        HashMap<String, String> buildInfo = new HashMap<>();
        try {
            buildInfo.put("build_board", Build.BOARD);
            buildInfo.put("build_bootloader", Build.BOOTLOADER);
            buildInfo.put("build_brand", Build.BRAND);

            // Before Lollipop the two legacy ABI fields are joined, e.g. "armeabi-v7a,armeabi".
            // From Lollipop on, all supported ABIs are joined with commas in their listed order.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                buildInfo.put("build_CPU_ABI", Build.CPU_ABI + "," + Build.CPU_ABI2);
            } else {
                buildInfo.put("build_CPU_ABI", TextUtils.join(",", Build.SUPPORTED_ABIS));
            }

            buildInfo.put("build_device", Build.DEVICE);
            buildInfo.put("build_display", Build.DISPLAY);
            buildInfo.put("build_fingerprint", Build.FINGERPRINT);
            buildInfo.put("build_hardware", Build.HARDWARE);
            buildInfo.put("build_host", Build.HOST);
            buildInfo.put("build_id", Build.ID);
            buildInfo.put("build_manufacturer", Build.MANUFACTURER);
            buildInfo.put("build_model", Build.MODEL);
            buildInfo.put("build_product", Build.PRODUCT);
            buildInfo.put("build_tags", Build.TAGS);
            // Build.TIME is milliseconds since the epoch, stored as a decimal string.
            buildInfo.put("build_time", String.valueOf(Build.TIME));
            buildInfo.put("build_type", Build.TYPE);
            buildInfo.put("build_version_codename", Build.VERSION.CODENAME);
            buildInfo.put("build_version_incremental", Build.VERSION.INCREMENTAL);
            buildInfo.put("build_version_release", Build.VERSION.RELEASE);
            // Below API 26 the serial is read directly. On API 26 to 28 it is read only if
            // READ_PHONE_STATE is granted. From API 29 the key is omitted entirely.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                buildInfo.put("build_serial", Build.SERIAL);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE")
                        == PackageManager.PERMISSION_GRANTED) {
                    buildInfo.put("build_serial", Build.getSerial());

                }
            }
        } catch (Exception e) {
            InternalLogger.tag(TAG).error(e);
        }
        return buildInfo;
    }

    public void startFridaListener(SendSignatureListener sendSignatureListener) {
        // Both listener methods just forward to the device context and do nothing when that field
        // is null.
        if (deviceContext != null) {
            deviceContext.startFridaListener(sendSignatureListener);
        }
    }

    public void stopFridaListener() {
        if (deviceContext != null) {
            deviceContext.stopFridaListener();
        }
    }


}
