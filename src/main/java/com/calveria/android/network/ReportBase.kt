package com.calveria.android.network

import com.calveria.android.ShieldException
import com.calveria.android.http.HmacUtils
import com.calveria.android.internal.ConfigData

/**
 * A request that [HttpConnector] runs: the URL is the base [getUrl] followed by [getPath], the headers
 * are [getHeaders] and the body is [getParams]. The reply reaches [onSuccess]; a failure reaches
 * [onError] and stays readable through [getError].
 */
abstract class ReportBase {
    enum class Format { GET, POST, JSON, DEFAULT }

    enum class RequestResult { TEXT, DEFAULT }

    /**
     * Set by HttpConnector when a run fails, and cleared at the start of each run.
     */
    private var failure: Throwable? = null

    abstract val siteId: String

    /**
     * A null method is handled like JSON or DEFAULT: POST only when the body is non-empty.
     */
    abstract fun getMethod(): Format?

    abstract fun getPath(): String?

    abstract fun getHeaders(): HashMap<String, String>?

    abstract fun getUrl(): String?

    abstract fun getParams(): Map<String, Any?>?

    abstract fun getResponseFormat(): RequestResult?

    abstract fun getVersion(): String?

    abstract fun onError(e: ShieldException?)

    /**
     * By default the reply body is ignored.
     */
    open fun onSuccess(body: String) {}

    open fun setToken(token: String?) {}

    open fun getConfigData(): ConfigData = ConfigData()

    open fun getError(): Throwable? = failure

    fun setError(error: Throwable?) {
        failure = error
    }

    /** Signed headers: the timestamp in seconds, the site id and the signature made with the secret. */
    fun createHeaders(siteId: String, secretKey: String): HashMap<String, String> {
        // Seconds. The same value goes into the signature, so the header and the signature always
        // agree.
        val timestamp = System.currentTimeMillis() / 1000
        return hashMapOf(
            "Timestamp" to timestamp.toString(),
            "Site-Id" to siteId,
            "Shield-Signature" to HmacUtils.sign(timestamp, siteId, secretKey),
        )
    }
}
