package com.telverel.core.ui

import app.mvvm.BaseViewModel
import com.telverel.core.di.AppContainer
import com.telverel.core.di.CounterHolder
import com.telverel.core.logging.Logger
import injection.ModuleAware
import kotlin.coroutines.CoroutineContext
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Base of the app's view models: a coroutine scope on the main thread that ends when the view
 * model is destroyed, bindable properties that notify their data-binding field ids, and the
 * window insets the screens pad themselves with.
 */
abstract class TelverelViewModel<V> : BaseViewModel<V>(), CoroutineScope, ModuleAware<AppContainer>,
    Logger.LogProvider {

    /** Callbacks that every bound view answers. */
    interface TelverelViewCallbacks

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /** The bound view, or null while none is bound. */
    val view: V? get() = boundObject

    /** Process-wide window insets: counterOne top, counterTwo bottom, counterThree keyboard. */
    val counterHolder: CounterHolder get() = CounterHolder

    var topInset: Int by bindable(0, TOP_INSET)
        @JvmName("assignTopInset") private set
    var bottomInset: Int by bindable(0, BOTTOM_INSET)
        @JvmName("assignBottomInset") private set

    fun setTopInset(value: Int) {
        topInset = value
    }

    fun setBottomInset(value: Int) {
        bottomInset = value
    }

    /** Runs [block] in this scope and hands its result to [callback] on the main thread. */
    fun <T> doAsync(block: suspend () -> T, callback: (T) -> Unit): Job = launch {
        callback(block())
    }

    /** Like [doAsync], for an API call and its result. */
    fun <T> launchCall(block: suspend () -> T, callback: (T) -> Unit): Job = doAsync(block, callback)

    /**
     * A property that notifies each of [fieldIds] when it is given a different value, so bound
     * layouts refresh.
     */
    protected fun <T> bindable(initial: T, vararg fieldIds: Int): ReadWriteProperty<Any?, T> =
        object : ReadWriteProperty<Any?, T> {
            private var value = initial

            override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
                if (this.value == value) return
                this.value = value
                fieldIds.forEach { notifyPropertyChanged(it) }
            }
        }

    override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
        builder.domain = javaClass.simpleName.removeSuffix("ViewModel")
    }

    override fun destroy() {
        super.destroy()
        cancel()
    }

    companion object {
        /** Data-binding field ids of the inset properties. */
        const val BOTTOM_INSET = 5
        const val TOP_INSET = 32
    }
}

/** A callback that ignores the result. */
object NoOpCallback : (Any?) -> Unit {
    override fun invoke(result: Any?) {}
}
