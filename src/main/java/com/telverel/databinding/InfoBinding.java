/*
 * Abstract binding base holding an InfoUiState view model, with one observable field slot.
 */
package com.telverel.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.telverel.info.InfoUiState;

public abstract class InfoBinding extends ViewDataBinding {
  public InfoUiState viewModel;

  public InfoBinding(View _root, Object _bindingComponent) {
    super(_bindingComponent, _root, 1);
  }
}
