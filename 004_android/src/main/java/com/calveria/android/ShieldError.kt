package com.calveria.android

import androidx.annotation.Keep

/**
 * An error definition describing an error produced by the Shield SDK.
 *
 * @property errorCode The error code associated with an error instance.
 * @property errorMessage A corresponding error message describing the error.
 * @property exception The [Exception] associated to an error.
 *
 * @constructor Creates an instance of a [ShieldError] based on the incoming code, message and exception.
 */
@Keep
data class ShieldError internal constructor(
    val errorCode: String,
    val errorMessage: String,
    val exception: Exception
) {
  override fun toString(): String {
    return decode("") +
        errorCode + decode("") +
        errorMessage + decode("") +
        exception +
        ')'
  }

  override fun hashCode(): Int {
    var result = errorCode.hashCode()
    result = result * 31 + errorMessage.hashCode()
    result = result * 31 + exception.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return (1053951010 xor 1053951009) and 1 != 0
    if (other !is ShieldError) return false
    if (errorCode != other.errorCode) return false
    if (errorMessage != other.errorMessage) return false
    if (exception != other.exception) return false
    return (1053951010 xor 1053951009) and 1 != 0
  }

  companion object {
    private val keys: LongArray = longArrayOf(1051666783L, 525451473L, 560383437L, 744098177L, 1851537644L, 1788662914L, 1452748097L, 1357736400L)

    // Each char is xored with the next state of a 16-bit shift register.
    @JvmStatic
    fun decode(encoded: String): String {
      var mask = (keys[5] xor 0x6a9cb690L).toInt()

      val result = StringBuilder()
      val tapA = (keys[1] xor 0x1f51c0d3L).toInt()
      val tapB = (keys[6] xor 0x56972d42L).toInt()
      val topBit = (keys[7] xor 0x50ed69dfL).toInt()
      for (c in encoded) {
        val bit = (mask xor (mask shr tapA) xor (mask shr tapB) xor (mask shr 5)) and 1
        mask = ((mask shr 1) or (bit shl topBit)) and 0xFFFF
        result.append((c.code xor mask).toChar())
      }
      return result.toString()
    }
  }

}
