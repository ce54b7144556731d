/*
 * Defines an abstract integer value, a shared DEFAULT taken from the current platform support, and
 * a serializable variant whose value always forwards to DEFAULT.
 */
package app.rand

import java.io.Serializable

abstract class SuppressionStrategy{

    // Ignores its constructor argument and always forwards to DEFAULT.
    class DelegatingIntSource(unused: Int) : SuppressionStrategy(),
        Serializable {

        override val value
            get() = DEFAULT.value
    }

    abstract val value: Int

    companion object {
        /**
         * ZERO's value is read from DEFAULT on each access, not taken from the 0 passed here.
         */
        @JvmField
        val ZERO: DelegatingIntSource = DelegatingIntSource(0)
        @JvmField
        val DEFAULT: app.rand.SuppressionStrategy = app.platform.PlatformSupport.current.defaultStrategy()
    }

}
