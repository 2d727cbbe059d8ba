/*
 * Gathers facts about the host app into one JSON object and stores it in the inherited value map:
 * version, installer, label, signing-certificate SHA-1 digests, granted permissions, and clone and
 * packer markers. collectInfo is the entry point; it runs reportAppInfo, which adds a few values
 * directly through putValue, then adds the JSON, and finally returns getValues. Every key comes
 * from nativeUtils.getKeyValue, so nothing beyond the package-name lookup is recorded when the
 * native library is not loaded. Each probe catches its own errors, so one failure leaves the rest
 * of the report intact.
 */
package com.calveria.android.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.calveria.android.core.IdGenerator;
import com.calveria.android.core.ShieldLog;
import com.calveria.android.internal.Encryptor;
import com.calveria.android.internal.NativeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import java8.util.concurrent.CompletableFuture;

import org.json.JSONObject;

class AppInfoCollector extends BaseCollector {

    /**
     * Tag passed to ShieldLog.forTag for errors in the outer report, the signature lookup and the
     * hashing.
     */
    private static final String logTag = "a";
    private final Context context;
    private final NativeUtils nativeUtils;
    private final Encryptor encryptor;
    /**
     * Runs the ID generation in getSecureId, whose wait for the result is capped at six seconds.
     */
    private final ExecutorService executor;

    AppInfoCollector(Context context, NativeUtils nativeUtils, Encryptor encryptor, ExecutorService executor) {
        this.context = context;
        this.nativeUtils = nativeUtils;
        this.encryptor = encryptor;
        this.executor = executor;
    }

    /**
     * Looks up the ApplicationInfo again through the package manager and returns its label, or
     * "Unknown" when that lookup throws.
     */
    private String getAppName(Context applicationContext) {
        PackageManager packageManager = applicationContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(applicationContext.getApplicationInfo().packageName, 0);
        } catch (Throwable ignored) {
        }

