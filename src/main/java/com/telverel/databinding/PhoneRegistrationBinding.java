package com.telverel.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

import com.telverel.registration.RegistrationViewModel;
import com.hbb20.CountryCodePicker;

/**
 * Views for phone or e-mail sign-up: the two type toggles, the help desk link, the send button,
 * a country picker, the phone and e-mail inputs, and the registration view model.
 */
public abstract class PhoneRegistrationBinding extends ViewDataBinding {
  public final TextView btnEmail;

  public final TextView linkText;

  public final TextView btnPhone;

  public final TextView sendButton;

  public final CountryCodePicker countryPicker;

  public final AppCompatEditText phoneInput;

  public final AppCompatEditText textInput;

  public final TextView errorText;

  public RegistrationViewModel viewModel;

  public PhoneRegistrationBinding(Object _bindingComponent, View _root,
      TextView btnEmail, TextView linkText, TextView btnPhone, TextView sendButton,
      CountryCodePicker countryPicker, AppCompatEditText phoneInput, AppCompatEditText textInput,
      TextView errorText) {
    // 2 is the number of observable slots, indices 0 and 1, available to updateRegistration in the
    // concrete binding.
    super(_bindingComponent, _root, 2);
    this.btnEmail = btnEmail;
    this.linkText = linkText;
    this.btnPhone = btnPhone;
    this.sendButton = sendButton;
    this.countryPicker = countryPicker;
    this.phoneInput = phoneInput;
    this.textInput = textInput;
    this.errorText = errorText;
  }
}
