package com.telverel.core.firebase.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telverel.HostedTest
import com.telverel.core.data.model.TelverelApp
import java.io.FileReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Pushes sent to [TelverelMessagingService] as FCM delivers them; the posted notifications are read back. */
class TelverelMessagingServiceTest : HostedTest() {
    private val notificationManager get() = app.getSystemService(NotificationManager::class.java)!!
    private val posted get() = shadowOf(notificationManager).allNotifications

    private fun send(vararg data: Pair<String, String>) {
        val message = RemoteMessage.Builder("x").apply { data.forEach { (k, v) -> addData(k, v) } }.build()
        Robolectric.buildService(TelverelMessagingService::class.java).create().get().onMessageReceived(message)
    }

    private val Notification.title get() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    private val Notification.text get() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    private val Notification.intent: Intent get() = shadowOf(contentIntent).savedIntents.last()

    /** Stores Anna's app (contactId 2101) as the verification flow would. */
    private fun storeApp() {
        val contacts = FileReader("stubs/backend/contacts.json").use { JsonParser.parseReader(it) }.asJsonObject
        val app = contacts["contacts"].asJsonArray[0].asJsonObject["apps"].asJsonArray[0].asJsonObject["app"]
        container.prefs.telverelApp = Gson().fromJson(app, TelverelApp::class.java)
    }

    private fun chatMessage(conversationId: String, senderUid: String) =
        """{"id":42,"conversationId":"$conversationId","type":"text","receiverType":"user",""" +
            """"sender":{"uid":"$senderUid","name":"Bob"},"receiver":{"uid":"cc2101","name":"Anna"}}"""

    @Test
    fun genericPushPostsNotificationWithTitleTextChannelAndLink() {
        val link = "https://nordhavn-dental.example/nordhavn-dental/50017"
        send(
            "notificationTitle" to "Appointment", "title" to "not this title",
            "notificationBody" to "Tomorrow at 10", "alert" to "not this body",
            "badge" to "3", "link" to link,
        )

        val notification = posted.single()
        assertEquals("Appointment", notification.title)
        assertEquals("Tomorrow at 10", notification.text)
        assertEquals("telverel_notifications", notification.channelId)
        assertEquals(3, notification.number)
        assertEquals(link, notification.intent.getStringExtra("link"))
        assertTrue(notification.intent.getBooleanExtra("telverel_push_intent_marker", false))

        // A second push with another link leaves the first notification opening its own link.
        send("title" to "Invoice", "link" to "$link/invoices")
        assertEquals(link, notification.intent.getStringExtra("link"))
        assertEquals("$link/invoices", posted.single { it.title == "Invoice" }.intent.getStringExtra("link"))
    }

    @Test
    fun titleAndBodyComeFromTheNotificationBlockThenNotificationKeysThenTitleAndAlert() {
        send(
            "gcm.n.e" to "1", "gcm.n.title" to "Block title", "gcm.n.body" to "Block body",
            "notificationTitle" to "not this title", "notificationBody" to "not this body",
        )
        send("title" to "Plain title", "alert" to "Plain alert")

        assertEquals(
            setOf("Block title" to "Block body", "Plain title" to "Plain alert"),
            posted.map { it.title to it.text }.toSet(),
        )
    }

    @Test
    fun silentPushUsesTheSilentChannel() {
        send("title" to "Quiet", "alert" to "Nothing to hear", "silent" to "true")

        assertEquals("telverel_silent_notifications", posted.single().channelId)
    }

    @Test
    fun oneToOneChatPushPostsGroupedNotificationAndRecordsTheDelivery() {
        storeApp()
        send("message" to chatMessage("cc2101_user_ccbob", "ccbob-grouped"), "title" to "Bob", "alert" to "Hi Anna")

        val (summaries, messages) = posted.partition { it.flags and Notification.FLAG_GROUP_SUMMARY != 0 }
        assertEquals("cc2101_user_ccbob", summaries.single().group)
        assertEquals("cc2101_user_ccbob", messages.single().group)
        assertEquals("Bob" to "Hi Anna", messages.single().title to messages.single().text)
        val delivery = JsonObject().apply { addProperty("contactId", "2101"); addProperty("senderCCId", "ccbob-grouped") }
        assertTrue(server.chatDeliveries().contains(delivery))
    }

    @Test
    fun chatPushForTheOpenConversationPostsNothing() {
        storeApp()
        val web = container.webContainer
        web.isActive = true
        web.currentUrl = "https://nordhavn-dental.example/nordhavn-dental/50017/chat?conversationId=cc2101_user_ccopen"
        send("message" to chatMessage("cc2101_user_ccopen", "ccopen"), "title" to "Bob", "alert" to "Hi")
        assertTrue(posted.isEmpty())

        // The same push once that conversation is no longer open is shown.
        web.isActive = false
        send("message" to chatMessage("cc2101_user_ccopen", "ccopen"), "title" to "Bob", "alert" to "Hi")
        assertEquals(2, posted.size)
    }
}
