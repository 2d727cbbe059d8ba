package com.calveria.android.network

import com.calveria.android.SECRET
import com.calveria.android.SITE_ID
import com.calveria.android.ShieldException
import com.calveria.android.startBackend
import com.calveria.stubs.BackendServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpConnectorTest {
    private lateinit var backend: BackendServer
    private val connector = HttpConnector(Executors.newSingleThreadExecutor())

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Fails the test if the callback has not come within 10 seconds, instead of hanging.
     */
    private fun run(request: ReportBase) {
        val done = CountDownLatch(1)
        connector.connect(request) { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    /**
     * Unencrypted, so the backend can read SCREEN_NAME from the request's data entry.
     */
    private fun deviceRequest(secret: String) = ValidatingRequest(SITE_ID, secret, "session-1", null, "PROD", BackendServer.DEVICE_PATH).apply {
        setUrl(backend.baseUrl)
        setEncrypted(false)
        setParams(mapOf("SCREEN_NAME" to "home"))
    }

    @Test
    fun discoveryGetsTheEndpointFromTheBackend() {
        val request = ConfigRequest(SITE_ID, "PROD", "PROD", false, SECRET, null)
        run(request)
        assertNull(request.error)
        // The discovered endpoint is the backend's own base URL, as its reply gives it.
        assertEquals(backend.baseUrl, request.endpoint.key)
        assertTrue(backend.received.single().signed)
    }

    @Test
    fun signedPostReachesTheBackendAndItsReplyTheRequest() {
        val request = deviceRequest(SECRET)
        run(request)
        val received = backend.receivedAt(BackendServer.DEVICE_PATH).single()
        assertTrue(received.signed)
        assertEquals("home", received.data().getString("SCREEN_NAME"))
        assertNull(request.error)
        assertEquals("session-1", request.result.getString("session_id"))
    }

    @Test
    fun errorReplyAndUnreachableServerReachTheFailureMethod() {
        // A wrong secret makes the signature fail, so the reply is 401 and the error type is API.
        val rejected = deviceRequest("wrong-secret")
        run(rejected)
        assertEquals(ShieldException.ErrorCode.API, rejected.error.errorType)
        assertEquals(401, rejected.error.code)

        // Once the backend is stopped, the connection fails before any reply, giving an IO error.
        backend.stop()
        val unreachable = deviceRequest(SECRET)
        run(unreachable)
        assertEquals(ShieldException.ErrorCode.IO, unreachable.error.errorType)
    }
}
