/*
 * Reads builder.state at invocation time and adds it to log extras through LogParamsHelper.
 */
package com.telverel.core.utils

import com.telverel.core.logging.Logger

internal class LogPickerLambda(
    private val builder: FilePicker.PickerBuilder
) : (Logger.ExtrasBuilder) -> Unit {
    override fun invoke(extras: Logger.ExtrasBuilder) {
        LogParamsHelper.addParameters(extras, builder.state)
    }
}
