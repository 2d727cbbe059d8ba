package com.calveria.android.appset

import android.app.usage.StorageStatsManager
import android.os.StatFs
import android.os.storage.StorageManager
import com.calveria.android.internal.TaggedLogger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

// Gathers the storage figures used on API 26 and later inside the caller's supervisor scope.
internal class StorageStatsLauncher(
    private val dataTotal: Ref.LongRef,
    private val owner: StorageInfo,
    private val storageStatsManager: StorageStatsManager,
    private val dataFree: Ref.LongRef,
    private val userBytes: Ref.LongRef,
    private val dataStat: StatFs,
    private val preloadBytes: Ref.LongRef
) {

    /**
     * Both loaders run concurrently in the given scope. The user and preload figures are set
     * synchronously in the caller's coroutine, before the launched children get a chance to run.
     */
    fun launch(scope: CoroutineScope) {
        scope.launch { TotalBytesLoader(dataTotal, owner, storageStatsManager).load() }
        scope.launch { FreeBytesLoader(dataFree, owner, storageStatsManager).load() }
        @Suppress("DEPRECATION") userBytes.element = dataStat.blockCount.toLong() * dataStat.blockSize
        preloadBytes.element = owner.preloadAppsBytes()
    }

    /**
     * Writes StorageStatsManager's total bytes for the default volume into dataTotal, or 0 on
     * failure.
     */
    internal class TotalBytesLoader(
        private val dataTotal: Ref.LongRef, private val owner: StorageInfo, private val storageStatsManager: StorageStatsManager
    ) {

        companion object {
            private val xorKeys = longArrayOf(706746569, 1919919973, 1132204175, 244846239)
        }

        suspend fun load() {
            dataTotal.element = try {
                var storageTotal = 0L
                // Timing out throws TimeoutCancellationException, which is an Exception. It is
                // caught below and gives 0 instead of cancelling the scope.
                withTimeout(xorKeys[1] xor 0x726fB4ED) {
                    storageTotal = storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT)
                }
                storageTotal
            } catch (e: Exception) {
                TaggedLogger.getDefault().error(e, "DISKSPACE TOTAL")
                owner.results["qw0l"] = e.toString()
                0L
            }
        }
    }

    /**
     * Writes the free bytes of the default volume into dataFree, or 0 on failure or timeout.
     */
    internal class FreeBytesLoader(
        private val dataFree: Ref.LongRef, private val owner: StorageInfo, private val storageStatsManager: StorageStatsManager
    ) {
        companion object {
            private val xorKeys = longArrayOf(108416449, 1893499963, 1554199337, 2082171069)
        }

        suspend fun load() {
            dataFree.element = try {
                var storageFree = 0L
                withTimeout(xorKeys[1] xor 0x70Dc97B3) {
                    storageFree = storageStatsManager.getFreeBytes(StorageManager.UUID_DEFAULT)
                }
                storageFree
            } catch (e: Exception) {
                TaggedLogger.getDefault().error(e, "DISKSPACE FREE")
                owner.results["8fvc"] = e.toString()
                0L
            }
        }
    }
}
