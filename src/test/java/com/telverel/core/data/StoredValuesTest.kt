package com.telverel.core.data

import android.content.Context
import com.telverel.HostedTest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Stored values: read back by a new SharedPreferencesManager, encrypted in the file. */
class StoredValuesTest : HostedTest() {
    private val raw get() = app.getSharedPreferences("telverel", Context.MODE_PRIVATE)

    @Test
    fun storedValuesReadBackAndAreNotInPlainText() {
        val stored = appsOf(ONE_APP).single()
        container.prefs.apply {
            telverelApp = stored
            pushToken = "push-token-of-this-device"
            pushDeviceId = 314159
            pushAllowed = true
            chatUserAuthToken = "chat-auth-token-of-this-user"
        }
        val instanceId = container.prefs.getAppInstanceId()

        val fresh = SharedPreferencesManager(app)

        assertEquals(stored, fresh.telverelApp)
        assertEquals("push-token-of-this-device", fresh.pushToken)
        assertEquals(314159, fresh.pushDeviceId)
        assertTrue(fresh.pushAllowed)
        assertEquals("chat-auth-token-of-this-user", fresh.chatUserAuthToken)
        assertEquals(instanceId, fresh.getAppInstanceId())
        raw.edit().commit()
        val file = File(app.dataDir, "shared_prefs/telverel.xml").readText()
        assertTrue(file.contains("appPushToken"))
        listOf(stored.contactAuthCode, stored.contactAuthCookieValue, "push-token-of-this-device", "314159",
            "chat-auth-token-of-this-user", instanceId).forEach { assertFalse(it, file.contains(it)) }
    }

    @Test
    fun clearedAppReadsBackAsNullAndAnUnknownVersionIsRefused() {
        container.prefs.telverelApp = appsOf(ONE_APP).single()
        container.prefs.telverelApp = null
        assertNull(SharedPreferencesManager(app).telverelApp)

        raw.edit().putInt("__secure_prefs_version", 2).commit()
        assertTrue(runCatching { SharedPreferencesManager(app) }.exceptionOrNull() is RuntimeException)
    }
}
