/*
 * Supplies the settings for an outgoing crash report through the ReportBase overrides. URL and
 * version come from settable fields, while path, method, response format and the empty parameter
 * map are fixed. Headers are built from the site id and secret key on each request, and failures
 * passed to onError are logged to the default Logger according to their error type.
 */
package com.calveria.android.network

import com.calveria.android.ShieldException
import com.calveria.android.internal.Logger

internal class CrashReporter(override val siteId: String, private val endpoint: String, private val secretKey: String, private val sessionId: String) : ReportBase() {
    private var baseUrlValue = decode("")
    private var versionValue = decode("")
    private val extrasValue: Map<String, Any>? = null
    private val headerMap: HashMap<String, String> = HashMap()
    override fun getHeaders(): HashMap<String, String>
        {headerMap.putAll(createHeaders(siteId, secretKey) as Map<String, String>)
            return headerMap
        }

    override fun setToken(token: String?) {}
    override fun getUrl() = baseUrlValue
    /**
     * A null argument resets the field to the decoded default instead of storing null.
     */
    fun setBaseUrl(s: String?) { baseUrlValue = s ?: decode("") }
    override fun getPath() = decode("")
    override fun getMethod() = Format.DEFAULT
    override fun getResponseFormat() = RequestResult.DEFAULT
    override fun getParams(): Map<String, Any> = extrasValue ?: LinkedHashMap()
    override fun getVersion() = versionValue
    fun setVersion(s: String?) { versionValue = s ?: decode("") }

    override fun onError(error: ShieldException?) {
        // A null error takes the else branch through the 0 default. Any exception thrown while
        // logging is caught and ignored.
        try { when(error?.errorType ?: 0) {
            ShieldException.ErrorCode.API -> Logger.getDefault().warn(error, decode(""), error!!.message, error.details)
            else -> Logger.getDefault().warn(error, error?.message)
        } }
        catch(e: java.lang.Exception) { }
    }

    companion object {
        // XORs each char with the next state of a 16-bit LFSR
        fun decode(s: String): String {
            var k = 0x3165
            val sb = StringBuilder()
            var i = 0; while (i < s.length) {
                // Feedback is the parity of bits 0, 2, 3 and 5, and it enters at bit 15. The key
                // is therefore advanced before the first character is XORed.
                val bit = (k xor (k shr 2) xor (k shr 3) xor (k shr 5)) and 1
                k = ((k shr 1) or (bit shl 15)) and 0xFFFF
                sb.append((s[i].code xor k).toChar()); i++
            }
            return sb.toString()
        }
    }
}
