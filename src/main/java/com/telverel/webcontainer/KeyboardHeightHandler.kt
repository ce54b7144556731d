/*
 * Feeds keyboard height updates to the view model's debouncer: a changed height is stored, and a
 * dispatchHeight job is launched only when none is set, so later changes just overwrite the stored
 * height.
 */
package com.telverel.webcontainer

import kotlinx.coroutines.launch
import timber.log.Timber

class KeyboardHeightHandler(private val viewModel: WebContainerViewModel) : Function1<Int, Unit> {
    override operator fun invoke(keyboardHeight: Int) {
        Timber.d("New keyboard height: $keyboardHeight")
        val debouncer = viewModel.debouncer
        if (debouncer.height != keyboardHeight) {
            debouncer.height = keyboardHeight
            // Only one pending dispatch job at a time
            synchronized(debouncer) {
                if (debouncer.job == null) {
                    debouncer.job = debouncer.scope.launch { debouncer.dispatchHeight() }
                }
            }
        }
    }
}
