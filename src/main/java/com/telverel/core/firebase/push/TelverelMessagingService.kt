/*
 * Turns Firebase push messages into system notifications that open MainActivity. Each message is
 * first tried as a CometChat chat message taken from the "message" data field. If that yields
 * nothing, a generic MessageData is built from the title, body, link, badge and silent data
 * fields. Chat pushes get a chat URL on the user's app domain, an optional image, grouping by
 * conversation and, for one-to-one chats, a delivery confirmation, and they are dropped when the
 * web container already shows that conversation. Repositories come from the AppContainer in
 * Registry, so that module must be registered before the service is constructed.
 */
package com.telverel.core.firebase.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder

import com.telverel.App
import com.telverel.MainActivity
import com.telverel.app.R
import com.telverel.appslist.TelverelAppsRepository
import com.telverel.core.data.model.ChatDeliveryBody
import com.telverel.core.data.model.fetch
import com.telverel.core.di.AppContainer
import com.telverel.core.di.ModuleNotFoundException
import com.telverel.core.di.Registry
import com.telverel.core.logging.Logger
import com.telverel.core.repository.ChatRepository
import com.telverel.webcontainer.WebRepository
import com.cometchat.pro.helpers.CometChatHelper
import com.cometchat.pro.models.Group
import com.cometchat.pro.models.MediaMessage
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import injection.ModuleAware
import injection.inject
import injection.required

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.json.JSONObject

import timber.log.Timber

