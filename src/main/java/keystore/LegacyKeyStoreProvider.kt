package keystore

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * For devices below API 23, which have no Android key store for secret keys: the AES key is kept,
 * base64 encoded, in [sharedPreferences] itself.
 */
class LegacyKeyStoreProvider(
    context: Context,
    private val sharedPreferences: SharedPreferences
) : KeyStoreProvider {

    override val key: SecretKey?
        get() = sharedPreferences.getString(KEY_NAME, null)?.let {
            SecretKeySpec(Base64.decode(it, Base64.NO_WRAP), "AES")
        }

    override fun createKey(): SecretKey {
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        sharedPreferences.edit().putString(KEY_NAME, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).apply()
        return key
    }

    private companion object {
        const val KEY_NAME = "__secure_prefs_key"
    }
}
