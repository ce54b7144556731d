package injection

import java.util.Collections
import java.util.WeakHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Something that is handed a DI module of type [M] with [inject] and reads its dependencies from
 * it through [required] delegates.
 */
interface ModuleAware<M : Any>

private val modules: MutableMap<ModuleAware<*>, Any> = Collections.synchronizedMap(WeakHashMap())

/**
 * Hands [module] to this consumer; its [required] delegates resolve against it when first read.
 */
fun <M : Any> ModuleAware<M>.inject(module: M) {
    modules[this] = module
}

/**
 * A dependency taken from the injected module when first read, then kept. Reading it before
 * [inject] throws.
 */
fun <M : Any, T> ModuleAware<M>.required(provider: M.() -> T): ReadWriteProperty<Any?, T> =
    object : ReadWriteProperty<Any?, T> {
        private var value: Any? = UNSET

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            if (value === UNSET) {
                @Suppress("UNCHECKED_CAST")
                val module = modules[this@required] as? M
                    ?: throw IllegalStateException("No module injected into ${this@required}")
                value = module.provider()
            }
            @Suppress("UNCHECKED_CAST")
            return value as T
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            this.value = value
        }
    }

private object UNSET
