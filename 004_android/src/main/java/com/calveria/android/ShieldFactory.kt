package com.calveria.android

import android.app.Application

import androidx.annotation.Keep

import kotlin.jvm.JvmStatic

/**
 * An interface used to call into the Shield SDK.
 *
 */
@Keep
object ShieldFactory {
  private val keys: LongArray = longArrayOf(1498815203L, 874768371L, 2088251731L, 1535857744L, 795788317L, 2131767310L)

  /**
   * Creates an instance of the Shield SDK with a callback which is notified
   * with the [DeviceIntelligence] response.
   *
   * @param application The [Application] used by the SDK.
   * @param shieldConfig The config for initializing all account information for the sdk.
   * @param callback A callback which is notified when the
   *  Shield SDK response is ready.
   * @return An instance of a [Shield] object.
   *
   * @see [Shield]
   * @see [ShieldConfig]
   * @see [DeviceIntelligence]
   * @see [Callback]
   *
   */
  @JvmStatic
  public fun createShieldWithCallback(application: Application, shieldConfig: ShieldConfig, callback: Callback<DeviceIntelligence>): Shield {
    return ShieldImpl(application, shieldConfig, callback)
  }

  /**
   * Creates an instance of the Shield SDK without a callback.
   *
   * @param application The [Application] used by the SDK.
   * @param shieldConfig The config for initializing all account information for the sdk.
   * @return An instance of a [Shield] object.
   *
   * @see [Shield]
   * @see [ShieldConfig]
   *
   */
  @JvmStatic
  public fun createShield(application: Application, shieldConfig: ShieldConfig): Shield {
    return ShieldImpl(application, shieldConfig)
  }

  // Each char is xored with the next state of a 16-bit shift register.
  @JvmStatic
  fun decode(encoded: String): String {
    var mask = (keys[0] xor 0x595658a9L).toInt()

    val result = StringBuilder()
    val tapA = (keys[2] xor 0x7c783151L).toInt()
    val tapB = (keys[3] xor 0x5b8b5453L).toInt()
    val topBit = (keys[5] xor 0x7f103001L).toInt()
    for (c in encoded) {
      val bit = (mask xor (mask shr tapA) xor (mask shr tapB) xor (mask shr 5)) and 1
      mask = ((mask shr 1) or (bit shl topBit)) and 0xFFFF
      result.append((c.code xor mask).toChar())
    }
    return result.toString()
  }
}