class TelverelMessagingService : FirebaseMessagingService(),
    ModuleAware<AppContainer>,
    Logger.LogProvider {
    /**
     * Read by parseChatMessage to tell whether the pushed conversation is the one currently on
     * screen.
     */
    private val webRepository: WebRepository by required { webContainer }
    /**
     * Supplies the shared preferences holding the contact id and auth code, and the API used to
     * confirm chat delivery.
     */
    private val chatRepository: ChatRepository by required { chatRepository }

    /**
     * Its telverelApp supplies the domain for chat links; when that is null, parseChatMessage
     * throws and showNotification only logs the failure, so no notification appears.
     */
    private val telverelAppsRepository: TelverelAppsRepository by required { appsList }

    /**
     * Runs on construction: if Registry holds no AppContainer under its class, the service cannot
     * be created, and the delegated repositories above are bound only through this inject call.
     */
    init {
        val moduleClass = AppContainer::class
        val module = Registry.modules[moduleClass]
        if (module !is AppContainer) {
            throw ModuleNotFoundException("Module of type " + moduleClass.java.simpleName + " not found")
        }
        inject(module)
    }

    /**
     * Titles and bodies from a notification payload are passed explicitly, so they take precedence
     * over any data fields in resolveTitle and resolveBody.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.d("Push message received")
        val notification = remoteMessage.notification
        if (notification != null) {
            showNotification(remoteMessage, notification.title, notification.body)
        } else {
            // Data-only push: title and body are taken from the data payload
            showNotification(remoteMessage, null, null)
        }
    }

    override fun onNewToken(token: String) {
        Timber.i("New Firebase notification token received.")
        Logger.info(this, "new token")
        // Token upload is queued through the scheduler with the application context rather than
        // sent from this service.
        NotificationTokenScheduler.enqueueTokenUpdate(App.instance, token)
    }

    /**
     * Any failure, including a logged-out user or a malformed badge value, is caught below and
     * logged, so one bad push never crashes the service.
     */
    private fun showNotification(remoteMessage: RemoteMessage, title: String? = null, body: String? = null) {
        try {
            // parseChatMessage returns null when there is no "message" field or CometChat cannot
            // process it; only then is the generic builder used.
            val messageData = parseChatMessage(remoteMessage, this, title, body)
                ?: buildMessageData(remoteMessage, remoteMessage, title, body)

            // Destructuring is positional, so this list must follow the MessageData constructor
            // order; title and body here shadow the parameters with the resolved values.
            val (id, badge, silent, ignored, title, body, url, imageUrl, type, groupId, groupName) = messageData
            // Ignored chat pushes leave before anything is posted, but any delivery confirmation
            // has already been sent by parseChatMessage.
            if (ignored) return

            // The silent channel is created with minimum importance in createChannels; on Android
            // O and later the channel, not the builder, decides how intrusive the notification is.
            val channelId = if (silent) {
                applicationContext.getString(R.string.notification_channel_silent_id)
            } else {
                applicationContext.getString(R.string.notification_channel_id)
            }
            Timber.i(
                "Push ID: $id | title: '$title' | body: '$body' | url: $url | badge: $badge | silent: $silent"
            )
            Logger.info(this, "notification received") {
                put("has_title", title != null)
                put("has_body", body != null)
                put("is_silent", silent)
                put("badge", badge)
                put("url", url)
                put("type", type)
            }

            val intent = Intent(this, MainActivity::class.java).apply {
                putExtras(Bundle())
                // Every data entry is copied as a String extra, so MainActivity receives the raw
                // payload alongside the fields added below.
                for (key in remoteMessage.data.keys) {
                    val value = remoteMessage.data.getOrDefault(key, null)
                    putExtra(key, value)
                }
                // A "link" from the payload wins; the computed chat URL is added only when the
                // payload had none.
                if (url != null && !hasExtra("link")) {
                    putExtra("link", url)
                }
                // The push type ("chat" for chat pushes) is forwarded as an extra
                val previousType = type
                // The marker and type extras let the opened activity recognize that it was started
                // from a push.
                putExtra("telverel_push_intent_marker", true)
                if (previousType != null) {
                    putExtra("telverel_push_intent_type", previousType)
                }
            }

            // The notification id doubles as request code, so two pushes with the same id share
            // one PendingIntent and FLAG_UPDATE_CURRENT replaces its extras with the newer ones.
            val pIntent = TaskStackBuilder.create(this).run {
                addNextIntentWithParentStack(intent)
                getPendingIntent(
                    id,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // From Android S a mutability flag must be given explicitly, otherwise
                        // creating the PendingIntent fails.
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                )
            }

            val builder = NotificationCompat.Builder(this, channelId).apply {
                // Badge defaults to 1 unless the generic payload carries a numeric "badge".
                setNumber(badge)
                setSilent(silent)
                setContentTitle(title)
                setContentText(body)
                groupId?.let { setGroup(it) }
                setAutoCancel(true)
                setSmallIcon(R.drawable.ic_telverel_logo)
                setContentIntent(pIntent)

                // Downloads the image on the service's own thread; no big-picture style is set
                // when there is no imageUrl, the download fails, or the data cannot be decoded.
                val bitmap = messageData.loadImage()
                if (bitmap != null) {
                    setStyle(
                        NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                    )
                }
            }
            val notification = builder.build()

            // Only chat pushes carry a groupId (the conversation id), so only they get a summary
            // notification that collects messages of one conversation.
            val groupNotification = if (groupId != null) {
                NotificationCompat.Builder(this, channelId).apply {
                    setContentTitle(groupName)
                    setContentText(groupName)
                    setStyle(NotificationCompat.InboxStyle().setSummaryText(groupName))
                    groupId?.let { setGroup(it) }
                    setAutoCancel(true)
                    setSmallIcon(R.drawable.ic_telverel_logo)
                    setContentIntent(pIntent)
                    setGroupSummary(true)
                }.build()
            } else null

            NotificationManagerCompat.from(applicationContext).apply {
                notify(id, notification)
                groupNotification?.let {
                    // The summary id is derived from the conversation id, so later pushes for the
                    // same conversation update one summary instead of adding more.
                    notify(groupId?.hashCode() ?: 0, it)
                }
            }
        } catch (error: SecurityException) {
            // Raised when the app may not post notifications; the push is dropped and only logged.
            Timber.e("Failed handling notification, denied permissions: $error")

            Logger.warnWithThrowable(this, "notification failed", error) {
                putThrowable(null, error)
            }
        } catch (error: Throwable) {
            // Also covers the logged-out Throwable from parseChatMessage and a
            // NumberFormatException from a non-numeric badge.
            Timber.e("Failed handling notification: $error")

            Logger.warnWithThrowable(this, "notification failed", error) {
                putThrowable(null, error)
            }
        }
    }

    /**
     * Both payload paths meet in this record; defaults mean a chat push never uses the payload's
     * badge or silent fields.
     */
    private data class MessageData(
        val id: Int,
        val badge: Int = 1,
        val silent: Boolean = false,
        val ignored: Boolean = false,
        val title: String?,
        val body: String?,
        val url: String?,
        val imageUrl: String? = null,
        val type: String? = null,
        val groupId: String? = null,
        val groupName: String? = null,
    ) {
        fun loadImage(): Bitmap? {
            return imageUrl?.let {
                try {
                    (URL(it).openConnection() as HttpURLConnection).run {
                        doInput = true
                        connect()
                        // The stream is closed and the connection released even when decoding
                        // throws.
                        try { inputStream.use { BitmapFactory.decodeStream(it) } } finally { disconnect() }
                    }
                } catch (e: IOException) {
                    null
                }
            }
        }
    }

    companion object NotificationChannels {
        /**
         * Must run before notifications are posted on Android O and later, since posting to a
         * channel that does not exist shows nothing; re-creating an existing channel leaves its
         * importance unchanged.
         */
        fun createChannels(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(NotificationManager::class.java)!!
                val channel = NotificationChannel(
                    context.getString(R.string.notification_channel_id),
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                val silentChannel = NotificationChannel(
                    context.getString(R.string.notification_channel_silent_id),
                    context.getString(R.string.notification_channel_silent_name),
                    NotificationManager.IMPORTANCE_MIN
                )
                notificationManager.createNotificationChannel(channel)
                notificationManager.createNotificationChannel(silentChannel)
            }
        }

        /**
         * The id is the hash of the concatenated title, body and link, with nulls appended as the
         * text "null"; title "Hi" with no body or link hashes "Hinullnull". Identical pushes
         * therefore replace each other. A "silent" value of "true", in any case, gives true;
         * anything else gives false.
         */
        private fun buildMessageData(
            remoteMessage: RemoteMessage,
            notification: RemoteMessage,
            title: String?,
            body: String?,
        ): MessageData {
            val realTitle = resolveTitle(remoteMessage, title)

            val realBody = resolveBody(remoteMessage, body)

            val url = remoteMessage.data.getOrDefault("link", null)
            return MessageData(
                id = (realTitle.plus(realBody).plus(url)).hashCode(),
                badge = notification.data.getOrDefault(
                    "badge", null
                )?.toInt() ?: 1,
                silent = notification.data.getOrDefault(
                    "silent", null
                )?.toBoolean() ?: false,
                url = url,
                title = realTitle,
                body = realBody
            )
        }

        private fun parseChatMessage(
            remoteMessage: RemoteMessage,
            provideMessagingService: TelverelMessagingService,
            title: String?,
            body: String?,
        ): MessageData? {
            val message = remoteMessage.data.getOrDefault("message", null)
                ?: return null
            val chatMessage = try {
                CometChatHelper.processMessage(JSONObject(message))
            } catch (e: Throwable) {
                return null
            }
            // A logged-out user has no app, and the Throwable thrown here aborts the whole
            // notification.
            val domain = (with(provideMessagingService) {
                telverelAppsRepository.telverelApp
            } ?: throw Throwable("User is logged out")).domainWithLink()

            val conversationId = chatMessage.conversationId
            // A domain "d/" becomes "d/chat?conversationId=" followed by the URL-encoded
            // conversation id; the trailing slash is stripped so it never doubles.
            val url = buildString {
                append(domain.removeSuffix("/"))
                append("/")
                append("chat?conversationId=")
                append(
                    Uri.encode(conversationId)
                )

            }
            // An image is attached only when the type is "image" and the message really is a
            // MediaMessage with an attachment.
            val imageUrl = if (chatMessage.type == "image") {
                (chatMessage as? MediaMessage)?.attachment?.fileUrl
            } else null

            // Group chats are labelled by group name, one-to-one chats by the sender's name.
            val groupName = chatMessage.receiver.let {
                if (it is Group) it.name else chatMessage.sender.name
            }
            // One-to-one chats confirm delivery to the backend
            if (chatMessage.receiverType.lowercase() == "user") {
                // runBlocking waits for the launched child, so the delivery call finishes before
                // the notification is built; it is skipped when the stored app lacks a contact id
                // or auth code.
                runBlocking {
                    launch {
                        // The sender's uid is what goes into the delivery body as the message id.
                        val messageId = chatMessage.sender.uid
                        Timber.d("Sending chat delivered update")

                        with(provideMessagingService) {
                            val preferences = chatRepository.sharedPrefs

                            val contactId = preferences.telverelApp?.contactId ?: return@launch
                            val contactAuthCode = preferences.telverelApp?.contactAuthCode
                                ?: return@launch

                            val body =
                                ChatDeliveryBody(contactId.toString(), messageId)
                            chatRepository.api.chatDelivered(contactAuthCode, body).fetch()
                        }
                    }
                }
            }
            // The push is ignored only when the web container is active and its current URL
            // carries the same conversationId; runCatching turns an unparsable or absent URL into
            // null, which does not match.
            val isIgnored = with(provideMessagingService) {
                //! checks if the notification is pushed for the current conversation.
                webRepository.isActive && conversationId == runCatching {
                    Uri.parse(webRepository.currentUrl).getQueryParameter("conversationId")
                }.getOrNull()
            }
            if (isIgnored) {
                Timber.d("Ignoring push for currently active conversation " + chatMessage.conversationId)

                Logger.info(provideMessagingService, "notification ignored") {
                    put("url", url)
                    put("type", "chat")
                    put("reason", "conversation currently opened")
                }
            }
            val realTitle = resolveTitle(remoteMessage, title)

            val realBody = resolveBody(remoteMessage, body)
            // The chat message id becomes the notification id, so a resent message updates its
            // existing notification.
            return MessageData(
                id = chatMessage.id,
                ignored = isIgnored,
                url = url,
                imageUrl = imageUrl,
                type = "chat",
                groupId = chatMessage.conversationId,
                groupName = groupName,
                title = realTitle,
                body = realBody
            )
        }

        /**
         * Falls back from the explicit title to "notificationTitle", then to "title"; the result
         * may still be null.
         */
        private fun resolveTitle(
            remoteMessage: RemoteMessage,
            title: String?,
        ) = title ?: remoteMessage.data.getOrDefault(
            "notificationTitle", null
        ) ?: remoteMessage.data.getOrDefault(
            "title", null
        )

        /**
         * Falls back from the explicit body to "notificationBody", then to "alert"; the result may
         * still be null.
         */
        private fun resolveBody(
            remoteMessage: RemoteMessage,
            body: String?,
        ) = body ?: remoteMessage.data.getOrDefault(
            "notificationBody", null
        ) ?: remoteMessage.data.getOrDefault(
            "alert", null
        )
    }

    /**
     * Tags every Logger entry written by this service with the domain "Push".
     */
    override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
        builder.domain = "Push"
    }
}
