package com.telverel.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.telverel.help.HelpViewModel;

/**
 * Binding of help_screen, with one observable slot for the view model.
 */
public abstract class HelpScreenBinding extends ViewDataBinding {
  public HelpViewModel viewModel;

  public HelpScreenBinding(Object _bindingComponent, View _root) {
    super(_bindingComponent, _root, 1);
  }
}
