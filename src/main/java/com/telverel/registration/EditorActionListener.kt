package com.telverel.registration

import android.view.KeyEvent
import android.widget.TextView

/**
 * Runs the bound send action on any editor action of the input field and consumes the event.
 */
class EditorActionListener(private val action: (() -> Unit)?) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        action?.invoke()
        return true
    }
}
