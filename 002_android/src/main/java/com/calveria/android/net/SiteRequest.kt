/*
 * Describes one site request for the shared request code in BaseRequest, built like the error
 * report but without keeping any error. Setters fill in the base URL and version, with decode
 * supplying the defaults, and the overrides return them. Headers come from siteId and secretKey on
 * each read. onError only logs the CheckResult, adding its details for the detailed event type.
 */
package com.calveria.android.net

import com.calveria.android.CheckResult
import com.calveria.android.internal.TaggedLogger

internal class SiteRequest(
    override val siteId: String,
    private val packageName: String,
    private val secretKey: String,
    private val apiToken: String
) : BaseRequest() {

    private var _baseUrl: String = decode("")
    private var _version: String = decode("")
    private var _params: Map<String, Any>? = null
    private val _headers = HashMap<String, String>()

    /**
     * Reusing _headers means each read overwrites the createHeaders keys in place and leaves any
     * earlier extra entries in the returned live map.
     */
    override val headers: HashMap<String, String>
        get() {
            _headers.putAll(createHeaders(siteId, secretKey))
            return _headers
        }

    override val url: String
        get() = _baseUrl

    fun setBaseUrl(baseUrl: String?) {
        _baseUrl = baseUrl ?: decode("")
    }

    override val path: String
        get() = decode("")

    override val method: BaseRequest.Kind
        get() = BaseRequest.Kind.DEFAULT

    override val responseFormat: BaseRequest.Extra
        get() = BaseRequest.Extra.DEFAULT

    /**
     * Without setParams, each read returns a new empty map, so nothing added to it is kept.
     */
    override val params: Map<String, Any>
        get() = _params ?: mutableMapOf<String, Any>()

    override val version: String
        get() = _version

    fun setVersion(version: String?) {
        _version = version ?: decode("")
    }

    override fun setReferrer(referrers: String?) {}

    /**
     * A null error is matched as event type 0; exceptions thrown while logging do not escape this
     * method.
     */
    override fun onError(error: CheckResult?) {
        try {
            when (error?.eventType ?: 0) {
                CheckResult.EventType.WITH_DETAILS -> TaggedLogger.getDefault().error(error, decode(""), error!!.description, error.details)
                else -> TaggedLogger.getDefault().error(error, error?.description)
            }
        } catch (err: Exception) {
            // logging failures are ignored
        }
    }

    companion object {
        private val keys = longArrayOf(1760518932, 1264882778, 357079066, 912231722)

        // XORs each character with a fixed key
        fun decode(s: String): String {
            // Every character is combined with the same v and l, so equal inputs give equal
            // outputs; because ch.inv() or v.inv() equals -(ch and v) - 1, the result is (ch xor
            // v) + 2*l - 2, cut to 16 bits by toChar().
            return s.map { c ->
                val ch = c.code
                val v = keys[3].toInt() xor 0x365fe160
                val l = keys[2].toInt() xor 0x1548981b
                (ch + v + l + (ch.inv() or v.inv()) - (ch + v - (ch + v + l + (ch.inv() or v.inv())))).toChar()
            }.joinToString("")
        }
    }
}
