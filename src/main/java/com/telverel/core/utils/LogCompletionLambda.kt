/*
 * Reads builder.state when invoked rather than when built, and adds it to log extras via
 * LogParamsHelper.
 */
package com.telverel.core.utils

import com.telverel.core.logging.Logger

internal class LogCompletionLambda(
    private val builder: FilePicker.PickerBuilder
) : (Logger.ExtrasBuilder) -> Unit {
    override fun invoke(extras: Logger.ExtrasBuilder) {
        LogParamsHelper.addParameters(extras, builder.state)
    }
}
