package com.telverel

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import backend.BackendServer
import com.telverel.core.di.AppContainer
import com.telverel.core.di.Registry
import devicekeystore.AndroidKeyStoreStandIn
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
