package com.calveria.android.diagnostics

import android.app.usage.StorageStatsManager
import android.os.StatFs
import com.calveria.android.internal.Logger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

internal class StorageMeasureTask(private val appSize: Ref.LongRef, private val owner: StorageCollector, private val storageStats: StorageStatsManager, private val dataSize: Ref.LongRef, private val totalSize: Ref.LongRef, private val statFs: StatFs, private val cacheSize: Ref.LongRef) {

    fun measure(scope: CoroutineScope): Job = scope.launch {
        launch(Dispatchers.IO) {
            measureAppSize(owner, storageStats, appSize)
        }
        launch(Dispatchers.IO) {
            measureDataSize(owner, storageStats, dataSize)
        }
        launch(Dispatchers.IO) {
            try {
                totalSize.element = withTimeout(5_000) {
                    statFs.blockCount.toLong() * statFs.blockSize
                }
            } catch (e: Exception) {
                Logger.get().trace(e)
                owner.results[""] = e.toString()
                totalSize.element = 0L
            }
        }
        launch(Dispatchers.IO) {
            try {
                cacheSize.element = withTimeout(5_000) {
                    owner.calculateCacheSize()
                }
            } catch (e: Exception) {
                Logger.get().trace(e)
                owner.results[""] = e.toString()
                cacheSize.element = 0L
            }
        }
    }

}
