package com.telverel

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import backend.BackendServer
import com.telverel.core.di.AppContainer
import com.telverel.core.di.Registry
import devicekeystore.AndroidKeyStoreStandIn
import java.time.Duration
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Does the host's part before App starts: the backend stand-in on this machine with the app
 * pointed at it, the device key store; then a network with internet.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostedTest {
    companion object {
        val server: BackendServer by lazy {
            BackendServer("stubs/backend/contacts.json", 0).also {
                it.start()
                System.setProperty("telverel.api.url", it.baseUrl())
            }
        }

        @JvmStatic
        @BeforeClass
        fun host() {
            server
            AndroidKeyStoreStandIn.install()
        }
    }

    val app get() = RuntimeEnvironment.getApplication()
    val container get() = Registry.modules[AppContainer::class] as AppContainer

    @Before
    fun online() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
}

/**
 * Runs the main looper in 50 ms steps of its clock until [done], for at most [seconds] of wall
 * time (the stand-in answers on its own threads); tells whether [done] was reached.
 */
fun runLooperUntil(seconds: Long, done: () -> Boolean): Boolean {
    val end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos()
    while (!done()) {
        if (System.nanoTime() >= end) return false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    return true
}
