package app.mvvm

import androidx.databinding.BaseObservable
import events.OneShotEvent

/**
 * Base view model class to control logic and lifecycle on
 * a [ViewDataBinding] using the MVVM architecture.
 */
open class BaseViewModel<C> : BaseObservable(), ViewModelLifecycle {

    var boundObject: C? = null
        internal set

    var activeEvent = OneShotEvent()
        private set

    val destroyEvent = OneShotEvent()

    /**
     * Starts DEACTIVATED; activate and deactivate only toggle ACTIVE and DEACTIVATED, and every
     * method throws once DESTROYED.
     */
    final override var state: Int =
        ViewModelLifecycle.DEACTIVATED
        private set

    override fun activate() {
        if (state != ViewModelLifecycle.DEACTIVATED) {
            throw IllegalStateException("View model was already active: $this")
        }
        state = ViewModelLifecycle.ACTIVE
        // A fresh event per activation, so deactivate fires only the one for the period just
        // ending.
        activeEvent = OneShotEvent()
    }

    override fun deactivate() {
        if (state != ViewModelLifecycle.ACTIVE) {
            throw IllegalStateException("View model was not active: $this")
        }
        state = ViewModelLifecycle.DEACTIVATED
        val event = activeEvent
        // Fire only once; the flag is checked again under the event's lock.
        if (!event.fired) {
            synchronized(event) {
                if (!event.fired) {
                    event.fired = true
                }
            }
        }
    }

    override fun destroy() {
        if (state == ViewModelLifecycle.DESTROYED) {
            throw IllegalStateException("View model was destroyed: $this")
        }
        // Allowed from ACTIVE too; activeEvent is then left unfired.
        state = ViewModelLifecycle.DESTROYED
        // Drops the bound reference so a destroyed model holds no bound object.
        boundObject = null
        val event = destroyEvent
        // Fire only once; the flag is checked again under the event's lock.
        if (!event.fired) {
            synchronized(event) {
                if (!event.fired) {
                    event.fired = true
                }
            }
        }
    }

}
