/*
 * Hosts an activity whose view model is kept in a map from key to view model, and that map is
 * handed to the next instance on a configuration change. When viewModelEnabled is true, onCreate
 * has viewModelDelegate create the view model, inflates layoutId as the content view and binds it
 * under variableId. onStart, onStop and onDestroy are then forwarded to the delegate. A subclass
 * must set viewModelEnabled, viewModelDelegate, layoutId and variableId before super.onCreate,
 * because onCreate reads them.
 */
package app.mvvm

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import disposables.DisposableBag
import support.ViewModelCacheHolder
import support.ViewModelStateDelegate

open class ViewModelActivity<VM : ViewModelLifecycle, B : ViewDataBinding> :
    AppCompatActivity(),
    ViewModelCache.ViewModelCacheProvider, ViewModelOwner {

    val disposables = DisposableBag()

    lateinit var viewModelDelegate: ViewModelStateDelegate

    val viewModel: VM
        get() {
            if (!viewModelEnabled) throw IllegalStateException(
                "View Model Support is not enabled for $this"
            )
            @Suppress("UNCHECKED_CAST")
            return viewModelDelegate.viewModel as VM
        }

    final override val viewModelCache: ViewModelCache
        get() = cacheHolder

    private val cacheHolder = ViewModelCacheHolder()

    var layoutId: Int = 0
    var variableId: Int = 0

    final override val viewModelOwner: Any get() = this

    var viewModelEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The map retained from the previous instance is reused when present, so view models
        // cached under a key survive recreation; a first launch starts with an empty ArrayMap.
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val cache = lastCustomNonConfigurationInstance
            .let { it as? MutableMap<Long, ViewModelLifecycle> } ?: ArrayMap<Long, ViewModelLifecycle>()
        // Filled before super.onCreate so that anything reading viewModelCache during it already
        // sees the map.
        cacheHolder.cache = cache
        super.onCreate(savedInstanceState)
        if (viewModelEnabled) {
            viewModelDelegate.onCreate()
            DataBindingUtil.setContentView<ViewDataBinding>(
                this,
                layoutId
            ).apply { viewModelDelegate.bind(this, variableId) }
        }
    }

    final override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
        if (viewModelEnabled) {
            viewModelDelegate.onDestroy(isChangingConfigurations)
        }
    }

    override fun onStart() {
        super.onStart()
        if (viewModelEnabled) {
            viewModelDelegate.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        if (viewModelEnabled) {
            viewModelDelegate.onStop(isChangingConfigurations)
        }
    }

    // Hands the view model cache over to the next instance across configuration changes.
    @Deprecated("Deprecated in Java")
    final override fun onRetainCustomNonConfigurationInstance(): Any {
        return cacheHolder.cache
    }

}
