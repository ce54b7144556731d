package app.mvvm

/**
 * View model factory whose cache key is always 0.
 */
class ActivityFactory(
    viewModelFactory: () -> ViewModelLifecycle
) : ViewModelLifecycle.ViewModelFactory<ViewModelLifecycle> {

    private val provider = viewModelFactory

    /**
     * Constant, so every view model from this factory uses key 0.
     */
    override val cacheKey: Long get() = 0L

    override fun create(): ViewModelLifecycle {
        return provider()
    }

}
