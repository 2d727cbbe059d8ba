package com.calveria.android

import com.calveria.android.network.HttpConnector
import com.calveria.android.signal.Collector
import com.calveria.stubs.BackendServer
import javax.net.ssl.HttpsURLConnection

const val SITE_ID = "site-1"
const val SECRET = "secret-1"

/** Starts the backend stand-in and points the SDK's base-URL setting and TLS trust at it. */
fun startBackend(): BackendServer = BackendServer(mapOf(SITE_ID to SECRET)).start().also {
    System.setProperty(HttpConnector.BASE_URL_PROPERTY, it.baseUrl + "/")
    HttpsURLConnection.setDefaultSSLSocketFactory(it.clientSocketFactory())
    // Loads the JDK's TLS classes here, before the SDK's first requests run on its own threads.
    javax.net.ssl.SSLContext.getDefault().createSSLEngine()
}

/** Runs the main looper until [done] holds, for at most ten seconds. */
fun awaitMain(done: () -> Boolean) {
    // The limit is wall-clock time, so the sleeps count toward it.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Idling runs work posted to the main thread. The sleep gives other threads time to
        // progress between checks.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** A signal collector that has nothing to report. */
object NoSignals : Collector {
    override fun start() {}
    override fun stop() {}
    override fun collect(params: MutableMap<String, String>) {}
    override fun getData() = ""
    override fun report(data: HashMap<String, String>) {}
    override fun onMockLocationChanged() {}
}
