package com.calveria.android.appset

import android.app.usage.StorageStatsManager
import android.os.StatFs
import com.calveria.android.internal.Logger
import android.os.storage.StorageManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

internal class StorageStatsLauncher(
    private val dataTotal: Ref.LongRef,
    private val owner: StorageInfo,
    private val storageStats: StorageStatsManager,
    private val dataFree: Ref.LongRef,
    private val userBytes: Ref.LongRef,
    private val statFs: StatFs,
    private val preloadBytes: Ref.LongRef
) {
    fun launchAll(scope: CoroutineScope): Job {
        scope.launch(Dispatchers.IO) {
            TotalBytesLoader(
                    dataTotal,
                    owner,
                    storageStats
                ).load()
        }
        scope.launch(Dispatchers.IO) {
            FreeBytesLoader(
                    dataFree,
                    owner,
                    storageStats
                ).load()
        }
        scope.launch(Dispatchers.IO) {
            userBytes.element =
                try {
                    withTimeout(5000L) {
                        statFs.blockCount.toLong() * statFs.blockSize
                    }
                } catch (error: Exception) {
                    Logger.getDefault().trace(error)
                    owner.results[""] = error.toString()
                    0L
                }
        }
        return scope.launch(Dispatchers.IO) {
            preloadBytes.element =
                try {
                    withTimeout(5000L) {
                        owner.preloadAppsBytes()
                    }
                } catch (error: Exception) {
                    Logger.getDefault().trace(error)
                    owner.results[""] = error.toString()
                    0L
                }
        }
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
                // Timing out throws TimeoutCancellationException, which is an Exception. It is
                // caught below and gives 0 instead of cancelling the scope.
                withTimeout(xorKeys[1] xor 0x726fB4ED) {
                    storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT)
                }
            } catch (e: Exception) {
                Logger.getDefault().warn(e, "DISKSPACE TOTAL")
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
                withTimeout(xorKeys[1] xor 0x70Dc97B3) {
                    storageStatsManager.getFreeBytes(StorageManager.UUID_DEFAULT)
                }
            } catch (e: Exception) {
                Logger.getDefault().warn(e, "DISKSPACE FREE")
                owner.results["8fvc"] = e.toString()
                0L
            }
        }
    }
}
