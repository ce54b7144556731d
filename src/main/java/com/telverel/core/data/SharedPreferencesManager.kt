package com.telverel.core.data

import android.content.Context
import android.os.Build
import com.telverel.core.data.model.TelverelApp
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonNull
import encryption.EncryptedPreferences
import keystore.KeyStoreAndroidProvider
import keystore.KeyStoreProvider
import keystore.LegacyKeyStoreProvider
import preferences.DelegatedPreferences
import java.io.IOException
import java.io.StringWriter
import java.util.UUID

/**
 * A secure [android.content.SharedPreferences] wrapper class automatically encrypting
 * [android.content.SharedPreferences]'s values with a key from a [KeyStoreProvider].
 */
class SharedPreferencesManager(context: Context) : DelegatedPreferences(createPrefs(context)) {

    /**
     * Generated once and stored, so later calls return the same id until the stored value is
     * removed.
     */
    fun getAppInstanceId(): String {
        var id = uuid
        if (id == null) {
            id = UUID.randomUUID().toString()
            uuid = id
        }
        return id
    }

    /**
     * Reads -1 until written. The flags below read false until written.
     */
    var pushDeviceId: Int by key(name = "appPushId", default = -1)
    var pushToken: String? by key(name = "appPushToken")
    var pushAllowed: Boolean by key(name = "appPushAllowed", default = false)
    var pushRegistered: Boolean by key(name = "appPushRegistered", default = false)
    var chatAppId: String? by key(name = "chatAppId")
    var chatAppReqion: String? by key(name = "chatAppRegion")
    var chatUserAuthToken: String? by key(name = "chatUserAuthToken")

    private var uuid: String? by key(name = "appInstanceId")
    private var activeTelverelApp: String? by key(name = "activeTelverelApp")

    /**
     * A missing value and a stored JSON null both read back as null.
     */
    var telverelApp: TelverelApp?
        get() = Gson().fromJson(
            activeTelverelApp,
            TelverelApp::class.java
        )
        set(value) {
            val gson = Gson()
            // Clearing writes the literal JSON null text instead of removing the key.
            activeTelverelApp = if (value == null) {
                val writer = StringWriter()
                try {
                    gson.toJson(
                        JsonNull.INSTANCE,
                        gson.newJsonWriter(writer)
                    )
                } catch (e: IOException) {
                    throw JsonIOException(e)
                }
                writer.toString()
            }
            else {
                val writer = StringWriter()
                try {
                    gson.toJson(
                        value,
                        TelverelApp::class.java,
                        gson.newJsonWriter(writer)
                    )
                } catch (e: IOException) {
                    throw JsonIOException(e)
                }
                writer.toString()
            }
        }

    companion object {
        /**
         * Returns the [EncryptedPreferences] backing this manager, encrypting and decrypting
         * values with the key supplied by the [KeyStoreProvider] for the current platform.
         *
         * @param context       The context this [EncryptedPreferences] should operate in.
         *
         * @return              The [EncryptedPreferences] that automatically encrypts and decrypts
         *                      values.
         *
         * @throws              RuntimeException if the stored serialisation version is unknown
         */
        private fun createPrefs(context: Context): EncryptedPreferences {

            val sharedPreferencesName = "telverel"
            // Renaming this file would leave the existing encrypted values unread.
            val sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)

            // Check for the current version, and update if necessary;
            // If the version is unknown, then abort.
            val versionAttr = "__secure_prefs_version"
            // -1 means no version is stored yet, so the first launch stamps version 1. Any other
            // value aborts creation.
            when (val version = sharedPreferences.getInt(versionAttr, -1)) {
                -1 -> sharedPreferences.edit().putInt(versionAttr, 1).apply()
                1 -> {}
                else -> throw RuntimeException("Unknown serialisation version of SecurePreferences")
            }

            // API 23 and above keep the key in the Android keystore. Older devices use the legacy
            // provider, backed by these same preferences.
            val keyStore: KeyStoreProvider = if (Build.VERSION.SDK_INT >= 23)
                KeyStoreAndroidProvider() else LegacyKeyStoreProvider(
                context,
                sharedPreferences
            )
            // A key is created only when none exists yet.
            val key = keyStore.key ?: keyStore.createKey()
            return EncryptedPreferences(sharedPreferences, key)
        }
    }
}
