package com.telverel.registration

import android.text.InputType
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.databinding.BindingAdapter
import androidx.databinding.ObservableField
import com.telverel.core.data.model.VerificationType
import com.hbb20.CountryCodePicker

/**
 * Utilities for registration layout binding
 */
object RegistrationBindings {

    @BindingAdapter("inputVerification")
    @JvmStatic
    fun setInputTypeForVerification(textView: AppCompatEditText, type: VerificationType?) {
        // Both branches clear any input filters, so none carry over when the type switches.
        when (type) {
            VerificationType.PHONE -> {
                textView.inputType = InputType.TYPE_CLASS_PHONE
                textView.filters = arrayOf()
            }
            VerificationType.EMAIL -> {
                textView.filters = arrayOf()
                textView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            null -> {}
        }
    }


    @BindingAdapter("onEditorAction")
    @JvmStatic
    fun bindEditorAction(editText: AppCompatEditText, actionId: (() -> Unit)?) {
        // Editor actions on the field are forwarded to the given view model action.
        editText.setOnEditorActionListener(EditorActionListener(actionId))
    }



    @BindingAdapter("countryPickerEditText")
    @JvmStatic
    fun bindCountryCodePicker(code: ObservableField<String>, picker: CountryCodePicker) {
        // The field is seeded with the current code right away, so it holds a value before any
        // country change. An equal code is not set again: set() notifies for every new String,
        // and each notification runs this adapter again.
        if (code.get() != picker.selectedCountryCodeWithPlus) {
            code.set(picker.selectedCountryCodeWithPlus)
        }
        // Later country changes keep the field in sync through this listener.
        picker.setOnCountryChangeListener(CountryChangeListener(code, picker))
    }

    @JvmStatic
    fun setVisibleOrGone(view: View, visible: Boolean) {
        // GONE also removes the view from layout, unlike INVISIBLE.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
