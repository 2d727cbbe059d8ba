package com.calveria.android.worker

import android.content.Context
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SettingsUtils
import org.json.JSONArray

/**
 * Checks which packages of the native package list ([NativeUtils.getCache], package name to
 * label) are installed, as 002's ShieldCollector does. Without the native library the list is
 * empty.
 */
internal class InfoCollector(
    @Suppress("UNUSED_PARAMETER") results: Map<String, String>,
    private val nativeUtils: NativeUtils,
    private val context: Context,
) {

    /** The labels of the installed listed packages (JSON array) and the boot state that [ValueLoader] reads. */
    fun collectInfo(): Pair<Any, Any> = JSONArray(installedLabels()).toString() to (ValueLoader() ?: "")

    /** Whether a listed package is installed, so the root check is worth polling. */
    fun shouldCheck(): Boolean = installedLabels().isNotEmpty()

    /**
     * Both public methods call this, so each call checks every listed package against the package
     * manager again.
     */
    private fun installedLabels(): List<String> =
        if (!NativeLoader.isNativeAvailable()) {
            // Without the native library the cache is not read at all, so no package counts as
            // installed.
            emptyList()
        } else {
            // The result holds labels, not package names, in the cache's order.
            nativeUtils.cache.filterKeys { SettingsUtils.isPackageInstalled(context, it) }.values.toList()
        }
}
