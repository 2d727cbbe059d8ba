package com.calveria.android.module

import android.app.Activity
import android.app.Application
import com.calveria.android.ResultHandler
import com.calveria.android.SECRET
import com.calveria.android.SITE_ID
import com.calveria.android.ShieldConfig
import com.calveria.android.ShieldException
import com.calveria.android.NoSignals
import com.calveria.android.ShieldFactory
import com.calveria.android.awaitMain
import com.calveria.android.common.ShieldModule
import com.calveria.android.context.FingerprintEngine
import com.calveria.android.internal.KeyValuePair
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.PayloadCipher
import com.calveria.android.network.ConfigRequest
import com.calveria.android.network.HttpConnector
import com.calveria.android.startBackend
import com.calveria.stubs.BackendServer
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONArray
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
class ShieldServiceTest {
    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    private fun service(): ShieldService {
        val cipher = PayloadCipher(NativeUtils())
        val engine = FingerprintEngine(app, SITE_ID, SECRET, 0L, NativeUtils(), false, cipher, "", NoSignals)
        return ShieldService(app, ShieldConfig(SITE_ID, SECRET), "session-9", engine, cipher)
    }

    /**
     * Results and errors go into one list, so a test can check that exactly one callback came and
     * what kind it was.
     */
    private class Recorder<T> : ResultHandler<T> {
        val results = CopyOnWriteArrayList<Any?>()
        override fun onResult(result: T?) { results += result }
        override fun onError(error: ShieldException?) { results += error }
    }

    @Test
    fun reportStatusAndUserIdReachTheSessionRequest() {
        val service = service()
        val status = Recorder<Boolean>()
        service.reportStatus(status, "status-1")
        service.setUserId("user-1")
        // The status id and the user id each arrive in the "its" header, on separate requests.
        awaitMain { status.results.isNotEmpty() && backend.received.any { it.headers["its"] == "user-1" } }
        assertEquals(listOf(true), status.results)
        val sent = backend.received.first { it.headers["its"] == "status-1" }
        assertEquals("session-9", sent.headers["session_id"])
        assertTrue(sent.signed)
    }

    @Test
    fun backendDownGivesOnError() {
        backend.stop()
        val device = Recorder<android.util.Pair<*, *>>()
        // The unchecked cast compiles because generics are erased; the Recorder takes whatever the
        // service passes.
        service().requestConfig("home", null, device as ResultHandler<android.util.Pair<com.calveria.android.internal.SettingsUtils, org.json.JSONObject>>)
        awaitMain { device.results.isNotEmpty() }
        // single() also checks that no result came besides the error.
        assertTrue(device.results.single() is ShieldException)
    }

    @Test
    fun aPersistingConfigLoaderSavesTheFetchedEndpoint() {
        val prefs = app.getSharedPreferences("config-test", 0)
        val loaded = Recorder<KeyValuePair>()
        val request = ConfigRequest(SITE_ID, "PROD", "", true, SECRET, "session-9")
        CachedConfigLoader(request, HttpConnector(Executors.newSingleThreadExecutor()), prefs, true).loadConfig(loaded)
        awaitMain { loaded.results.isNotEmpty() }
        // The test does not know the preference key, so it looks for the loaded value among all
        // saved values.
        assertTrue(prefs.all.values.contains((loaded.results.single() as KeyValuePair).value))
    }

    /**
     * getContext answers at once with the module's name, which the backend then receives at
     * /modules/<name>.
     */
    private class RecordingModule(private val name: String) : ShieldModule() {
        val params = CopyOnWriteArrayList<Map<String, Any?>>()
        override fun getModuleName() = name
        override fun getUrl() = "/modules/$name"
        override fun setModuleParams(params: Map<String, Any?>) { this.params += params }
        override fun startTracking(application: Application) {}
        override fun getContext(activityRef: WeakReference<Activity>, handler: ContextResultHandler) =
            handler.gotContext(mapOf("module" to name))
    }

    @Test
    fun modulesGetTheirParametersUnlessDisabledAndReportForStartedActivities() {
        // Numbers set here as ints arrive in the module parameters as strings, "30" and "5".
        backend.settings.put("locationTrackingTimeout", 30).put("locationCollectionInterval", 5)
            .put("locationCollectionURL", "http://127.0.0.1:1").put("disabledModules", JSONArray(listOf("off")))
        val disabled = RecordingModule("off")
        val enabled = RecordingModule("on")
        val config = ShieldConfig(SITE_ID, SECRET).apply { modules += disabled; modules += enabled }
        val shield = ShieldFactory.createShield(app, config)
        // Only the enabled module is waited on; the disabled one never gets anything to wait for.
        awaitMain { enabled.params.isNotEmpty() }
        assertEquals(
            mapOf(
                ShieldModule.ParameterKeys.siteId to SITE_ID, ShieldModule.ParameterKeys.secretKey to SECRET,
                ShieldModule.ParameterKeys.sessionId to shield.sessionId, ShieldModule.ParameterKeys.locationTrackingTimeout to "30",
                ShieldModule.ParameterKeys.locationCollectionInterval to "5", ShieldModule.ParameterKeys.locationCollectionURL to "http://127.0.0.1:1",
            ),
            enabled.params.single(),
        )
        assertTrue(disabled.params.isEmpty())

        // Modules report their context only once an activity has started.
        Robolectric.buildActivity(Activity::class.java).setup()
        awaitMain { backend.receivedAt("/modules/on").isNotEmpty() }
        assertEquals("on", backend.receivedAt("/modules/on").single().json().getString("module"))
        assertTrue(backend.receivedAt("/modules/off").isEmpty())
    }
}
