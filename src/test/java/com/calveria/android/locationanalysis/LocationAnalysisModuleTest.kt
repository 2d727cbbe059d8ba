package com.calveria.android.locationanalysis

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.calveria.android.SECRET
import com.calveria.android.SITE_ID
import com.calveria.android.ShieldConfig
import com.calveria.android.ShieldFactory
import com.calveria.android.awaitMain
import com.calveria.android.common.ShieldModule.ParameterKeys
import com.calveria.android.startBackend
import com.calveria.android.locationanalysis.data.TrackingState
import com.calveria.android.locationanalysis.helpers.NmeaMessageCollector
import com.calveria.android.locationanalysis.utils.GgaParser
import com.calveria.stubs.LocationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationAnalysisModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(LocationManager::class.java)
    /**
     * A new server starts for each test instance and tearDown stops it, so received holds one
     * test's requests only.
     */
    private val server = LocationServer(mapOf(SITE_ID to SECRET)).start()

    @Before
    fun setUp() {
        // TrackingState is global, so a STARTED state left by an earlier test would leak into this
        // one.
        TrackingState.setState(TrackingState.State.NOT_STARTED)
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun tearDown() = server.stop()

    private fun startModule() = LocationAnalysisModule().apply {
        // All values are strings; the timeout "60" matches the 60 seconds idled in
        // stopsAfterTheTrackingTimeout.
        setModuleParams(mapOf(
            ParameterKeys.siteId to SITE_ID, ParameterKeys.secretKey to SECRET,
            ParameterKeys.sessionId to "session-1", ParameterKeys.locationTrackingTimeout to "60",
            ParameterKeys.locationCollectionInterval to "1",
            ParameterKeys.locationCollectionURL to "http://${server.address}"))
        startTracking(app)
    }

    /**
     * Each simulated location is one step of 10 seconds later than the previous.
     */
    private var moves = 0

    private fun moveTo(latitude: Double, longitude: Double) {
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // time reads moves before the moves++ on the same line, so both fields use one step:
            // the third call gives now + 20_000 ms and 20_000_000_000 ns.
            this.latitude = latitude; this.longitude = longitude; accuracy = 5f; time = System.currentTimeMillis() + moves * 10_000L; elapsedRealtimeNanos = moves++ * 10_000_000_000L
        })
        // The listener is called on the main looper, so nothing arrives until it is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun shieldWithTheModuleSendsEachNewLocationSignedWithTheSiteSecret() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val backend = startBackend()
        // These settings reach the module only through the settings reply, since this test never
        // calls setModuleParams.
        backend.settings.put("locationTrackingTimeout", 60).put("locationCollectionInterval", 1)
            .put("locationCollectionURL", "http://${server.address}")
        val config = ShieldConfig(SITE_ID, SECRET).apply { modules += LocationAnalysisModule() }
        val shield = ShieldFactory.createShield(app, config)
        // A location simulated before the listener is registered reaches nobody.
        awaitMain { shadowOf(locationManager).locationUpdateListeners.isNotEmpty() }
        moveTo(48.8566, 2.3522)
        awaitMain { server.received.size >= 1 }
        moveTo(48.8600, 2.3600)
        awaitMain { server.received.size >= 2 }
        backend.stop()

        // Order matters: the list follows arrival, one request per new location.
        assertEquals(listOf(48.8566, 48.86), server.received.map { it.request.location.latitude })
        val received = server.received.first()
        assertEquals(SITE_ID, received.request.siteID)
        assertEquals(shield.sessionId, received.request.sessionID)
        assertEquals(2.3522, received.request.location.longitude, 1e-9)
        assertTrue(server.received.all { it.signatureValid })
    }

    @Test
    fun stopsAfterTheTrackingTimeout() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        startModule()
        assertEquals(TrackingState.State.STARTED, TrackingState.getState())
        // Runs the timeout task scheduled on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))

        assertTrue(shadowOf(locationManager).locationUpdateListeners.isEmpty())
        assertEquals(TrackingState.State.NOT_STARTED, TrackingState.getState())
    }

    @Test
    fun sendsNothingWithoutLocationPermission() {
        // No permission is granted in this test, so the module must not register a listener.
        startModule()
        moveTo(48.8566, 2.3522)

        assertTrue(shadowOf(locationManager).locationUpdateListeners.isEmpty())
        // The sleep only shows that nothing was sent within 300 ms.
        Thread.sleep(300)
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun aLocationQueuedAtTheTimeoutDoesNotRestartUpdates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        startModule()
        // The clock passes the timeout without running the looper, so the timeout and the location
        // are both queued when idle() runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60))
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.8566; longitude = 2.3522 })
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(shadowOf(locationManager).locationUpdateListeners.isEmpty())
    }

    @Test
    fun ggaSentencesGiveSignedDegreesAndNoPositionWithoutAFix() {
        fun parse(position: String) = GgaParser("\$GNGGA,123519.00,$position,1,08,0.9,545.4,M,46.9,M,,*47").location!!
        // Expected values are rounded to two decimals: 07400.360,W is -(74 + 0.36/60) = -74.006,
        // expected -74.01; 3351.000,S is -(33 + 51/60) = -33.85.
        val cases = mapOf("3351.000,S,15112.000,E" to (-33.85 to 151.2), "4042.600,N,07400.360,W" to (40.71 to -74.01),
            "0117.400,N,10351.000,E" to (1.29 to 103.85))
        cases.forEach { (position, expected) ->
            assertEquals(expected, parse(position).let { it.latitude to it.longitude })
        }
        // Fix quality 0 with empty position fields gives no location.
        assertNull(GgaParser("\$GNGGA,123519.00,,,,,0,00,99.99,,,,,,*56").location)
    }

    @Test
    fun nmeaCollectorStopsAfterAStartWithoutPermission() {
        // Passes as long as neither call throws; there is no assertion.
        NmeaMessageCollector(app).apply { startLocationRequest(); stopLocationRequest() }
    }
}
