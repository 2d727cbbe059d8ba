package com.calveria.android.context

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecurityUtils
import com.calveria.android.signal.Collector
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Grant state of every permission the app requests (short name to granted), and the data of the
 * signal collector. Key names come from the native library, so without it nothing is collected.
 */
internal class PermissionCollector(
    private val context: Context,
    results: MutableMap<String, String>,
    private val nativeUtils: NativeUtils,
    private val collector: Collector,
) : BaseCollector(results) {

    fun collect(): List<RequestConfig> {
        if (!NativeLoader.isNativeAvailable()) return emptyList()
        return listOf(
            RequestConfig("${TAG}1", block = {
                ConcurrentHashMap<String, Any>().apply {
                    put(nativeUtils.kIGF("permissions"), permissionStates())
                    // collector.data is put in as it is, without being turned into a string here.
                    put(nativeUtils.kIGF("signals"), collector.data)
                }
            })
        )
    }

    private fun permissionStates(): String {
        val data = linkedMapOf<String, String>()
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            // An app that requests no permissions has a null array, which gives "{}". The grant
            // state comes from requestedPermissionsFlags, and falls back to a live check when that
            // array is null.
            info.requestedPermissions?.forEachIndexed { i, permission ->
                val granted = info.requestedPermissionsFlags?.let { it[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0 }
                    ?: SecurityUtils.hasPermission(context, permission)
                // The key is the part after the last dot, e.g. "android.permission.CAMERA" becomes
                // "CAMERA". Two permissions with the same last part overwrite each other.
                data[permission.substringAfterLast('.')] = granted.toString()
            }
        } catch (e: Exception) {
            // Entries read before a failure are kept.
            recordError("permissions", e)
        }
        return JSONObject(data.toMap()).toString()
    }

    private companion object {
        val TAG: String = PermissionCollector::class.java.simpleName
    }
}
