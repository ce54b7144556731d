/*
 * Abstract base for the nav host layout binding, with one observable field slot.
 */
package com.telverel.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class NavHostBaseBinding extends ViewDataBinding {
  public NavHostBaseBinding(Object _bindingComponent, View _root) {
    super(_bindingComponent, _root, 1);
  }
}
