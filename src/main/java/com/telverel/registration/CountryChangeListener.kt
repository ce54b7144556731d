package com.telverel.registration

import androidx.databinding.ObservableField
import com.hbb20.CountryCodePicker

/**
 * Copies the picker's selected country code (e.g. "+45") into the bound field on each change.
 */
class CountryChangeListener(
    private val code: ObservableField<String>,
    private val picker: CountryCodePicker
) : CountryCodePicker.OnCountryChangeListener {

    override fun onCountrySelected() {
        code.set(picker.selectedCountryCodeWithPlus)
    }
}
