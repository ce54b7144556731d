/*
 * Binds the button layout so that a click on its root LinearLayout runs the view model's
 * getOnTryOther() action. Dirty bit 0x1 marks a new view model and 0x2 marks a full refresh.
 * executeBindings acts only on 0x2, where it attaches the single click listener.
 */
package com.telverel.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import com.telverel.app.R;
import com.telverel.appslist.MissingAppItem;
import com.telverel.generated.callback.ClickCallback;

public final class ClickableButtonBinding extends ButtonBinding implements ClickCallback.Callback {
  public final ClickCallback mCallback1;

  public final LinearLayout mboundView0;

  /**
   * Starts with every bit set until the constructor's invalidateAll replaces it with 2.
   */
  public long mDirtyFlags = -1L;

  public ClickableButtonBinding(DataBindingComponent bindingComponent, View root) {
    super(root, bindingComponent);
    final Object[] bindings = mapBindings(bindingComponent, root, 1, null, null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // listeners
    mCallback1 = new ClickCallback(this, 1);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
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
    // 37 is the view model's variable id; any other id is refused by returning false.
    if (37 == variableId) {
      this.viewModel = (MissingAppItem) variable;
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      notifyPropertyChanged(37);
      requestRebind();
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public final void onClick(int index) {
    MissingAppItem viewModel = this.viewModel;

    if (viewModel != null) {
      // The view model is read at click time, so a view model set later takes effect without a
      // rebind. A null view model makes the click do nothing.
      viewModel.getOnTryOther().invoke();
    }
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Only a full refresh attaches the listener; a new view model (0x1) updates no view because
    // the callback reads the field on each click.
    if ((dirtyFlags & 0x2L) != 0) {
      this.mboundView0.setOnClickListener(mCallback1);
    }
  }
}
