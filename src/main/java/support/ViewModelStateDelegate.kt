package support

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import app.mvvm.BaseViewModel
import app.mvvm.ViewModelCache
import app.mvvm.ViewModelLifecycle

/**
 * Keeps one view model for an activity or fragment across configuration changes: takes it from
 * the cache or creates it, binds it to the layout, and drives its lifecycle.
 */
class ViewModelStateDelegate(
    private val factory: ViewModelLifecycle.ViewModelFactory<*>,
    private val owner: Any,
    cacheProvider: ViewModelCache.ViewModelCacheProvider? = null
) {
    /** Fragments hand it over when attached; an activity passes itself as the provider. */
    lateinit var viewModelCache: ViewModelCache

    private var _viewModel: ViewModelLifecycle? = null

    val viewModel: ViewModelLifecycle
        get() = _viewModel ?: throw IllegalStateException("View model of $owner is not created yet")

    var binding: ViewDataBinding? = null
        private set

    val bound: Boolean get() = binding != null

    init {
        cacheProvider?.let { viewModelCache = it.viewModelCache }
    }

    fun onCreate() {
        if (_viewModel != null) return
        val key = factory.cacheKey
        _viewModel = viewModelCache.get(key) ?: factory.create().also { viewModelCache.put(key, it) }
    }

    fun bind(binding: ViewDataBinding, variableId: Int) {
        this.binding = binding
        binding.setVariable(variableId, viewModel)
        (owner as? LifecycleOwner)?.let { binding.lifecycleOwner = it }
        @Suppress("UNCHECKED_CAST")
        (viewModel as? BaseViewModel<Any>)?.boundObject = owner
    }

    fun onStart() {
        if (viewModel.state == ViewModelLifecycle.DEACTIVATED) viewModel.activate()
    }

    fun onStop(isChangingConfigurations: Boolean) {
        if (viewModel.state == ViewModelLifecycle.ACTIVE) viewModel.deactivate()
    }

    /** Destroys the view model unless the owner comes back after a configuration change. */
    fun onDestroy(isChangingConfigurations: Boolean) {
        binding?.unbind()
        binding = null
        if (isChangingConfigurations) return
        viewModelCache.remove(factory.cacheKey)
        _viewModel?.let { if (it.state != ViewModelLifecycle.DESTROYED) it.destroy() }
    }
}
