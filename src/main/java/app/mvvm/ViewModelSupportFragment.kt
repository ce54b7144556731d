/*
 * Runs a dialog fragment whose view model lives in the hosting activity's cache under a key unique
 * to each instance, following the same lifecycle order as the plain fragment. It has no setup
 * method, so a subclass must assign delegate and set viewModelEnabled, layoutId and variableId
 * before onAttach, or the delegate never gets the cache. cacheKey is saved in the instance state
 * so a recreated fragment finds its cached view model again.
 */
package app.mvvm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import disposables.DisposableBag
import lifecycle.LifecycleOwners
import support.ViewModelStateDelegate
import java.security.SecureRandom

open class ViewModelSupportFragment<VM : ViewModelLifecycle, B : ViewDataBinding> : DialogFragment(),
    ViewModelCache.ViewModelCacheProvider, ViewModelOwner {

    companion object {
        val random = SecureRandom()
    }

    val disposables = DisposableBag()

    lateinit var delegate: ViewModelStateDelegate

    private lateinit var _viewModelCache: ViewModelCache

    final override val viewModelCache: ViewModelCache
        get() = _viewModelCache

    val viewModel: VM
        get() {
            if (!viewModelEnabled) throw IllegalStateException("View Model Support is not enabled for $this")
            @Suppress("UNCHECKED_CAST")
            return delegate.viewModel as VM
        }

    /**
     * Assigned in onCreate before delegate.onCreate runs; SupportFragmentFactory reads it on each
     * access.
     */
    var cacheKey: Long = 0

    var layoutId: Int = 0
    var variableId: Int = 0

    final override val viewModelOwner: Any get() = this

    var viewModelEnabled = false

    override fun onAttach(context: Context) {
        if (requireActivity() !is ViewModelCache.ViewModelCacheProvider) {
            throw IllegalStateException("Attached context is not a ${ViewModelCache.ViewModelCacheProvider::class.java}")
        }
        // Taken before super.onAttach, and handed to delegate only when view model support is enabled.
        _viewModelCache = (requireActivity() as ViewModelCache.ViewModelCacheProvider).viewModelCache
        if (viewModelEnabled) {
            delegate.viewModelCache = viewModelCache
        }
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a saved key, a new one is built as the class-name hash shifted left by 32, or'ed
        // with a random int masked to 32 bits; a hash of 2 and a random int of 7 give
        // 0x0000000200000007.
        cacheKey =
            if (savedInstanceState !=
                null && savedInstanceState.containsKey("mvvm-core.cache-key")
            ) {
                savedInstanceState.getLong("mvvm-core.cache-key")
            } else {
                val hash = (javaClass.name.hashCode().toLong() shl 32)
                val rand = random.nextInt().toLong() and 0xffffffff
                hash or rand
            }
        if (viewModelEnabled) {
            delegate.onCreate()
        }
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With support disabled no view is created, and subclasses cannot override this final
        // method.
        if (!viewModelEnabled) {
            return null
        }
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            layoutId,
            container,
            false
        )
        delegate.bind(binding, variableId)
        return binding.root
    }

    final override fun onDestroy() {
        // Subscriptions are disposed before super.onDestroy and before the delegate tears down.
        disposables.dispose()
        super.onDestroy()
        if (viewModelEnabled) {
            delegate.onDestroy(LifecycleOwners.isChangingConfigurations(this))
        }
    }

    final override fun onDestroyView() {
        super.onDestroyView()
        if (viewModelEnabled) {
            // viewModel is read only after delegate.bound confirms a binding; the view model's
            // bound object is then cleared once the view is gone.
            if (delegate.bound && viewModel is BaseViewModel<*>) {
                (viewModel as BaseViewModel<*>).boundObject = null
            }
        }
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreate restores this same key, so the recreated fragment reuses its cache entry.
        outState.putLong("mvvm-core.cache-key", cacheKey)
    }

    override fun onStart() {
        super.onStart()
        if (viewModelEnabled) {
            delegate.onStart()
        }
    }

    final override fun onStop() {
        super.onStop()
        if (viewModelEnabled) {
            delegate.onStop(LifecycleOwners.isChangingConfigurations(this))
        }
    }

}
