package app.mvvm

/**
 * Behaves like a normal view model factory, but uses the
 * cache key of a view model support fragment.
 */
class SupportFragmentFactory(
    private val fragment: ViewModelSupportFragment<*, *>,
    private val provider: () -> ViewModelLifecycle
) : ViewModelLifecycle.ViewModelFactory<ViewModelLifecycle> {

    /**
     * Read on each access, so it follows the fragment's cacheKey after onCreate reassigns it.
     */
    override val cacheKey get() = fragment.cacheKey

    override fun create(): ViewModelLifecycle {
        return provider()
    }

}
