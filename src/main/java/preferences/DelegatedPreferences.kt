package preferences

import encryption.EncryptedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base for classes whose properties are stored values: each `by key(name, default)` property
 * reads and writes the value stored under name in [preferences], and reads default while nothing
 * is stored. Writing null removes the value.
 */
abstract class DelegatedPreferences(private val preferences: EncryptedPreferences) {

    /** The names of every key declared here, the values [clear] removes. */
    private val names = mutableListOf<String>()

    protected fun key(name: String, default: Int): ReadWriteProperty<Any?, Int> = entry(name, default, String::toInt)

    protected fun key(name: String, default: Boolean): ReadWriteProperty<Any?, Boolean> = entry(name, default, String::toBoolean)

    protected fun key(name: String, default: String? = null): ReadWriteProperty<Any?, String?> = entry(name, default) { it }

    private fun <T> entry(name: String, default: T, parse: (String) -> T): ReadWriteProperty<Any?, T> {
        names += name
        return object : ReadWriteProperty<Any?, T> {
            override fun getValue(thisRef: Any?, property: KProperty<*>): T =
                preferences.getString(name)?.let(parse) ?: default

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
                preferences.putString(name, value?.toString())
        }
    }

    /**
     * Removes the values of every declared key. Other entries of the same file (such as a
     * version stamp or a stored key) stay.
     */
    fun clear() = names.forEach { preferences.putString(it, null) }
}
