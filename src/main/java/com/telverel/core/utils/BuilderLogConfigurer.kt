/*
 * Adds the chooser parameters from the builder's shared picker state to log extras whenever it is
 * invoked.
 */
package com.telverel.core.utils

import com.telverel.core.logging.Logger

class BuilderLogConfigurer(val builder: FilePicker.PickerBuilder) : (Logger.ExtrasBuilder) -> Unit {

    override fun invoke(extras: Logger.ExtrasBuilder) {
        LogParamsHelper.addParameters(extras, builder.state)
    }

}
