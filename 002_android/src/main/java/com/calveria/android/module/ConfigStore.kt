package com.calveria.android.module

import android.content.SharedPreferences
import com.calveria.android.Callback
import com.calveria.android.internal.ConfigResult
import com.calveria.android.internal.TaggedLogger
import com.calveria.android.net.ConfigLoader
import com.calveria.android.net.ConfigRequest

/**
 * 配置存储模块 - 实现 SessionListener 接口
 *
 * 此类在运行时用 XOR 解码偏好设置的键
 */
internal class ConfigStore(
    private val config: ConfigRequest,
    private val fetcher: ConfigLoader,
    private val prefs: SharedPreferences?
) : SessionListener {

    override fun init() {
        // 清除已保存的配置项
        if (prefs == null) return

        prefs.edit().apply {
            remove(decrypt(XorKeys.V1))
            remove(decrypt(XorKeys.V2))
            remove(decrypt(XorKeys.V3))
            remove(decrypt(XorKeys.V4))
            remove(decrypt(XorKeys.V5))
            remove(decrypt(XorKeys.V6))
            remove(decrypt(XorKeys.V7))
            remove(decrypt(XorKeys.V8))
            remove(decrypt(XorKeys.V9))
            remove(decrypt(XorKeys.V10))
            remove(decrypt(XorKeys.V11))
            remove(decrypt(XorKeys.V12))
            remove(decrypt(XorKeys.V13))
            remove(decrypt(XorKeys.V14))
            remove(decrypt(XorKeys.V15))
            remove(decrypt(XorKeys.V16))
            apply()
        }
    }

    override fun requestConfig(callback: Callback<ConfigResult>) {
        // 请求配置，加载完成后保存并通过回调返回
        fetcher.load(config) { state ->
            when (state) {
                ConfigLoader.LoadState.LOADED -> {
                    try {
                        TaggedLogger.get().log(decrypt(""))

                        // 获取结果
                        val result = config.result

                        // 保存配置到 SharedPreferences
                        prefs?.edit()?.apply {
                            putBoolean(decrypt(XorKeys.K1), result.isEncPl)
                            putInt(decrypt(XorKeys.K2), result.version)
                            putBoolean(decrypt(XorKeys.K3), result.isFpAnalytics)
                            putBoolean(decrypt(XorKeys.K4), result.isDisableAutoFp)
                            putLong(decrypt(XorKeys.K5), result.timestamp)
                            putInt(decrypt(XorKeys.K6), result.ttl)
                            putStringSet(decrypt(XorKeys.K7), result.disabledModules.toSet())
                            putBoolean(decrypt(XorKeys.K8), result.isNtEnabled)
                            putInt(decrypt(XorKeys.K9), result.locationTrackingTimeout)
                            putInt(decrypt(XorKeys.K10), result.locationCollectionInterval)
                            putString(decrypt(XorKeys.K11), result.locationCollectionUrl)
                            putBoolean(decrypt(XorKeys.K12), result.isCollectEnabled)
                            putStringSet(decrypt(XorKeys.K13), result.allowedHosts.toSet())
                            putStringSet(decrypt(XorKeys.K14), result.blockedHosts.toSet())
                            putBoolean(decrypt(XorKeys.K15), result.isVerbose)
                            putBoolean(decrypt(XorKeys.K16), result.isStrict)
                            putStringSet(decrypt(""), result.excludedKeys.toSet())
                            apply()
                        }

                        val err = config.failure
                        if (err != null) {
                            TaggedLogger.get().logThrowable(err)
                        }

                        // 在回调中返回结果
                        callback.onResult(result)
                    } catch (e: Throwable) {
                        TaggedLogger.get().logThrowable(e)
                        callback.onResult(config.result)
                    }
                }
                else -> {}
            }
        }
    }

    companion object {

        /**
         * 使用 XOR 解密字符串（运行时解密）
         */
        @JvmStatic
        fun decrypt(encrypted: String): String {
            val result = StringBuilder()

            for (i in encrypted.indices) {
                val char = encrypted[i]
                result.append((char.code xor 0x9B12 xor (i % 0xFFFF)).toChar())
            }

            return result.toString()
        }

        private object XorKeys {
            const val V1 = ""
            const val V2 = ""
            const val V3 = ""
            const val V4 = ""
            const val V5 = ""
            const val V6 = ""
            const val V7 = ""
            const val V8 = ""
            const val V9 = ""
            const val V10 = ""
            const val V11 = ""
            const val V12 = ""
            const val V13 = ""
            const val V14 = ""
            const val V15 = ""
            const val V16 = ""

            const val K1 = ""
            const val K2 = ""
            const val K3 = ""
            const val K4 = ""
            const val K5 = ""
            const val K6 = ""
            const val K7 = ""
            const val K8 = ""
            const val K9 = ""
            const val K10 = ""
            const val K11 = ""
            const val K12 = ""
            const val K13 = ""
            const val K14 = ""
            const val K15 = ""
            const val K16 = ""
        }
    }
}
