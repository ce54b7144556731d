/*
 * Abstract binding base that declares a nullable Boolean visible variable, an abstract setVisible
 * to change it, and no observable field slots.
 */
package com.telverel.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class VisibilityBinding extends ViewDataBinding {
  public Boolean visible;

  public VisibilityBinding(View _root, Object _bindingComponent) {
    super(_bindingComponent, _root, 0);
  }

  public abstract void setVisible(Boolean visible);
}
