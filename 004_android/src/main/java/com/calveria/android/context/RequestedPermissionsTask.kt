package com.calveria.android.context

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.calveria.android.internal.SettingsUtils

internal class RequestedPermissionsTask(private val outer: AppInfoCollector) {

    suspend operator fun invoke(): List<String> {
        val perms = ArrayList<String>()
        val info = outer.getPackageInfo(PackageManager.GET_PERMISSIONS)
        if (info != null) {
            val permissions = info.requestedPermissions
            if (permissions != null) {
                for (i in permissions.indices) {
                    val perm = permissions[i]
                    if (info.requestedPermissionsFlags != null &&
                        (info.requestedPermissionsFlags!![i] and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0
                    ) {
                        perms.add(perm.substringAfterLast("."))
                    }
                }
            }
        }
        val permsString = perms.takeIf { it.isNotEmpty() }?.joinToString() ?: SettingsUtils.generateTimeToken()
        return listOf(permsString)
    }
}
