package com.calveria.android.context

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.calveria.android.error.ErrorData
import com.calveria.android.internal.NativeLibLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.ShieldHelper
import com.calveria.android.internal.TaggedLogger
import java.util.concurrent.ConcurrentHashMap

class AppScanner(
    context: Context, error: ErrorData,
    monitor: LocationMonitor, utils: NativeUtils
) : DeviceInfoProvider(context, error, monitor, utils) {

    override fun collectReports(): MutableList<CollectionTask> {
        if (!NativeLibLoader.isLoaded()) return super.collectReports()
        val payloads = mutableListOf<CollectionTask>()
        payloads.addAll(super.collectReports())
        payloads.add(CollectionTask(TAG to decode(""), 0, null, { scanInstalledApps(context) }))
        return payloads
    }

    private fun hasRequestedPermission(context: Context, pkg: String, target: String): Boolean {
        try {
            val info = context.packageManager.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS)
            val perms = info.requestedPermissions ?: return false
            for (perm in perms) {
                if (target == perm) return true
            }
            return false
        } catch (ex: Exception) {
            TaggedLogger.forTag(TAG).logThrowable(ex)
        }
        return false
    }

    private fun hasServicePermission(context: Context, pkg: String, target: String): Boolean {
        try {
            val info = context.packageManager.getPackageInfo(pkg, PackageManager.GET_SERVICES)
            val services = info.services ?: return false
            for (svc in services) {
                if (target == svc.permission) return true
            }
            return false
        } catch (ex: Exception) {
            TaggedLogger.forTag(TAG).logThrowable(ex)
        }
        return false
    }

    private fun buildAppLabel(context: Context, pkg: String): String {
        var displayName = decode("")
        var launcherActivity = decode("")
        try {
            val pm = context.packageManager
            displayName = pm.getApplicationLabel(pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)).toString()
            val launchIntent = context.packageManager.getLaunchIntentForPackage(pkg)
            if (launchIntent?.component != null) {
                launcherActivity = launchIntent.component!!.shortClassName
            }
        } catch (_: Exception) {
        }
        return if (ShieldHelper.isBlank(displayName)) pkg
        else "$displayName:$pkg:$launcherActivity"
    }

    private fun scanInstalledApps(context: Context): ConcurrentHashMap<String, String> {
        val map = ConcurrentHashMap<String, String>()
        val withServices = mutableListOf<String>()
        val withPermissions = mutableListOf<String>()

        val installed = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        val userApps = StringBuilder()
        val systemApps = StringBuilder()

        for (app in installed) {
            val isSystem = (app.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            if (isSystem) {
                if (systemApps.isNotEmpty()) systemApps.append(decode(""))
                systemApps.append(app.packageName)
            } else {
                if (userApps.isNotEmpty()) userApps.append(decode(""))
                userApps.append(app.packageName)
            }
            if (!isSystem && hasServicePermission(context, app.packageName, decode(""))) {
                withServices.add(buildAppLabel(context, app.packageName))
            }
            if (!isSystem && hasRequestedPermission(context, app.packageName, decode(""))) {
                withPermissions.add(buildAppLabel(context, app.packageName))
            }
        }

        map[nativeUtils.kIGF(decode(""))] = userApps.toString()
        map[nativeUtils.kIGF(decode(""))] = systemApps.toString()
        map[nativeUtils.kIGF(decode(""))] = withServices.joinToString()
        map[nativeUtils.kIGF(decode(""))] = withPermissions.joinToString()
        return map
    }

    companion object {
        private val TAG = AppScanner::class.java.simpleName

        // Restores an encoded string by XOR-ing each character with a fixed key.
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            for (ch in s) {
                builder.append((ch.code xor 0x2EF4).toChar())
            }
            return builder.toString()
        }
    }
}
