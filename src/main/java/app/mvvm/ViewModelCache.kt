package app.mvvm

/** An interface for retrieving and storing view models. */
interface ViewModelCache {

    /** Returns a previously cached view model, or null. */
    fun get(key: Long): ViewModelLifecycle?

    /** Caches a view model. */
    fun put(key: Long, viewModel: ViewModelLifecycle)

    /** Removes a view model, if any. */
    fun remove(key: Long)

    /** Provides a reference to a view model cache. */
    interface ViewModelCacheProvider {
        /** Returns a reference to a [ViewModelCache]. */
        val viewModelCache: ViewModelCache
    }
}
