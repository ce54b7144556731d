/*
 * Contract for view models whose state is ACTIVE, DEACTIVATED or DESTROYED, plus a factory that
 * creates instances under a cache key.
 */
package app.mvvm

interface ViewModelLifecycle {

    val state: Int

    interface ViewModelFactory<VM : ViewModelLifecycle> {
        val cacheKey: Long
        fun create(): VM
    }

    fun destroy()

    fun deactivate()

    fun activate()

    /** Values reported by [state]. */
    companion object {
        const val ACTIVE = 1
        const val DEACTIVATED = 2
        const val DESTROYED = 3
    }

}
