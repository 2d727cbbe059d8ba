/*
 * Measures the device's disk space and returns it as a small map of gigabyte strings. computeInfo
 * picks one of three paths by SDK level. On the first, StorageStatsLauncher fills shared LongRef
 * holders inside a supervisor scope and the root partition is not measured. On the others, StatFs
 * block counts are read directly and preloaded app folders are summed. Errors are not thrown;
 * their text goes into the shared results map under short keys, and the formatted map is
 * serialized by SettingsUtils, falling back to its toString.
 */
package com.calveria.android.appset

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import com.calveria.android.internal.Logger
import com.calveria.android.internal.SettingsUtils
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.LinkedList
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.supervisorScope

/**
 * The caller owns results; this class only writes error strings into it.
 */
class StorageInfo(private val context: Context, val results: MutableMap<String, String>) {

    companion object {
        // Encoded constants; each use XORs an entry with its own mask.
        private val xorKeys = longArrayOf(-1828296752, 910318328, 143455739, 367073224, 1630939683, 2000197900, 1370937240)
    }

    suspend fun loadInfo(callback: () -> Unit): String = computeInfo(callback)

    private suspend fun computeInfo(callback: () -> Unit): String {
        var rootTotal = 0L
        var rootAvailable = 0L
        // These are LongRef holders so that StorageStatsLauncher's coroutines can write into them;
        // they are read only after supervisorScope has returned.
        val dataTotal = Ref.LongRef()
        val dataFree = Ref.LongRef()
        val userBytes = Ref.LongRef()
        val preloadBytes = Ref.LongRef()
        try {
            val rootStat = StatFs(Environment.getRootDirectory().absolutePath)
            val dataStat = StatFs(Environment.getDataDirectory().absolutePath)
            when {
                // The first matching branch wins, so this check must stay above the next one. The
                // threshold comes from an encoded constant.
                Build.VERSION.SDK_INT >= (xorKeys[1] xor 0x36425AE2).toInt() -> {
                    val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                    // Only the first listed volume is considered, and only if it is the primary one.
                    val primaryVolume = storageManager.storageVolumes.firstOrNull { it != null }?.takeIf { it.isPrimary }
                    // With no primary volume, every holder stays zero and the output reports zero
                    // sizes.
                    primaryVolume?.let {
                        val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                        // supervisorScope suspends until every launched child finishes, and one
                        // failing child does not cancel the others, so the holders are settled
                        // before formatting.
                        supervisorScope {
                            StorageStatsLauncher(dataTotal, this@StorageInfo, storageStatsManager, dataFree, userBytes, dataStat, preloadBytes).launchAll(this)
                        }
                    }
                }

                Build.VERSION.SDK_INT >= (xorKeys[3] xor 0x15E117DA).toInt() -> {
                    // Bytes are block count times block size; for example, 1,000,000 blocks of
                    // 4096 bytes give 4,096,000,000 bytes.
                    rootTotal = rootStat.blockCountLong * rootStat.blockSizeLong
                    rootAvailable = rootStat.availableBlocksLong * rootStat.blockSizeLong
                    dataTotal.element = dataStat.blockCountLong * dataStat.blockSizeLong
                    dataFree.element = dataStat.availableBlocksLong * dataStat.blockSizeLong
                    @Suppress("DEPRECATION") userBytes.element = dataStat.blockCount.toLong() * dataStat.blockSize
                    preloadBytes.element = preloadAppsBytes()
                }

                else -> {
                    @Suppress("DEPRECATION") rootTotal = rootStat.blockCount.toLong() * rootStat.blockSize
                    @Suppress("DEPRECATION") rootAvailable = rootStat.availableBlocks.toLong() * rootStat.blockSize
                    @Suppress("DEPRECATION") dataTotal.element = dataStat.blockCount.toLong() * dataStat.blockSize
                    @Suppress("DEPRECATION") dataFree.element = dataStat.availableBlocks.toLong() * dataStat.blockSize
                    @Suppress("DEPRECATION") userBytes.element = dataStat.blockCount.toLong() * dataStat.blockSize
                    preloadBytes.element = preloadAppsBytes()
                }
            }
        } catch (e: Throwable) {
            Logger.getDefault().warn(e, "DISKSPACE ERROR")
            // The same key is used by the later catch. This early exit returns an empty string
            // without calling the callback.
            results["d6jq"] = e.toString()
            return ""
        }
        return try {
            val decimalFormat: NumberFormat = DecimalFormat.getNumberInstance(Locale.ENGLISH)
            // Minimum and maximum are set to the same value, so every size prints with a fixed
            // number of fraction digits.
            decimalFormat.minimumFractionDigits = (xorKeys[4] xor 0x61362A21).toInt()
            decimalFormat.maximumFractionDigits = (xorKeys[4] xor 0x61362A21).toInt()
            // On the first branch the root values stay zero, so these sums cover only the data
            // volume.
            val rawTotalSize = rootTotal + dataTotal.element
            val rawFreeSize = rootAvailable + dataFree.element

            // Dividing by 1E9 gives decimal gigabytes; 4,096,000,000 bytes becomes 4.096 before
            // rounding to the set digits.
            val totalSize = decimalFormat.format((rawTotalSize / 1E9f).toDouble())
            val freeSize = decimalFormat.format((rawFreeSize / 1E9f).toDouble())
            // A failure here affects only this field, which becomes "error" with the cause stored
            // under ym3u.
            val userDataSize = runCatching {
                decimalFormat.format((userBytes.element / 1E9f).toDouble())
            }.getOrElse {
                results["ym3u"] = it.toString()
                "error"
            }
            val preloadDataSize = runCatching {
                decimalFormat.format((preloadBytes.element / 1E9f).toDouble())
            }.getOrElse {
                results["1cx8"] = it.toString()
                "error"
            }
            val data = mapOf(
                "total" to totalSize,
                "free" to freeSize,
                "user_storage_total" to userDataSize,
                "preload_apps_usage" to preloadDataSize
            )
            // The value of this runCatching is the method's result; the callback runs only when
            // serialization fails.
            runCatching {
                SettingsUtils.serializeMap(data)
            }.getOrElse {
                callback()
                data.toString()
            }
        } catch (e: Throwable) {
            Logger.getDefault().warn(e, "DISKSPACE ERROR")
            results["d6jq"] = e.toString()
            ""
        }
    }

