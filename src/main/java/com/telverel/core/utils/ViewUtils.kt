/*
 * Static view helpers callable from Java. They feed items to a RecyclerView backed by a
 * BindingAdapter, toggle a view's selected and activated states, and move focus while showing or
 * hiding the soft keyboard.
 */
package com.telverel.core.utils

import adapters.AdapterItem
import adapters.BindingAdapter
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

object ViewUtils {
    @JvmStatic
    fun submitItems(recyclerView: RecyclerView, items: List<AdapterItem>) {
        val adapter = recyclerView.adapter
        // Adapters of any other type, or a missing adapter, are left unchanged and the items are
        // dropped.
        if (adapter is BindingAdapter<*, *>) {
            adapter.submitList(items)
        }
    }

    @JvmStatic
    fun setSelectedById(textView: TextView, mySelectedId: Int) {
        // Selected only when the view's own id equals mySelectedId, so views bound to one shared
        // id behave as a single-choice group.
        textView.isSelected = textView.id == mySelectedId
    }

    @JvmStatic
    fun setActivatedState(textView: TextView, isActive: Boolean) {
        textView.isActivated = isActive
    }

    @JvmStatic
    fun setFocusAndKeyboard(editText: EditText, focused: Boolean) {
        if (focused) {
            // The keyboard is shown only if the view actually took focus.
            if (editText.requestFocus()) {
                val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
            }
        } else {
            editText.clearFocus()
            // Focus is cleared first, and the keyboard is then hidden using this view's window
            // token.
            val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }
}
