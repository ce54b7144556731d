/*
 * Provides a default suppression strategy and attaches one throwable to another as suppressed,
 * using Throwable.addSuppressed through reflection. The method is looked up once, when
 * AddSuppressedLookup is first used. Both members are open so subclasses can change either
 * behaviour.
 */
package app.errors

import java.lang.reflect.Method
import strategy.DefaultSuppressionStrategy
import strategy.SuppressionStrategy

internal open class SuppressionHelper {

    open fun createStrategy(): SuppressionStrategy = DefaultSuppressionStrategy()

    open fun addSuppressed(throwable: Throwable, suppressed: Throwable) {
        // When the lookup found nothing, this does nothing; any exception thrown by the reflective
        // invoke still reaches the caller.
        AddSuppressedLookup.addSuppressedMethod?.invoke(throwable, suppressed)
    }

    object AddSuppressedLookup {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // Only the overload with a single Throwable parameter matches, so the field is null if
            // no such public method exists.
            addSuppressedMethod = throwableMethods
                .firstOrNull { method ->
                    method.name == "addSuppressed" &&
                        method.parameterTypes.size == 1 &&
                        method.parameterTypes[0] == Throwable::class.java
                }
            // The result of this lookup is not kept.
            throwableMethods.find { it.name == "getSuppressed" }
        }
    }
}
