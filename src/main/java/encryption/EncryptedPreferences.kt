package encryption

import android.content.SharedPreferences
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Keeps string values in [preferences] encrypted with [key]: AES/GCM with a fresh random IV for
 * every value, stored as base64 of IV followed by ciphertext. Names are stored as given.
 */
class EncryptedPreferences(private val preferences: SharedPreferences, private val key: SecretKey) {

    /** The decrypted value stored under name, or null when none is stored. */
    fun getString(name: String): String? = preferences.getString(name, null)?.let { decrypt(it) }

    /** Stores value encrypted under name; null removes it. */
    fun putString(name: String, value: String?) {
        val editor = preferences.edit()
        if (value == null) editor.remove(name) else editor.putString(name, encrypt(value))
        editor.apply()
    }

    private fun encrypt(value: String): String {
        // The cipher picks a random IV itself, as keys kept in the Android key store require.
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val iv = cipher.iv
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    private fun decrypt(stored: String): String {
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES))
        return String(cipher.doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES), Charsets.UTF_8)
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_BYTES = 12
        const val TAG_BITS = 128
    }
}
