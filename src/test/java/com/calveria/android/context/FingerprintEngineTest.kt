package com.calveria.android.context

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.util.Base64
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.PayloadCipher
import com.calveria.android.internal.SettingsUtils
import com.calveria.android.NoSignals
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FingerprintEngineTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Open so a test can override buildCollectors, and inner so it can reach app; every engine
     * here gets the same constructor arguments.
     */
    private open inner class Engine : FingerprintEngine(
        app, "site", "secret", 60_000L, NativeUtils(), false, PayloadCipher(NativeUtils()), "channel", NoSignals,
    )

    /**
     * Both the key and the value are Base64 in the result, so this encodes the name to find the
     * entry and decodes its value to text, e.g. decoded("extra") gives "{}".
     */
    private fun ConcurrentHashMap<String, Any>.decoded(name: String) =
        String(Base64.decode(this[SettingsUtils.base64Encode(name)] as String, Base64.DEFAULT))

    @Before
    fun device() {
        // With permissions, another installed package and a GPS location in place, an empty
        // collector result cannot come from the device lacking data.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.other" })
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.4 },
        )
    }

    @Test
    fun withoutTheNativeLibraryOnlyTheRootReportAndTheErrorListsAreSent() {
        val result = Engine().collectFingerprint() as ConcurrentHashMap<String, Any>

        // Collectors whose key names come from the native library add nothing; the root check
        // runs without it and reports a time token in place of detected paths.
        assertEquals(setOf("", SettingsUtils.base64Encode("extra"), SettingsUtils.base64Encode("collectorErrors")), result.keys)
        val rootReport = JSONObject(result[""] as String).getJSONArray("")
        assertEquals(1, rootReport.length())
        assertTrue(rootReport.getString(0).isNotEmpty())
        // Both lists are present even when empty: "{}" and "[]" are the decoded values, not
        // missing keys.
        assertEquals("{}", result.decoded("extra"))
        assertEquals("[]", result.decoded("collectorErrors"))
    }

    @Test
    fun aFailingAndATimedOutCollectorAreRecordedUnderCollectorErrors() {
        val engine = object : Engine() {
            // The default collectors are kept and two more are appended, so the others still run
            // beside the failing ones.
            override fun buildCollectors(info: MutableMap<String, String>) =
                super.buildCollectors(info) + listOf(
                    RequestConfig("Broken", block = { throw IllegalStateException("boom") }),
                    RequestConfig("Slow", timeoutMillis = 50, block = { delay(10_000); ConcurrentHashMap() }),
                )
        }

        val result = engine.collectFingerprint() as ConcurrentHashMap<String, Any>

        val errors = JSONArray(result.decoded("collectorErrors")).let { e -> List(e.length()) { e.getString(it) } }
        assertEquals(2, errors.size)
        // An error entry reads "<collector name>: <exception toString()>".
        assertTrue(errors.contains("Broken: java.lang.IllegalStateException: boom"))
        // Only a substring is checked for the timeout, because the exception's message text is not
        // fixed here.
        assertTrue(errors.any { it.startsWith("Slow: ") && "TimeoutCancellationException" in it })
        // The other collectors' entries are still there.
        assertTrue(result.containsKey(""))
    }
}
