/*
 * Stand-in for the SDK's backend, which can't be had here: a small HTTPS server on loopback that serves what
 * the SDK sends (service discovery, fingerprint settings, device signature, custom attributes, and the session,
 * heartbeat, site, error and event requests), checks the Shield-Signature header with the site's secret,
 * computes each reply from what it received, and records every request for the caller to read back.
 */
package com.calveria.stubs

import com.calveria.android.http.HmacUtils
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONObject

class BackendServer(private val secrets: Map<String, String>) {
    /** One request as it arrived; [signed] tells whether its Shield-Signature verified with the site's secret. */
    data class Received(val method: String, val path: String, val headers: Map<String, String>, val body: String, val signed: Boolean) {
        fun json(): JSONObject = if (body.isEmpty()) JSONObject() else JSONObject(body)

        /** The parameters a device or attributes request carried in its "data" entry. */
        fun data(): JSONObject = JSONObject(json().optString("data", "{}"))
    }

    val received = CopyOnWriteArrayList<Received>()

    /** Settings that the settings reply gives besides its defaults (e.g. the location collection URL). */
    val settings = JSONObject()

    private val keyStore = KeyStore.getInstance("PKCS12")
    private lateinit var server: HttpsServer

    val baseUrl: String get() = "https://127.0.0.1:${server.address.port}"

    fun start(): BackendServer {
        val file = File.createTempFile("backend", ".p12").apply { delete(); deleteOnExit() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "EC", "-dname", "CN=127.0.0.1",
            "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", file.path,
            "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start().waitFor()
        file.inputStream().use { keyStore.load(it, PASSWORD.toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD.toCharArray()) }
        val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** A socket factory that trusts this server's certificate, for the client side of a test. */
    fun clientSocketFactory(): SSLSocketFactory {
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
        return SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory
    }

    fun receivedAt(path: String) = received.filter { it.path == path }

    private fun handle(exchange: HttpExchange) {
        val headers = exchange.requestHeaders.mapValues { it.value.first() }.mapKeys { it.key.lowercase() }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val request = Received(exchange.requestMethod, exchange.requestURI.path, headers, body, verify(headers))
        received += request
        if (!request.signed) {
            return reply(exchange, 401, JSONObject().put("status", false).put("code", "401").put("message", "signature does not verify"))
        }
        reply(exchange, 200, when (request.path) {
            SETTINGS_PATH -> settingsReply()
            DEVICE_PATH -> deviceReply(request)
            ATTRIBUTES_PATH -> attributesReply(request)
            // Discovery and the requests whose paths the SDK keeps blank read the endpoint under a blank key.
            else -> JSONObject().put("", baseUrl)
        })
    }

    private fun verify(headers: Map<String, String>): Boolean {
        val secret = secrets[headers["site-id"]] ?: return false
        val timestamp = headers["timestamp"]?.toLongOrNull() ?: return false
        return HmacUtils.sign(timestamp, headers["site-id"], secret) == headers["shield-signature"]
    }

    private fun settingsReply() = JSONObject()
        .put("encPL", false).put("settingsVersion", 1).put("fpAnalytics", true).put("disableAutoFp", false)
        .put("fpConfigTimestamp", System.currentTimeMillis()).put("fpSettingCache", 300000)
        .put("disabledModules", JSONArray()).put("ntEnabled", false)
        .also { reply -> settings.keys().forEach { reply.put(it, settings.get(it)) } }

    private fun deviceReply(request: Received): JSONObject {
        val data = request.data()
        if (data.optString("SCREEN_NAME").isEmpty()) {
            return JSONObject().put("status", true).put("code", "002").put("message", "no screen name")
        }
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(data.keys().asSequence().sorted().joinToString { "$it=${data.opt(it)}" }.toByteArray())
        val result = JSONObject()
            .put("session_id", request.headers["session_id"])
            .put("screen_name", data.optString("SCREEN_NAME"))
            .put("signals", data.length())
            .put("device_intelligence", JSONObject().put("shield_id", HmacUtils.toHex(digest).take(32)))
        return JSONObject().put("status", true).put("code", "001").put("result", result)
    }

    private fun attributesReply(request: Received): JSONObject {
        val data = request.data()
        val result = JSONObject().put("session_id", data.optString("session_id")).put("attributes", data.length())
        return JSONObject().put("status", true).put("code", "001").put("result", result)
    }

    private fun reply(exchange: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val SETTINGS_PATH = "/fp/settings"
        const val DEVICE_PATH = "/device/v2/mobile"
        const val ATTRIBUTES_PATH = "/custom-attributes"
        private const val PASSWORD = "backend"
    }
}

/**
 * Starts the stand-ins for one site: `BackendServer <siteId> <secretKey>`; the settings reply points the location
 * module at the gRPC stand-in. They run until the process ends.
 */
fun main(args: Array<String>) {
    val location = LocationServer(mapOf(args[0] to args[1])).start()
    val server = BackendServer(mapOf(args[0] to args[1])).start()
    server.settings.put("locationCollectionURL", "http://${location.address}")
    println("backend stand-in at ${server.baseUrl}, location stand-in at ${location.address}")
}
