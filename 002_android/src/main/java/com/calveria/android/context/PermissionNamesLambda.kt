package com.calveria.android.context

import com.calveria.android.internal.MapEncoder

/**
 * Returns the short names (after the last ".") of the package's requested permissions
 * that are granted, or the default value when there are none.
 */
internal class PermissionNamesLambda(
    private val owner: ShieldContext,
) : suspend (InfoResult) -> InfoResult {
    override suspend fun invoke(input: InfoResult): InfoResult = run {
        val granted = ArrayList<String>()

        // Flag 4096 asks for requested permissions; a null package gives the default value.
        val pkg = owner.getPackageInfo(4096)

        if (pkg != null) {
            val requestedPermissions = pkg.requestedPermissions
            if (requestedPermissions != null) {
                var idx = 0
                for (perm in requestedPermissions) {
                    // Index advances for every permission so it stays aligned with the flags
                    // array.
                    val i = idx++
                    // bit 2 marks a granted permission
                    if ((pkg.requestedPermissionsFlags?.get(i)?.and(2) ?: 0) != 0) {
                        granted.add(perm.substringAfterLast("."))
                    }
                }
            }
        }

        // An empty list becomes the default value, never an empty joined string.
        val out: String? = granted.takeIf { it.isNotEmpty() }
            ?.joinToString() ?: MapEncoder.defaultValue()
        InfoResult(out)
    }
}
