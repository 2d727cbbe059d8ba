package com.calveria.android

import android.app.Activity
import android.content.Intent
import com.calveria.android.network.HttpConnector
import com.calveria.android.signal.FirstSignalReceiver
import android.view.WindowManager
import com.calveria.stubs.BackendServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShieldFactoryTest {
    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Takes the first emission only, then stops collecting the flow.
     */
    private fun <T> first(flow: kotlinx.coroutines.flow.Flow<T>) = runBlocking(Dispatchers.IO) { flow.first() }

    @Test
    fun callbackFlowAndLatestResultGetTheDeviceResultOfAStartedActivity() {
        val results = CopyOnWriteArrayList<Result<DeviceIntelligence>>()
        val shield = ShieldFactory.createShieldWithCallback(app, ShieldConfig(SITE_ID, SECRET)) { results += it }
        Robolectric.buildActivity(Activity::class.java).setup()
        // Starting the activity sends the automatic device signature. Its callback is awaited by
        // idling the main looper.
        awaitMain { results.isNotEmpty() }

        val intelligence = (results.single() as Result.Success).data
        // single() also fails if one activity start sent more or fewer than one device request.
        val sent = backend.receivedAt(BackendServer.DEVICE_PATH).single()
        assertEquals(shield.sessionId, intelligence.sessionId)
        assertEquals(shield.sessionId, sent.headers["session_id"])
        assertEquals("Activity", sent.data().getString("SCREEN_NAME"))
        // The backend's "signals" value must equal the number of keys the SDK sent.
        assertEquals(sent.data().length(), intelligence.data.getInt("signals"))
        assertEquals(intelligence.data.toString(), shield.latestDeviceResult.toString())
        assertEquals(Result.Success(intelligence), first(shield.onDeviceResult()))
    }

    @Test
    fun signatureAndAttributesReachTheBackendWithTheSessionId() {
        val config = ShieldConfig(SITE_ID, SECRET).apply { partnerId = "partner-7" }
        val shield = ShieldFactory.createShield(app, config)
        assertEquals(Result.Success(shield.sessionId), first(shield.sendDeviceSignature("checkout")))
        assertEquals("checkout", backend.receivedAt(BackendServer.DEVICE_PATH).single().data().getString("SCREEN_NAME"))

        assertEquals(Result.Success(shield.sessionId), first(shield.sendAttributes("cart", mapOf("Amount" to "12"))))
        val attributes = backend.receivedAt(BackendServer.ATTRIBUTES_PATH).single().data()
        // The key "Amount" arrives lower-cased as "amount".
        assertEquals("12", attributes.getString("amount"))
        // The partner id set on the config is added to the attributes.
        assertEquals("partner-7", attributes.getString("partner_id"))
        assertEquals(shield.sessionId, attributes.getString("session_id"))

        val callbacks = CopyOnWriteArrayList<Result<String>>()
        shield.sendDeviceSignatureWithCallback("pay") { callbacks += it }
        shield.sendAttributesWithCallback("pay", mapOf("k" to "v")) { callbacks += it }
        awaitMain { callbacks.size == 2 }
        assertEquals(listOf(Result.Success(shield.sessionId), Result.Success(shield.sessionId)), callbacks)
    }

    @Test
    fun everyCallFailsWithoutHangingWhenTheBackendIsDown() {
        // The backend is stopped before the shield exists, so even the first requests fail.
        backend.stop()
        val results = CopyOnWriteArrayList<Any>()
        val shield = ShieldFactory.createShieldWithCallback(app, ShieldConfig(SITE_ID, SECRET)) { results += it }
        assertTrue(first(shield.sendDeviceSignature("home")) is Result.Failure)
        assertTrue(first(shield.sendAttributes("home", mapOf("a" to "b"))) is Result.Failure)
        shield.sendDeviceSignatureWithCallback("home") { results += it }
        shield.sendAttributesWithCallback("home", mapOf("a" to "b")) { results += it }
        // Four results come from the shield callback and both per-call callbacks together, and
        // every one must be a failure.
        awaitMain { results.size == 4 }
        assertTrue(results.all { it is Result.Failure<*> })
    }

    @Test
    fun disabledAutomaticSignaturesLeaveOnlyManualOnes() {
        // With this setting the activity start sends nothing, so only the manual screen name is
        // recorded.
        backend.settings.put("disableAutoFp", true)
        val shield = ShieldFactory.createShield(app, ShieldConfig(SITE_ID, SECRET))
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(Result.Success(shield.sessionId), first(shield.sendDeviceSignature("manual")))
        assertEquals(listOf("manual"), backend.receivedAt(BackendServer.DEVICE_PATH).map { it.data().getString("SCREEN_NAME") })
    }

    @Test
    fun blockScreenRecordingSecuresStartedActivities() {
        ShieldFactory.createShield(app, ShieldConfig(SITE_ID, SECRET).apply { blockScreenRecording = true })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }

    @Test
    fun backgroundRequestsSignalsAndErrorReportsRunFromTheSdkStart() {
        // This is cleared first, so the check below passes only if this run's connection set the
        // issuer.
        HttpConnector.lastIssuer = ""
        val shield = ShieldFactory.createShield(app, ShieldConfig(SITE_ID, SECRET))
        // Discovery, the certificate pin and the heartbeat are GETs at the base; the site request posts its flag.
        awaitMain {
            backend.received.count { it.method == "GET" && it.path == "/" } >= 3 &&
                backend.received.any { it.method == "POST" && it.json().optBoolean("") }
        }
        assertEquals("CN=127.0.0.1", HttpConnector.lastIssuer)

        // setPackage keeps the broadcast within this app.
        app.sendBroadcast(Intent(FirstSignalReceiver.decode("")).setPackage(app.packageName))
        // Three device requests in all are expected once the broadcast is handled.
        awaitMain { backend.receivedAt(BackendServer.DEVICE_PATH).size == 3 }

        // An empty screen name fails, and the SDK reports that failure to the backend as "no
        // screen name".
        assertTrue(first(shield.sendDeviceSignature("")) is Result.Failure)
        awaitMain { backend.received.any { it.json().optString("message") == "no screen name" } }
    }
}
