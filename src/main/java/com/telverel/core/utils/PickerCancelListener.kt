/*
 * Calls the stored cancel callback when the dialog is cancelled, for example by a back press.
 */
package com.telverel.core.utils

import android.content.DialogInterface

class PickerCancelListener(
    val builder: FilePicker.PickerBuilder
) : DialogInterface.OnCancelListener{

    override fun onCancel(dialog: DialogInterface?) {
        builder.state.onCancelled?.invoke()
    }
}
