/*
 * Abstract binding base holding a MissingAppItem view model for a button layout, with no
 * observable field slots.
 */
package com.telverel.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.telverel.appslist.MissingAppItem;

public abstract class ButtonBinding extends ViewDataBinding {
  public static final int DEFAULT_FLAGS = 0;

  public MissingAppItem viewModel;

  public ButtonBinding(View _root, Object _bindingComponent) {
    super(_bindingComponent, _root, 0);
  }
}