        return (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString()
                : "Unknown");
    }

    /**
     * Order matters here: the package name is resolved first because every later lookup uses it,
     * and the native check comes before any getKeyValue call.
     */
    private void reportAppInfo(Context applicationContext) {
        try {
            PackageManager packageManager = applicationContext.getPackageManager();
            // Stays "error" if getPackageName throws, so the later lookups run against that
            // literal name and fail into their own catch blocks.
            String packageName = "error";
            try {
                packageName = applicationContext.getPackageName();
            } catch (Throwable throwable) {
                ShieldLog.getDefault().error(throwable);
            }

            if (!nativeUtils.isLoaded())
                return;

            PackageInfo packageInfo = null;
            try {
                // Flags 0 is enough for the version fields and firstInstallTime; permissions are
                // fetched by a second call further down.
                packageInfo = packageManager.getPackageInfo(packageName, 0);
                putValue(nativeUtils.getKeyValue("a"), packageInfo.versionName);
                putValue(nativeUtils.getKeyValue("b"), String.valueOf(packageInfo.versionCode));
            } catch (Throwable throwable) {
                ShieldLog.getDefault().error(throwable);
            }

            String installerPackageName = null;
            try {
                // Starts empty so a throwing lookup leaves "" rather than null; a null returned by
                // the platform still skips the prefix check below.
                installerPackageName = "";
                installerPackageName = packageManager.getInstallerPackageName(packageName);
            } catch (Throwable throwable) {
                ShieldLog.getDefault().error(throwable);
            }

            String appName = "";
            try {
                appName = getAppName(applicationContext);
            } catch (Throwable throwable) {
                ShieldLog.getDefault().error(throwable);
            }

            // True only when the installer name begins with the native-supplied prefix; a null
            // installer leaves it false.
            boolean isPlayStore = false;
            if (installerPackageName != null) {
                isPlayStore = installerPackageName.startsWith(nativeUtils.getKeyValue("dt"));
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(nativeUtils.getKeyValue("d"), packageName);
            // The flag and, when no marker was found, the text of the file that was read are
            // stored under two separate keys.
            Pair<Boolean, String> clonerResult = scanFilesForCloner(applicationContext);
            jsonObject.put(nativeUtils.getKeyValue("e"), clonerResult.first);
            jsonObject.put(nativeUtils.getKeyValue("ds"), clonerResult.second);
            jsonObject.put(nativeUtils.getKeyValue("f"), getSignatureHashes(applicationContext));
            jsonObject.put(nativeUtils.getKeyValue("ef"),getSecureId());
            jsonObject.put(nativeUtils.getKeyValue("g"), isPlayStore);
            jsonObject.put(nativeUtils.getKeyValue("h"), installerPackageName);
            jsonObject.put(nativeUtils.getKeyValue("i"), appName);
            jsonObject.put(nativeUtils.getKeyValue("dr"), String.valueOf(hasInstallerAccess(applicationContext)));
            jsonObject.put(nativeUtils.getKeyValue("eb"), detectVirtualApp());
            jsonObject.put(nativeUtils.getKeyValue("ec"), getInstallerName(applicationContext));
            jsonObject.put(nativeUtils.getKeyValue("eg"), detectPacker());
            jsonObject.put(nativeUtils.getKeyValue("eh"), checkFilesDirAccess());
            // Uses the first PackageInfo; the install time is left out when that lookup failed.
            if (packageInfo != null) {
                jsonObject.put(nativeUtils.getKeyValue("j"), packageInfo.firstInstallTime);
            }

            ArrayList<String> permissionList = new ArrayList<>();

            try {
                // This second lookup overwrites packageInfo, after its install time has already
                // been written.
                packageInfo = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_PERMISSIONS);

                if (packageInfo != null) {
                    // requestedPermissionsFlags is indexed in step with requestedPermissions.
                    if ((packageInfo.requestedPermissions != null)
                            && (packageInfo.requestedPermissions.length > 0))
                        for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                            // only permissions that are currently granted
                            if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                                String fullPermission = packageInfo.requestedPermissions[i];

                                // Keeps only the part after the last dot, lower-cased, so
                                // "android.permission.CAMERA" gives "camera". A name with no dot
                                // gives lastIndex 0 and is kept whole; one ending in a dot leaves
                                // an empty suffix, which the length check skips.
                                int lastIndex = fullPermission.lastIndexOf(".") + 1;
                                if (fullPermission.length() > lastIndex)
                                    permissionList.add(fullPermission.substring(lastIndex).toLowerCase());
                            }
                        }
                }
            } catch (Throwable throwable) {
                ShieldLog.getDefault().error(throwable);
            }
            // Short names of granted permissions are comma-joined; an empty list yields an empty
            // string.
            jsonObject.put(nativeUtils.getKeyValue("k"), TextUtils.join(",", permissionList));
            // The JSON is stored as a single string value; a throw outside the inner catches drops
            // it and is logged under logTag.
            putValue(nativeUtils.getKeyValue("c"), jsonObject.toString());
        } catch (Throwable throwable) {
            ShieldLog.forTag(logTag).error(throwable);
        }
    }

    /**
     * True only when the native check on the app files directory returns -1; any other result, an
     * unloaded library or a throw gives false.
     */
    private boolean checkFilesDirAccess() {
        try {
            if (!nativeUtils.isLoaded())
                return false;
            String path = context.getFilesDir().getAbsolutePath();
            int result = nativeUtils.isPathExists(path);
            if (result == -1)
                return true;
            else
                return false;

        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Returns "jiagu" when the native check reports it, otherwise "", including on error.
     */
    private String detectPacker() {
        try {
            if (!nativeUtils.isLoaded())
                return "";
            if (nativeUtils.isJiaguDetected())
                return "jiagu";


        } catch (Throwable throwable) {
            ShieldLog.getDefault().error(throwable);
            return "";
        }

        return "";
    }

    /**
     * Checks run in a fixed order and the first hit wins, so a device matching several reports
     * only the earliest label.
     */
    private String detectVirtualApp() {
        try {
            if (!nativeUtils.isLoaded())
                return "";
            if (nativeUtils.isGboxDetected())
                return "gbox";
            else if (nativeUtils.isChaosDetected())
                return "chaos";
            else if (nativeUtils.isVirtualCameraAppDetected())
                return "vcapp";
            return "";
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Runs IdGenerator.generateId on the executor and waits at most six seconds; a timeout,
     * interruption or failure gives "", and the task is not cancelled here.
     */
    private String getSecureId() {
        CompletableFuture<String> future = CompletableFuture.supplyAsync(() ->
                IdGenerator.generateId(nativeUtils,encryptor), executor
        );

        try {
            return future.get(6, TimeUnit.SECONDS);
        } catch (Throwable ignored) {
        }

        return "";
    }

    private String getSignatureHashes(Context context) {
        ArrayList<String> result = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            Signature[] signatures = null;

            // On API 28 and up the signers come from SigningInfo; a failure there returns "" at
            // once instead of trying the older flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    signatures = packageManager.getPackageInfo(packageName,
                            PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
                } catch (Throwable throwable) {
                    ShieldLog.forTag(logTag).error(throwable);
                    return "";
                }
            }

            // Older API levels, or a null signer array, fall back to GET_SIGNATURES.
            if (signatures == null)
                signatures = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES).signatures;
            // Each certificate becomes a hex SHA-1; empty results are dropped and the rest are
            // comma-joined, so two signers give "hex1,hex2".
            for (Signature signature : signatures) {
                String sha1 = sha1Hex(signature.toByteArray());
                if (!TextUtils.isEmpty(sha1))
                    result.add(sha1);
            }

            return TextUtils.join(",", result);
        } catch (Throwable throwable) {
            ShieldLog.forTag(logTag).error(throwable);
        }
        return "";
    }

    /**
     * Returns the SHA-1 digest of the bytes as hex via IdGenerator.toHex, or "" when hashing
     * throws.
     */
    private String sha1Hex(byte[] certificate) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(certificate);
            byte[] sha1Bytes = digest.digest();
            return IdGenerator.toHex(sha1Bytes);
        } catch (Throwable throwable) {
            ShieldLog.forTag(logTag).error(throwable);
        }
        return "";
    }

    /**
     * Each call reruns the full report before it returns the shared map.
     */
    ConcurrentMap<String, String> collectInfo() {
        reportAppInfo(context);
        return getValues();
    }

    // Looks through the app's files for traces left by app-cloning tools.
    public Pair<Boolean, String> scanFilesForCloner(@NonNull Context context) {

        InputStreamReader inputStreamReader;
        try {
            String[] fileList;
            // Only the first file whose name contains the native-supplied key is examined; the
            // method returns as soon as that file has been read.
            fileList = context.fileList();
            for (String file : fileList) {
                if (file.contains(nativeUtils.getKeyValue("l"))) {
                    FileInputStream fileInputStream = context.openFileInput(file);
                    if (fileInputStream == null)
                        return new Pair<>(false, "");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
                    else
                        inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);

                    StringBuilder stringBuilder = new StringBuilder();

                    try (BufferedReader bf = new BufferedReader(inputStreamReader)) {

                        String line;
                        // Lines are joined without separators. The first line holding any listed
                        // marker returns true with empty text, so the text is kept only for a file
                        // without markers.
                        while ((line = bf.readLine()) != null) {
                            stringBuilder.append(line);
                            if (line.contains("applisto") || line.contains("begal") || line.contains("appclone") || line.contains("bajingan") || line.contains("bangsat"))
                                return new Pair<>(true, "");

                        }
                    } catch (Throwable ignored) {
                    }

                    // A read error partway through also lands here and returns whatever lines were
                    // read before it.
                    return new Pair<>(false, stringBuilder.toString());
                }
            }

            // Checked once, after the listed files, when none of them has a matching name.
            String path = context.getApplicationInfo().dataDir + "/shared_prefs/com.applisto.appcloner.classes.xml";
            File prefsFile = new File(path);
            // The fixed prefs path is read only if it exists, and just one marker is checked
            // there.
            if (prefsFile.exists()) {
                FileInputStream fileInputStream = new FileInputStream(prefsFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
                else
                    inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);

                StringBuilder stringBuilder = new StringBuilder();

                try (BufferedReader bf = new BufferedReader(inputStreamReader)) {

                    String line;
                    while ((line = bf.readLine()) != null) {
                        stringBuilder.append(line);
                        if (line.contains("applisto"))
                            return new Pair<>(true, "");

                    }

                    // Returned only when the whole prefs file was read without a marker. A
                    // read error falls through to the empty result below.
                    return new Pair<>(false, stringBuilder.toString());
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }

        // Reached when no listed file matches and the prefs file is absent or unreadable, or when
        // listing or opening a file throws.
        return new Pair<>(false, "");
    }

    /**
     * Asks for the installer of a package named after the current time in milliseconds; returns
     * true if the call completes and false if it throws.
     */
    boolean hasInstallerAccess(Context context) {
        boolean hasAccess = false;
        PackageManager manager = context.getPackageManager();
        try {
            String packageName = String.valueOf(System.currentTimeMillis());
            manager.getInstallerPackageName(packageName);
            hasAccess = true;
        } catch (Exception ignored) {
        }
        return hasAccess;
    }


    /**
     * Runs the same time-named lookup and returns its result; "" remains only when the call
     * throws, and a null result is returned as null.
     */
    String getInstallerName(Context context) {
        String installerName = "";
        PackageManager manager = context.getPackageManager();
        try {
            String packageName = String.valueOf(System.currentTimeMillis());
            installerName = manager.getInstallerPackageName(packageName);
        } catch (Exception ignored) {
        }
        return installerName;
    }
}
