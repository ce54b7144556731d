/*
 * Abstract binding base that stores the views passed to its constructor in final fields, next to a
 * VerificationViewModel field, and declares one observable field slot.
 */
package com.telverel.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import com.telverel.verification.VerificationViewModel;

public abstract class VerificationBinding extends ViewDataBinding {
  public final TextView titleTextView;

  public final TextView txtViewInformation;

  /**
   * ConstraintLayout Group views show or hide all of their referenced views together.
   */
  public final Group codeGroup;

  public final Group resendGroup;

  public final TextView textDigit1;

  public final TextView textDigit2;

  public final TextView textDigit3;

  public final TextView textDigit4;

  public final TextView txtViewTimer;

  public final TextView textDescription;

  public final EditText codeTextView;

  public final View divider;

  /**
   * Not set by the constructor, so it stays null until assigned.
   */
  public VerificationViewModel viewModel;

  public VerificationBinding(Object _bindingComponent, View _root,
      TextView titleTextView, TextView txtViewInformation, Group codeGroup, Group resendGroup,
      TextView textDigit1, TextView textDigit2, TextView textDigit3, TextView textDigit4,
      TextView txtViewTimer, TextView textDescription, EditText codeTextView, View divider) {
    // Passes 1 as the local field count, so subclasses can register one observable at slot 0.
    super(_bindingComponent, _root, 1);
    this.titleTextView = titleTextView;
    this.txtViewInformation = txtViewInformation;
    this.codeGroup = codeGroup;
    this.resendGroup = resendGroup;
    this.textDigit1 = textDigit1;
    this.textDigit2 = textDigit2;
    this.textDigit3 = textDigit3;
    this.textDigit4 = textDigit4;
    this.txtViewTimer = txtViewTimer;
    this.textDescription = textDescription;
    this.codeTextView = codeTextView;
    this.divider = divider;
  }
}
