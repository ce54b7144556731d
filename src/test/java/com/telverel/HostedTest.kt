package com.telverel

import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import backend.BackendServer
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.telverel.core.di.AppContainer
import com.telverel.core.di.Registry
import devicekeystore.AndroidKeyStoreStandIn
import java.time.Duration
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import playservices.PlayServicesStandIn

/**
 * Does the host's part before App starts: the backend stand-in on this machine with the app
 * pointed at it, the device key store; then a network with internet and Google Play services'
 * token service, with Firebase started in this process as the device starts it.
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

    @Before
    fun playServices() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = PlayServicesStandIn.PACKAGE
            longVersionCode = 11_000_000
            requestedPermissions = arrayOf("com.google.android.c2dm.permission.SEND")
            requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
        })
        app.registerReceiver(PlayServicesStandIn(), IntentFilter(PlayServicesStandIn.TOKEN_REQUEST), Context.RECEIVER_EXPORTED)
        // A new process here is a new test: the app it starts Firebase for is this test's.
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.telverel.app.firebaseinitprovider")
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
