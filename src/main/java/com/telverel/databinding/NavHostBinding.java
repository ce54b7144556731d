/*
 * Maps the root ConstraintLayout and the nav host fragment view without binding any data to them.
 * setVariable accepts the view model id only as a type check. executeBindings just clears the
 * dirty flags, so a rebind never changes a view.
 */
package com.telverel.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.telverel.MainViewModel;
import com.telverel.app.R;

public final class NavHostBinding extends NavHostBaseBinding {
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Maps the nav host fragment view to index 1 of the two-entry bindings array; index 0 is the
    // root.
    sViewsWithIds.put(R.id.nav_host_fragment, 1);
  }

  public long mDirtyFlags = -1L;

  public NavHostBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    final Object[] bindings = mapBindings(bindingComponent, root, 2, null, sViewsWithIds);
    ((ConstraintLayout) bindings[0]).setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 is the full-refresh flag; only hasPendingBindings reads it.
        mDirtyFlags = 2;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
        return false;
    }
  }

  @Override
  public final boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // Accepts id 37 without storing the value or registering it for observation. A value of any
    // other non-null type throws ClassCastException.
    if (37 == variableId) {
      // the layout reads nothing from the view model, only its type is checked
      MainViewModel viewModel = (MainViewModel) variable;
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeViewModel((MainViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(MainViewModel ViewModel, int fieldId) {
      switch (fieldId) {
          case 0: {
                  synchronized(this) {
                          // Property 0 sets bit 0x1, which makes hasPendingBindings true until the
                          // next executeBindings.
                          mDirtyFlags |= 0x1L;
                  }
              return true;
          }
      }
      return false;
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
