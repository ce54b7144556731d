/*
 * Stores the given cancel callback in the builder's shared picker state when invoked.
 */
package com.telverel.core.utils

import com.telverel.webcontainer.CancelCallback

class CancelCallbackSetter(
    val builder: FilePicker.PickerBuilder,
    val onCancelled: CancelCallback
) : () -> Unit {
    
    override fun invoke() {
        builder.state.onCancelled = onCancelled
    }
}
