package com.calveria.android.appset

import android.app.usage.StorageStatsManager
import android.os.StatFs
import com.calveria.android.internal.TaggedLogger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

internal class StorageStatsLauncher(
    private val appCacheBytes: Ref.LongRef,
    private val owner: StorageInfo,
    private val storageStats: StorageStatsManager,
    private val dataBytes: Ref.LongRef,
    private val blockTotalBytes: Ref.LongRef,
    private val statFs: StatFs,
    private val availableBytes: Ref.LongRef
) {
    fun launchAll(scope: CoroutineScope): Job {
        scope.launch(Dispatchers.IO) {
            appCacheBytes.element = TotalBytesLoader(
                    appCacheBytes,
                    owner,
                    storageStats
                ).awaitResult()
        }
        scope.launch(Dispatchers.IO) {
            dataBytes.element = FreeBytesLoader(
                    dataBytes,
                    owner,
                    storageStats
                ).awaitResult()
        }
        scope.launch(Dispatchers.IO) {
            blockTotalBytes.element =
                try {
                    withTimeout(5000L) {
                        statFs.blockCount.toLong() * statFs.blockSize
                    }
                } catch (error: Exception) {
                    TaggedLogger.default().logThrowable(error)
                    owner.results[""] = error.toString()
                    0L
                }
        }
        return scope.launch(Dispatchers.IO) {
            availableBytes.element =
                try {
                    withTimeout(5000L) {
                        StorageInfo.preloadAppsBytesOf(owner)
                    }
                } catch (error: Exception) {
                    TaggedLogger.default().logThrowable(error)
                    owner.results[""] = error.toString()
                    0L
                }
        }
    }
}
