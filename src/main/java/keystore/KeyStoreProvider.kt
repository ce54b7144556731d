package keystore

import javax.crypto.SecretKey

/**
 * Supplies the secret key that encrypts stored values.
 */
interface KeyStoreProvider {
    /** The stored key, or null before [createKey] has run. */
    val key: SecretKey?

    /** Creates and stores a new key and returns it. */
    fun createKey(): SecretKey
}
