package com.calveria.android.example

import android.app.Activity
import android.app.Application
import com.calveria.android.LogLevel
import com.calveria.android.SECRET
import com.calveria.android.SITE_ID
import com.calveria.android.Shield
import com.calveria.android.ShieldConfig
import com.calveria.android.ShieldFactory
import com.calveria.android.awaitMain
import com.calveria.android.startBackend
import com.calveria.stubs.BackendServer
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The README's example: a host app that creates the SDK when it starts. */
class ExampleApplication : Application() {
    lateinit var shield: Shield
    val deviceResults = CopyOnWriteArrayList<Any>()

    override fun onCreate() {
        super.onCreate()
        val config = ShieldConfig(SITE_ID, SECRET).apply {
            logLevel = LogLevel.DEBUG
            partnerId = "example-partner"
        }
        // Every result is appended; the list copies on write because the callback and the test's
        // reads need not share a thread.
        shield = ShieldFactory.createShieldWithCallback(this, config) { result -> deviceResults += result }
    }
}

/** Runs the example app under Robolectric against the backend stand-in and prints what comes back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleHostAppTest {
    @Test
    fun runExample() {
        // Makes every HttpsURLConnection in the process trust the backend's self-signed
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSocketFactory())
        val app = RuntimeEnvironment.getApplication() as ExampleApplication
        // An activity is set up before the wait below, which expects a device result after it.
        Robolectric.buildActivity(Activity::class.java).setup()
        awaitMain { app.deviceResults.isNotEmpty() }
        println("session id:        ${app.shield.sessionId}")
        println("device result:     ${app.deviceResults.first()}")
        // first() takes the first emitted value, and runBlocking keeps the test waiting on IO
        // threads until it arrives.
        val signature = runBlocking(Dispatchers.IO) { app.shield.sendDeviceSignature("checkout").first() }
        println("device signature:  $signature")
        val attributes = runBlocking(Dispatchers.IO) { app.shield.sendAttributes("checkout", mapOf("Basket" to "3")).first() }
        println("attributes:        $attributes")
        println("latest result:     ${app.shield.latestDeviceResult}")
    }

    companion object {
        private lateinit var backend: BackendServer

        /** Starts the stand-in before Robolectric creates the app, so that the app finds the base-URL setting. */
        @JvmStatic
        @BeforeClass
        fun startStandIn() {
            // The backend is never stopped in this class, so it serves every test until the
            // process ends.
            backend = startBackend()
        }
    }
}
