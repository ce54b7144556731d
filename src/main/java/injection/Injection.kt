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
 * A dependency taken from the injected module when first read, then kept until another module is
 * injected. Reading it before [inject] throws.
 */
fun <M : Any, T> ModuleAware<M>.required(provider: M.() -> T): ReadWriteProperty<Any?, T> =
    object : ReadWriteProperty<Any?, T> {
        private var value: Any? = UNSET
        private var source: Any? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            @Suppress("UNCHECKED_CAST")
            val module = modules[this@required] as? M
                ?: throw IllegalStateException("No module injected into ${this@required}")
            if (value === UNSET || source !== module) {
                value = module.provider()
                source = module
            }
            @Suppress("UNCHECKED_CAST")
            return value as T
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            this.value = value
            source = modules[this@required]
        }
    }

private object UNSET
