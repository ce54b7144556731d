/*
 * Connects a view model delegate to lifecycle callbacks. Create and start pass straight through to
 * the base delegate. Before stop and destroy reach the base handlers, the delegate checks whether
 * the observed owner is going through a configuration change and passes that result along. The
 * owner arrives as the callback argument, which lets the check branch on its concrete type. The
 * base is built with a null cache and tag, so the cache has to be supplied afterwards.
 */
package io.brivafen.mvvm.delegates

import android.app.Activity
import android.app.DialogFragment as PlatformDialogFragment
import android.app.Fragment as PlatformFragment
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.component.ComponentUtils
import app.lifecycle.LifecycleOwners
import app.mvvm.ViewModelCache
import app.mvvm.ViewModelLifecycle
import app.mvvm.delegate.ViewModelDelegate

class ViewModelLifecycleDelegate<VM : ViewModelLifecycle, B : ViewDataBinding> protected constructor() :
	ViewModelDelegate<VM, B>(viewModelCache = null, viewModelTag = null), LifecycleObserver {

	/**
	 * Reading this before it is assigned throws UninitializedPropertyAccessException.
	 */
	override lateinit var viewModelCache: ViewModelCache

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	fun onDestroy(lifecycleOwner: LifecycleOwner) {
		super.handleDestroy(configurationChange = isConfigurationChange(lifecycleOwner = lifecycleOwner))
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	fun onStop(lifecycleOwner: LifecycleOwner) {
		super.handleStop(configurationChange = isConfigurationChange(lifecycleOwner = lifecycleOwner))
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	override fun onCreate() {
		super.onCreate()
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	override fun onStart() {
		super.onStart()
	}

	companion object {
		/** Whether the owner is going through a configuration change. */
		@JvmStatic
		fun isConfigurationChange(lifecycleOwner: LifecycleOwner): Boolean {
			// The branches are tried in order, so FragmentActivity has to come before its
			// superclass Activity. Any unrecognized owner counts as no configuration change.
			return when {
				lifecycleOwner is Fragment -> ComponentUtils.isChangingConfigurations(lifecycleOwner)
				// Platform fragments ask their host activity, and a fragment with no activity
				// yields false.
				lifecycleOwner is PlatformFragment -> lifecycleOwner.activity?.isChangingConfigurations ?: false
				lifecycleOwner is FragmentActivity -> LifecycleOwners.isChangingConfigurations(lifecycleOwner)
				lifecycleOwner is PlatformDialogFragment -> lifecycleOwner.activity?.isChangingConfigurations ?: false
				lifecycleOwner is Activity -> lifecycleOwner.isChangingConfigurations
				else -> false
			}
		}
	}
}