    /**
     * Sums the sizes of those fixed folders that exist. The mapNotNull output is discarded and
     * serves only the side effect on preloadSize. Any error records z4n1 and yields 0.
     */
    internal fun preloadAppsBytes(): Long {
        return try {
            var preloadSize = 0L
            listOf("/product/operator/app", "/product/app", "/product/priv-app").mapNotNull { path ->
                File(path).takeIf { it.exists() }?.let { preloadSize += dirSize(it) }
            }
            preloadSize
        } catch (e: Throwable) {
            results["z4n1"] = e.toString()
            0L
        }
    }

    private fun dirSize(dir: File): Long {
        try {
            // The walk is breadth-first, and a plain file returns its own length. Each listed
            // entry's length is added, including the lengths of subdirectories.
            if (!dir.exists()) return 0L; var size: Long = 0; if (!dir.isDirectory) return dir.length(); val queue = LinkedList<File>(); queue.add(dir); while (queue.isNotEmpty()) {
                val d = queue.removeAt(0)
                if (d.exists()) {
                    // listFiles gives null for unreadable directories, which are then skipped.
                    val files = d.listFiles()
                    files?.let {
                        for (f in files) {
                            size += f.length()
                            if (f.isDirectory) queue.add(f)
                        }
                    }
                }
            }
            return size
        } catch (e: Throwable) {
            // Any error drops the partial total and returns 0.
            results["wt9b"] = e.toString()
            return 0L
        }
    }
}
