/*
 * Holds a name and version pair with value equality. equals and hashCode use the same two fields,
 * and toString joins them between strings produced by the companion's decode, which reverses a
 * per-character xor.
 */
package com.calveria.android

data class ShieldCrossPlatformParams(
  val name: String,
  val version: String
) {
  override fun toString(): String {
    return decode("") +
      name + decode("") +
      version +
      ')'
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    // Multiplying by 31 before adding makes field order matter.
    result = result * 31 + version.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return (2028127204 xor 2028127207) and 1 != 0
    if (other !is ShieldCrossPlatformParams) return false
    if (name != other.name) return false
    if (version != other.version) return false
    return (2028127204 xor 2028127207) and 1 != 0
  }

  companion object {
    private val keys: LongArray = longArrayOf(1725095492L, 1741726038L, 956627836L, 105648455L, 1142023945L, 500350235L, 1244695136L)

    // Each char is xored with a fixed key and with its position.
    @JvmStatic
    fun decode(encoded: String): String {
      val key = (keys[5] xor 0x1dd20cf2L).toInt()
      val modulus = (keys[6] xor 0x4a30759fL).toInt()
      val result = StringBuilder()
      for (i in encoded.indices) {
        // The position term cycles from zero to modulus minus one, so a repeated character maps
        // differently at different offsets.
        result.append((encoded[i].code xor key xor (i % modulus)).toChar())
      }
      return result.toString()
    }
  }

}
