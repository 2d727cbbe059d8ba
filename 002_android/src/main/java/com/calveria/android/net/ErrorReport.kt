/*
 * Describes one error-report call for the shared request code in BaseRequest. Base URL, version
 * and params are filled in through setters, and the read-only overrides hand them back, with
 * defaults from decode when they are unset. Headers are rebuilt from siteId and secretKey on each
 * read. onError logs the incoming CheckResult, adding its details for the detailed event type, and
 * keeps it for later reading through error.
 */
package com.calveria.android.net

import com.calveria.android.CheckResult
import com.calveria.android.internal.TaggedLogger

internal class ErrorReport(
    override val siteId: String,
    private val packageName: String,
    private val secretKey: String,
    private val apiToken: String
) : BaseRequest() {

    private var _baseUrl: String = decode("")
    private var _version: String = decode("")
    private var _error: CheckResult? = null
    private var _params: Map<String, Any>? = null

    private val _headers = HashMap<String, String>()
    /**
     * Each read merges fresh createHeaders output into the same map, so those keys are replaced
     * while any other entry put in earlier stays; callers get the live map, not a copy.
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
     * Holds the last CheckResult passed to onError whose logging finished without throwing; null
     * until then.
     */
    val error: CheckResult?
        get() = _error

    /**
     * When setParams was never called, a new empty map is returned on each read, so entries added
     * to it are not kept.
     */
    override val params: Map<String, Any>
        get() = _params ?: mutableMapOf<String, Any>()

    fun setParams(params: Map<String, Any>) {
        _params = params
    }

    override val version: String
        get() = _version

    fun setVersion(version: String?) {
        _version = version ?: decode("")
    }

    override fun setReferrer(referrers: String?) {}

    /**
     * _error is assigned after the log call, so if logging throws, the catch swallows it and the
     * previously stored error stays.
     */
    override fun onError(error: CheckResult?) {
        try {
            when (error?.eventType ?: 0) {
                CheckResult.EventType.WITH_DETAILS -> TaggedLogger.getDefault().error(error, decode(""), error!!.description, error.details)
                else -> TaggedLogger.getDefault().error(error, error?.description)
            }
            _error = error
        } catch (err: Exception) {
            // logging failures are ignored
        }
    }

    companion object {
        private val keys = longArrayOf(1117655967, 1447726031, 1841056894, 279114957, 1805147584, 1807445889)

        // XORs each character with the next value of a 16-bit shift-register keystream
        fun decode(s: String): String {
            var c1: Int = keys[3].toInt() xor 0x10a27b06
            return s.map { c ->
                val ch = c.code
                val k = keys[0].toInt() xor 0x429e139f
                // l1 XORs four right-shifted copies of c1, with the shift amounts taken from keys
                // entries and the fixed 5; only its bits under mask l feed back.
                val l1 = (c1 shr k) xor
                        (c1 shr (keys[1].toInt() xor 0x564a8bcd)) xor
                        (c1 shr (keys[4].toInt() xor 0x6b985dc3)) xor
                        (c1 shr 5)
                val l = keys[2].toInt() xor 0x6dbc4c7f
                val l2 = l1 and l
                val l3 = keys[5].toInt() xor 0x6bbb6f8e
                // The new c1 shifts the old state right by l and places the masked feedback l2 at
                // bit l3, kept to 16 bits by toChar(); since ch.inv() or c1.inv() equals -(ch and
                // c1) - 1, the character returned next works out to (ch xor c1) + 2*l - 2, also
                // cut to 16 bits.
                c1 = ((c1 shr l) or (l2 shl l3)).toChar().code
                (ch + c1 + l + (ch.inv() or c1.inv()) - (ch + c1 - (ch + c1 + l + (ch.inv() or c1.inv())))).toChar()
            }.joinToString("")
        }
    }
}
