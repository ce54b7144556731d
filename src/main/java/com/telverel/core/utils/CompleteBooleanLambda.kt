/*
 * Passes its stored boolean capture result to the picker state's completeWithCapture.
 */
package com.telverel.core.utils

internal class CompleteBooleanLambda(
    private val value: Boolean
) : (FilePicker.PickerState) -> Unit {
    override fun invoke(state: FilePicker.PickerState) {
        state.completeWithCapture(value)
    }
}
