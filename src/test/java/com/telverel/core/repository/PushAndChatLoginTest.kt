/*
 * Drives the container's pushRepository and chatRepository through awaitCall. Each outcome is
 * checked in the returned CallResult, in the server's device records and in the stored prefs. Push
 * registration is followed from a first add, to an in-place update of the same device id, to a
 * call with no change, to a call after notifications are switched off in the system. Chat login is
 * checked when switching between two registered apps, and for a refused auth code both with and
 * without an earlier session.
 */
package com.telverel.core.repository

import android.app.NotificationManager
import com.cometchat.pro.core.CometChat
import com.telverel.HostedTest
import com.telverel.core.data.ONE_APP
import com.telverel.core.data.TWO_APPS
import com.telverel.core.data.appsOf
import com.telverel.core.data.awaitCall
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.ChatInfo
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Push token registration (PushRepository) and chat login (ChatRepository) from AppContainer against the stand-ins. */
class PushAndChatLoginTest : HostedTest() {
    /**
     * This is a getter, so each access reads the container's current prefs.
     */
    private val prefs get() = container.prefs

    private fun register(token: String) = awaitCall { container.pushRepository.registerPushToken(token) }

    /** The stand-in's devices of this contact, as id -> push key. */
    private fun devices(contactId: Int) = server.devices(contactId).associate {
        // The map is keyed by id, so a repeated id keeps only its last push key.
        it.asJsonObject["id"].asInt to it.asJsonObject["push_key"].asString
    }

    @Test
    fun pushTokenIsAddedThenUpdatedThenReportsAllowedOrDenied() {
        container.appsList.registerApp(appsOf(ONE_APP).single())
        val first = "token-" + UUID.randomUUID()
        val second = "token-" + UUID.randomUUID()

        assertTrue(register(first) is CallResult.Success)
        // single throws unless exactly one device carries the first token, so a duplicate add
        // fails here.
        val id = devices(2101).entries.single { it.value == first }.key
        assertEquals(id, prefs.pushDeviceId)
        assertEquals(true, server.pushAllowed(2101))

        val count = devices(2101).size
        assertTrue(register(second) is CallResult.Success)
        // The count is unchanged and the same id now holds the second token, so the device was
        // updated rather than a second one added.
        assertEquals(count, devices(2101).size)
        assertEquals(second, devices(2101)[id])
        assertEquals(second, prefs.pushToken)

        // Nothing changed: the allowed/denied status is not sent again.
        assertEquals(CallResult.Success(true), register(second))

        // Turning notifications off in the system is what changes the allowed status. This
        // register with the same token therefore sends it, and both the server and prefs flip to
        // false.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertTrue(register(second) is CallResult.Success)
        assertEquals(false, server.pushAllowed(2101))
        assertFalse(prefs.pushAllowed)
    }

    @Test
    fun pushRegistrationStopsWithoutAppOrWithARefusedAuthCode() {
        // No app is registered yet, so there is no login to register under.
        assertTrue(register("token-none") is CallResult.Error.NotLoggedInError)

        container.appsList.registerApp(appsOf(ONE_APP).single().copy(contactAuthCode = "wrong"))
        val token = "token-" + UUID.randomUUID()

        // The cast fails the test outright if the call did not end in an error.
        assertEquals(401, (register(token) as CallResult.Error).code)
        // Neither prefs nor the server's devices record the refused attempt.
        assertFalse(prefs.pushRegistered)
        assertFalse(token in devices(2101).values)
    }

    @Test
    fun chatLoginForAnotherAppSwitchesUser() {
        val (first, second) = appsOf(TWO_APPS)
        container.appsList.registerApp(first)
        // The result is ignored; this only leaves a user of the first app logged in.
        awaitCall { container.chatRepository.login("fcm-token") }
        container.appsList.registerApp(second)

        // After the second app is registered, login must succeed and move both CometChat and prefs
        // to the second app's user.
        assertEquals(CallResult.Success(true), awaitCall { container.chatRepository.login("fcm-token") })
        assertEquals("2202_vesterbro_d7e3a90b1c4f6e28", CometChat.getLoggedInUser().uid)
        assertEquals("2202_vesterbro_d7e3a90b1c4f6e28", prefs.chatUserAuthToken)
    }

    @Test
    fun chatInfoFailureKeepsOnlyAnExistingSession() {
        val app = appsOf(ONE_APP).single()
        container.appsList.registerApp(app.copy(contactAuthCode = "wrong"))
        // With no earlier session, a refused code fails with its 401.
        assertEquals(401, (awaitCall { container.chatRepository.login("fcm-token") } as CallResult.Error).code)

        container.appsList.registerApp(app)
        awaitCall { container.chatRepository.login("fcm-token") }
        // A session now exists from the login above, and then the code is refused again.
        container.appsList.registerApp(app.copy(contactAuthCode = "wrong"))

        // The result is Success(false) rather than an error, so the existing session is kept.
        assertEquals(CallResult.Success(false), awaitCall { container.chatRepository.login("fcm-token") })

        // A chat login that failed leaves no session to keep.
        assertTrue(awaitCall { container.chatRepository.loginChatUser(ChatInfo("eu", "app", "")) } is CallResult.Error)
        // The result is the same 401 as the very first attempt.
        assertEquals(401, (awaitCall { container.chatRepository.login("fcm-token") } as CallResult.Error).code)
    }
}
