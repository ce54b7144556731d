package app.mvvm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import disposables.DisposableBag
import support.ViewModelStateDelegate
import utils.ComponentUtils
import java.security.SecureRandom

open class ViewModelFragment<VM : ViewModelLifecycle, B : ViewDataBinding> : Fragment(),
    ViewModelCache.ViewModelCacheProvider, ViewModelOwner {

    companion object {
        /**
         * Shared by all instances; supplies the low 32 bits of new cache keys.
         */
        val random = SecureRandom()
    }

    val disposables = DisposableBag()

    /**
     * Set by setupViewModel; lifecycle calls with viewModelEnabled true throw if it is still
     * unassigned.
     */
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
     * binding!! throws NullPointerException while the delegate holds no binding, such as before h0
     * binds one.
     */
    val binding: B
        get() {
            if (!viewModelEnabled) throw IllegalStateException("View Model Support is not enabled for $this")
            @Suppress("UNCHECKED_CAST")
            return delegate.binding!! as B
        }

    var cacheKey: Long = 0

    final override val viewModelOwner: Any get() = this

    var layoutId: Int = 0
    var variableId: Int = 0

    var viewModelEnabled = false

    /**
     * Call before f0 runs, since f0 passes the cache to delegate only when viewModelEnabled is
     * already true.
     */
    fun setupViewModel(
        layout: Int,
        provider: () -> ViewModelLifecycle
    ) {
        viewModelEnabled = true
        layoutId = layout
        // data binding variable id
        variableId = 37
        delegate = ViewModelStateDelegate(
            FragmentFactory(this, provider),
            this
        )
    }

    override fun f0(context: Context) {
        if (T() !is ViewModelCache.ViewModelCacheProvider) {
            throw IllegalStateException("Attached context is not a ${ViewModelCache.ViewModelCacheProvider::class.java}")
        }
        _viewModelCache = (T() as ViewModelCache.ViewModelCacheProvider).viewModelCache
        if (viewModelEnabled) {
            delegate.viewModelCache = viewModelCache
        }
        super.f0(context)
    }

    override fun g0(savedInstanceState: Bundle?) {
        super.g0(savedInstanceState)
        // Reusing the saved key keeps cacheKey stable across recreation; it is set before
        // delegate.onCreate() runs.
        cacheKey =
            if (savedInstanceState !=
                null && savedInstanceState.containsKey("mvvm-core.cache-key")
            ) {
                savedInstanceState.getLong("mvvm-core.cache-key")
            } else {
                // Class-name hash fills the high 32 bits; e.g. hash 0x12345678 with random -1
                // gives 0x12345678FFFFFFFF.
                val hash = (javaClass.name.hashCode().toLong()) shl 32
                // The mask stops a negative Int from sign-extending over the hash bits.
                val rand = random.nextInt().toLong() and 0xffffffff
                hash or rand
            }
        if (viewModelEnabled) {
            delegate.onCreate()
        }
    }

    final override fun h0(inflater: LayoutInflater, container: ViewGroup?): View? {
        if (!viewModelEnabled) {
            return null
        }
        // Not attached to container here; the root is returned instead.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            layoutId,
            container,
            false
        )
        delegate.bind(binding, variableId)
        return binding.root
    }

    override fun i0() {
        disposables.dispose()

        super.i0()
        if (viewModelEnabled) {
            delegate.onDestroy(ComponentUtils.isChangingConfigurations(this))
        }
    }

    final override fun k0() {
        super.k0()
        if (viewModelEnabled) {
            if (delegate.bound && viewModel is BaseViewModel<*>) {
                (viewModel as BaseViewModel<*>).boundObject = null
            }
        }
    }

    final override fun q0(outState: Bundle) {
        super.q0(outState)
        outState.putLong("mvvm-core.cache-key", cacheKey)
    }

    override fun r0() {
        super.r0()
        if (viewModelEnabled) {
            delegate.onStart()
        }
    }

    final override  fun s0() {
        super.s0()
        if (viewModelEnabled) {
            delegate.onStop(ComponentUtils.isChangingConfigurations(this))
        }
    }

}
