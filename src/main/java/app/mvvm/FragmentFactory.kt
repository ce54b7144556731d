package app.mvvm

/**
 * Behaves like a normal view model factory, but uses the
 * cache key of a view model fragment.
 */
class FragmentFactory(
    private val fragment: ViewModelFragment<*, *>,
    private val provider: () -> ViewModelLifecycle
) : ViewModelLifecycle.ViewModelFactory<ViewModelLifecycle> {

    /**
     * A getter, not a copy: reflects the fragment's cacheKey, which onCreate may reassign.
     */
    override val cacheKey get() = fragment.cacheKey

    override fun create(): ViewModelLifecycle {
        return provider()
    }

}
