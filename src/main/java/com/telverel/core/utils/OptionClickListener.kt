/*
 * Dismisses the dialog, then runs the option action at the tapped index of the list.
 */
package com.telverel.core.utils

import android.content.DialogInterface

class OptionClickListener(
    val options: List<FilePicker.OptionAction>
) : DialogInterface.OnClickListener{

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
        options[which].action()
    }
}
