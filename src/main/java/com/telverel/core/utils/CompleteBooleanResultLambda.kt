/*
 * Hands a picker state its stored boolean through completeWithCapture when invoked.
 */
package com.telverel.core.utils

internal class CompleteBooleanResultLambda(
    private val value: Boolean
) : (FilePicker.PickerState) -> Unit {
    override fun invoke(state: FilePicker.PickerState) {
        state.completeWithCapture(value)
    }
}
