/*
 * Abstract base for the profile error layouts: three text views and an ErrorViewModel, with one
 * observable slot that both subclasses use at index 0 for the view model.
 */
package com.telverel.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.telverel.core.ui.ErrorViewModel;

public abstract class ProfileBaseBinding extends ViewDataBinding {
  public final TextView primaryText;

  public final TextView secondaryText;

  public final TextView tertiaryText;

  public ErrorViewModel viewModel;

  public ProfileBaseBinding(Object _bindingComponent, View _root,
      TextView primaryText, TextView secondaryText, TextView tertiaryText) {
    super(_bindingComponent, _root, 1);
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.tertiaryText = tertiaryText;
  }
}
