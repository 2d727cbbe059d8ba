package com.calveria.android

import com.calveria.android.network.HttpConnector
import com.calveria.stubs.BackendServer
import javax.net.ssl.HttpsURLConnection

const val SITE_ID = "site-1"
const val SECRET = "secret-1"

/** Starts the backend stand-in and points the SDK's base-URL setting and TLS trust at it. */
fun startBackend(): BackendServer = BackendServer(mapOf(SITE_ID to SECRET)).start().also {
    System.setProperty(HttpConnector.BASE_URL_PROPERTY, it.baseUrl)
    HttpsURLConnection.setDefaultSSLSocketFactory(it.clientSocketFactory())
}
