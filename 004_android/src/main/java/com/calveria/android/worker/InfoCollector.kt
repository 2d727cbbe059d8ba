/*
 * Holds a string decoder and exposes, as a no-argument function, the result of passing the decoded
 * text to SecurityUtils.invokeDefaultStringMethod. Each invoke decodes again.
 */
package com.calveria.android.worker

import com.calveria.android.internal.SecurityUtils

internal object ValueLoader : () -> Any? {

    private val keys = longArrayOf(1933328504L, 1740747281L, 1797281653L, 892153336L)
    private fun decode(s: String): String {
        val sb = StringBuilder()
        var i = keys[0].toInt() xor 0x733c4078
        val sz = keys[2].toInt() xor 0x6b205774
        val k = keys[1].toInt() xor 0x67c11516
        val x = keys[3].toInt() xor 0x352dd207
        while (i < s.length) {
            val c = s[i].code
            val mixed = c + k + sz + (c.inv() or k.inv())
            sb.append(((mixed - (c + k - mixed)) xor (i % x)).toChar())
            // The added terms cancel out, so each pass moves i forward by exactly sz.
            i += sz - (i + sz + sz + (i.inv() or sz.inv())) + (i + sz + sz + (i.inv() or sz.inv()))
        }
        return sb.toString()
    }

    override fun invoke(): Any? = SecurityUtils.invokeDefaultStringMethod(decode(""))
}
