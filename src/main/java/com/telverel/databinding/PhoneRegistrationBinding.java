package com.telverel.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

import com.telverel.registration.RegistrationViewModel;
import com.hbb20.CountryCodePicker;

/**
 * Views for phone sign-up: texts, a country picker, phone and code inputs, and the registration
 * view model.
 */
public abstract class PhoneRegistrationBinding extends ViewDataBinding {
  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView descriptionText;

  public final TextView submitText;

  public final CountryCodePicker countryPicker;

  public final AppCompatEditText phoneInput;

  public final AppCompatEditText codeInput;

  public final TextView errorText;

  public RegistrationViewModel viewModel;

  public PhoneRegistrationBinding(Object _bindingComponent, View _root,
      TextView titleText, TextView subtitleText, TextView descriptionText, TextView submitText,
      CountryCodePicker countryPicker, AppCompatEditText phoneInput, AppCompatEditText codeInput,
      TextView errorText) {
    // 2 is the number of observable slots, indices 0 and 1, available to updateRegistration in the
    // concrete binding.
    super(2, _root, _bindingComponent);
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.descriptionText = descriptionText;
    this.submitText = submitText;
    this.countryPicker = countryPicker;
    this.phoneInput = phoneInput;
    this.codeInput = codeInput;
    this.errorText = errorText;
  }
}
