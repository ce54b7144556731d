/*
 * Shows the root FrameLayout when the nullable Boolean visible is true and hides it with GONE when
 * it is false or null. Assigning the value through setVisible, or setVariable with id 21, sets
 * dirty bit 0x1, and invalidateAll sets 0x2. executeBindings takes the flags and reapplies
 * visibility only when one of those two bits is present.
 */
package com.telverel.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;

import com.telverel.app.R;

public final class VisibleFrameBinding extends VisibilityBinding {
  public final FrameLayout mboundView0;

  /**
   * -1 marks everything dirty until invalidateAll in the constructor sets it to 2.
   */
  public long mDirtyFlags = -1L;

  public VisibleFrameBinding(DataBindingComponent bindingComponent, View root) {
    super(root, bindingComponent);
    final Object[] bindings = mapBindings(bindingComponent, root, 1, null, null);
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    root.setTag(R.id.dataBinding, this);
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
    if (21 == variableId) {
      // The cast happens before setVisible, so a value that is not a Boolean throws
      // ClassCastException.
      setVisible((java.lang.Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public final void setVisible(Boolean Visible) {
    this.visible = Visible;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(21);
    requestRebind();
  }

  @Override
  protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
        java.lang.Boolean visible = this.visible;
        // visible ? VISIBLE : GONE
        int viewVisibleViewGONEViewVISIBLE = 0;
        // A new value (0x1) or a full refresh (0x2) means the visibility has to be recomputed.
        long visibleDirtyFlags = dirtyFlags & 0x3L;

        if (visibleDirtyFlags != 0) {
            boolean visibleBoolean;
            if (visible == null) {
                // null is treated as false, which hides the frame.
                visibleBoolean = false;
            } else {
                visibleBoolean = visible;
            }
            if (visibleDirtyFlags != 0) {
                dirtyFlags |= visibleBoolean ? 0x8L : 0x4L;
            }
            if (!visibleBoolean) {
                // View.VISIBLE is 0, so the default already covers true. For example, FALSE with
                // bit 0x1 sets GONE, and TRUE with bit 0x2 keeps 0 and shows the frame.
                viewVisibleViewGONEViewVISIBLE = android.view.View.GONE;
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // The same 0x3 mask guards the write, so a pass without either bit leaves the
            // visibility alone.
            this.mboundView0.setVisibility(viewVisibleViewGONEViewVISIBLE);
        }
  }
}
