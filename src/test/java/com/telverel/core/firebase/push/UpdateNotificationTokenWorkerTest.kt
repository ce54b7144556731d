/*
 * Checks that a token passed to the messaging service's onNewToken reaches both contact 2101's
 * device list on the server and CometChat's registered token. WorkManager gets a synchronous
 * executor before the service is created, so any work enqueued during the test runs on the calling
 * thread.
 */
package com.telverel.core.firebase.push

import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.cometchat.pro.core.CometChat
import com.telverel.HostedTest
import com.telverel.core.data.ONE_APP
import com.telverel.core.data.appsOf
import com.telverel.runLooperUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import playservices.PlayServicesStandIn

/** A new FCM token, through WorkManager, reaches the backend and chat. */
class UpdateNotificationTokenWorkerTest : HostedTest() {

    @Test
    fun newTokenIsRegisteredOnTheBackendAndInChat() {
        container.appsList.registerApp(appsOf(ONE_APP).single())
        // This must come before the service call, so work enqueued from onNewToken runs on the
        // synchronous executor.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // This is re-queried on each call because the device list changes as the registration
        // lands. It matches on push_key, not on the device id.
        fun onBackend() = server.devices(2101).any { it.asJsonObject["push_key"].asString == PlayServicesStandIn.TOKEN }

        Robolectric.setupService(TelverelMessagingService::class.java).onNewToken(PlayServicesStandIn.TOKEN)
        // The wait is for both registrations, not just one. Its result is ignored, so the asserts
        // below show which of the two failed.
        runLooperUntil(30) { onBackend() && CometChat.registeredToken() == PlayServicesStandIn.TOKEN }

        assertTrue(onBackend())
        assertEquals(true, server.pushAllowed(2101))
        assertEquals(PlayServicesStandIn.TOKEN, CometChat.registeredToken())
    }
}
