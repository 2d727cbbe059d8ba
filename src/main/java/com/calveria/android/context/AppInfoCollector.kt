package com.calveria.android.context

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.PayloadCipher
import com.calveria.android.internal.SecurityUtils
import java.io.File
import java.security.MessageDigest
import java.util.UUID

/**
 * App-level fingerprint: the app's version, install, installer, signature and permission details
 * (as 003's data/AppInfoCollector collects them), loaded as twelve [InfoItem]s by [PayloadBuilder].
 * Every key name comes from the native library, so without it nothing is collected.
 */
class AppInfoCollector(
    private val context: Context,
    private val info: MutableMap<String, String>,
    private val nativeUtils: NativeUtils,
    private val storage: PayloadCipher,
) : BaseCollector(info) {

    private val infoLoader = DefaultProviderFactory.instance()

    /** Per-collection session token, sent with the payload; 32 hex characters. */
    private val sessionId = UUID.randomUUID().toString().replace("-", "")

    /**
     * Returns null, not an empty list, when the native library is missing. The other collectors
     * here return an empty list in that case.
     */
    fun collect(): List<RequestConfig>? {
        if (!NativeLoader.isNativeAvailable()) return null
        // The short names are only lookup keys. The map keys that go into the payload are whatever
        // kIGF returns for them.
        fun key(name: String) = nativeUtils.kIGF(name)
        // Each InfoItem pairs its output keys with the task that fills them. The signature item
        // returns a one-element list holding a single string.
        val payload = PayloadBuilder(
            this,
            InfoItem(listOf(key("d"), key("j"))) { InstallInfoCollector(this)() },
            InfoItem(listOf(key("k"))) { RequestedPermissionsTask(this)() },
            InfoItem(listOf(key("e"), key("ds"))) { StatusPairCollector(this, info)() },
            InfoItem(listOf(key("dr"), key("ec"))) { StatusPairMapCollector(this, info)() },
            InfoItem(listOf(key("i"))) { SimpleValueCollector(this)() },
            InfoItem(listOf(key("h"))) { MapCollector(this, info)() },
            InfoItem(listOf(key("g"))) { SingleCheckTask(this, info)() },
            InfoItem(listOf(key("ee"), key("ef"))) { PairCheckTask(this, info)() },
            InfoItem(listOf(key("eb"), key("eg"), key("eh"))) { StringListCollector(this)() },
            InfoItem(listOf(key("dv"), key("dw"))) { FlagResultsTask(this, info)() },
            InfoItem(listOf(key("du"))) { ValueCollector(this)() },
            InfoItem(listOf(key("f"))) { listOf(signatureHashes(ErrorLogger(this))) },
            info,
        )
        // Request names are TAG plus an index, e.g. "AppInfoCollector1" and "AppInfoCollector2".
        return listOf(
            RequestConfig("${TAG}1", block = { VersionInfoCollector(this)() }),
            RequestConfig("${TAG}2", block = { payload() }),
        )
    }

    fun getPackageInfo(flags: Int): PackageInfo? =
        try {
            // Only this app's own package is looked up.
            context.packageManager.getPackageInfo(context.packageName, flags)
        } catch (e: Exception) {
            // Any failure, NameNotFoundException included, is recorded and becomes null, so every
            // caller must handle null.
            recordError("packageInfo", e)
            null
        }

    fun getKeyHolder(): NativeUtils = nativeUtils

    /** The native token encrypted with the payload cipher, or null without a token. */
    fun pairCheck(raw: String?, checkResults: Map<String, String>): String? =
        raw?.let {
            // A null token gives null without touching the cipher. An encryption failure is
            // recorded and also gives null. checkResults is not read.
            try {
                storage.rsaEncrypt(it.toByteArray())
            } catch (e: Exception) {
                recordError("pairCheck", e)
                null
            }
        }

    /** Whether the app was installed from the Play Store. */
    fun singleCheck(checkResults: Map<String, String>): Any? = installerName().startsWith(PLAY_STORE)

    /** Device SDK level, the app's target and minimum SDK levels. */
    fun buildVersionInfo(checkResults: Map<String, String>): Any? {
        // Example: "34:34:24" for device SDK 34, target SDK 34 and minimum SDK 24.
        val app = context.applicationInfo
        return "${Build.VERSION.SDK_INT}:${app.targetSdkVersion}:${app.minSdkVersion}"
    }

    /** Whether the app is debuggable or a test-only build. */
    fun hasFlags(checkResults: Map<String, String>): Any? =
        context.applicationInfo.flags and (ApplicationInfo.FLAG_DEBUGGABLE or ApplicationInfo.FLAG_TEST_ONLY) != 0

    /**
     * Never null: an unknown installer or a failed lookup both give "".
     */
    private fun installerName(): String =
        try {
            val pm = context.packageManager
            // API 30 and up use getInstallSourceInfo, because the older call is deprecated there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pm.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(context.packageName)
            }.orEmpty()
        } catch (e: Exception) {
            recordError("installer", e)
            ""
        }

    /** Comma-joined SHA-1 hex digests of the signing certificates; failures go to [onError]. */
    private fun signatureHashes(onError: (String, Throwable?) -> String): String =
        try {
            @Suppress("DEPRECATION")
            val signatures =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28 the current signers come from signingInfo, and GET_SIGNATURES is
                    // deprecated.
                    getPackageInfo(PackageManager.GET_SIGNING_CERTIFICATES)?.signingInfo?.apkContentsSigners
                } else {
                    getPackageInfo(PackageManager.GET_SIGNATURES)?.signatures
                }
            // No package info or no signers gives "". SHA-1 yields 20 bytes per certificate.
            signatures.orEmpty().joinToString(",") {
                SecurityUtils.toHex(MessageDigest.getInstance("SHA-1").digest(it.toByteArray()))
            }
        } catch (e: Exception) {
            // Whatever the error handler returns stands in for the hash list, so the payload still
            // gets a string.
            onError("", e)
        }

    /** Looks through the app's files for traces of app-cloning tools: (found, text read). */
    private fun scanFilesForCloner(): Pair<Boolean, Any> {
        // The path is relative to the app's own data directory.
        val prefs = File(context.applicationInfo.dataDir, CLONER_PREFS)
        // When the file is missing there is no trace, and the result is (false, "").
        if (!prefs.exists()) return false to ""
        // The whole file is read into memory and returned as the second value. Read errors
        // propagate to collectStatusPair, which records them.
        val text = prefs.readText()
        return CLONER_MARKERS.any { text.contains(it) } to text
    }

    /** Whether an installer lookup of an unknown package is allowed, and what it answers. */
    private fun installerAccess(): Pair<Boolean, Any> =
        try {
            @Suppress("DEPRECATION")
            val name = context.packageManager.getInstallerPackageName(System.currentTimeMillis().toString())
            true to name.orEmpty()
        } catch (e: Exception) {
            // Any exception counts as the lookup not being allowed.
            false to ""
        }

    companion object {
        private val TAG = AppInfoCollector::class.java.simpleName
        /**
         * singleCheck tests the installer name against this as a prefix.
         */
        private const val PLAY_STORE = "com.android.vending"
        private const val CLONER_PREFS = "shared_prefs/com.applisto.appcloner.classes.xml"
        /**
         * Each marker is searched in the file text as is, case-sensitive.
         */
        private val CLONER_MARKERS = listOf("applisto", "appclone")

        /**
         * These accessors let tasks outside the class reach private state.
         */
        fun getContext(owner: AppInfoCollector): Context = owner.context

        fun getProbe(owner: AppInfoCollector): NativeUtils = owner.nativeUtils

        fun getSessionId(owner: AppInfoCollector): String = owner.sessionId

        fun getInfoLoader(owner: AppInfoCollector): InfoLoader = owner.infoLoader

        /** Default-argument call: bit 0 of [defaults] set means the default flags, 0. */
        fun getPackageInfo(owner: AppInfoCollector, flags: Int, defaults: Int): PackageInfo? =
            owner.getPackageInfo(if (defaults and 1 != 0) 0 else flags)

        /** The app's label. */
        fun getSimpleValue(owner: AppInfoCollector): String =
            owner.context.applicationInfo.loadLabel(owner.context.packageManager).toString()

        /** The Android id of this app and user. */
        fun getDeviceId(owner: AppInfoCollector): String =
            Settings.Secure.getString(owner.context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

        /** Who installed the app. */
        fun collectMap(owner: AppInfoCollector, params: MutableMap<String, String>): Map<String, String> =
            mapOf(owner.nativeUtils.kIGF("h") to owner.installerName())

        /**
         * Scanner failures are recorded and read as nothing found.
         */
        fun collectStatusPair(owner: AppInfoCollector, params: MutableMap<String, String>): Pair<Boolean, Any> =
            try {
                owner.scanFilesForCloner()
            } catch (e: Exception) {
                owner.recordError("cloner", e)
                false to ""
            }

        /**
         * installerAccess catches its own errors, so no wrapper is needed here.
         */
        fun collectStatusPairMap(owner: AppInfoCollector, params: MutableMap<String, String>): Pair<Boolean, Any> =
            owner.installerAccess()
    }
}
