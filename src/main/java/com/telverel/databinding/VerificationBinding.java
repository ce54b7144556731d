package com.telverel.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import com.telverel.verification.VerificationViewModel;

/**
 * Views for code verification, including two Group widgets that show or hide their member views
 * together, plus the verification view model.
 */
public abstract class VerificationBinding extends ViewDataBinding {
  public final TextView titleText;

  public final TextView subtitleText;

  public final Group codeGroup;

  public final Group resendGroup;

  public final TextView timerText;

  public final TextView resendText;

  public final TextView changeText;

  public final TextView infoText;

  public final TextView hintText;

  public final TextView errorText;

  public final EditText codeInput;

  public final View divider;

  public VerificationViewModel viewModel;

  public VerificationBinding(Object _bindingComponent, View _root,
      TextView titleText, TextView subtitleText, Group codeGroup, Group resendGroup,
      TextView timerText, TextView resendText, TextView changeText, TextView infoText,
      TextView hintText, TextView errorText, EditText codeInput, View divider) {
    // One observable slot, index 0, for registrations made by the concrete binding.
    super(1, _root, _bindingComponent);
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.codeGroup = codeGroup;
    this.resendGroup = resendGroup;
    this.timerText = timerText;
    this.resendText = resendText;
    this.changeText = changeText;
    this.infoText = infoText;
    this.hintText = hintText;
    this.errorText = errorText;
    this.codeInput = codeInput;
    this.divider = divider;
  }
}
