/*
 * Binds one app row: the item variable (id 37) fills three texts from the item's app, and a row
 * click reaches onClick through a ClickCallback, which then calls the item's selection callback.
 * setVariable marks bit 0x1 dirty and requests a rebind. executeBindings takes and clears the
 * flags under the lock, then updates only the parts those flags cover. The click listener is
 * attached only on a full refresh, which the constructor sets up for the first bind.
 */
package com.telverel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.telverel.app.R;
import com.telverel.appslist.AppItem;
import com.telverel.core.data.model.TelverelApp;
import com.telverel.generated.callback.ClickCallback;

/**
 * Binding of telverel_app_item: one app row. A click on the row selects its app.
 */
public final class AppItemBinding extends AppListItemBinding implements ClickCallback.Callback {
  /**
   * Slot 1, the icon, is found by id; slot 0 is the root and slots 2 to 4 are the bound texts.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.image_app_icon, 1);
  }

  public final View mboundView0;

  public final ClickCallback mCallback1;

  /**
   * 0x1 is a new item and 0x2 the full refresh that invalidateAll sets.
   */
  public long mDirtyFlags = -1L;

  public AppItemBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private AppItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, (AppCompatImageView) bindings[1], (TextView) bindings[2],
        (TextView) bindings[3], (TextView) bindings[4]);
    this.mboundView0 = (View) bindings[0];
    this.mboundView0.setTag(null);
    this.title.setTag(null);
    this.subtitle.setTag(null);
    this.detail.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // Source id 1 is what onClick receives; onClick ignores it, since the row has one clickable
    // expression.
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
      return mDirtyFlags != 0;
    }
  }

  @Override
  public final boolean setVariable(int variableId, Object variable) {
    if (37 == variableId) {
      this.item = (AppItem) variable;
      synchronized(this) {
        // Sets only bit 0x1, so the texts rebind while the listener attached on the full refresh
        // stays.
        mDirtyFlags |= 0x1L;
      }
      notifyPropertyChanged(37);
      requestRebind();
      return true;
    }
    return false;
  }

  @Override
  protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // setVariable registers no observer on the item, so changes inside it never rebind the row;
    // only a new item does.
    return false;
  }

  @Override
  public final void onClick(int sourceId) {
    // The item is read at click time, so a row without an item ignores the click.
    AppItem item = this.item;
    if (item != null) {
      // The row's app is passed, the same one executeBindings reads the texts from.
      item.getOnSelected().invoke(item.getItem());
    }
  }

  @Override
  protected final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    AppItem item = this.item;
    String name = null;
    String contactTitle = null;
    String department = null;
    // Mask 0x3 covers a new item or a full refresh. With a null item the texts are set to null,
    // which clears a reused row. For example, flags 0x2 with no item attach the listener and blank
    // all three texts.
    if ((dirtyFlags & 0x3L) != 0 && item != null) {
      TelverelApp app = item.getItem();
      name = app.getClientName();
      contactTitle = app.getContactTitle();
      department = app.getContactDepartment();
    }
    if ((dirtyFlags & 0x2L) != 0) {
      this.mboundView0.setOnClickListener(mCallback1);
    }
    if ((dirtyFlags & 0x3L) != 0) {
      TextViewBindingAdapter.setText(this.title, name);
      TextViewBindingAdapter.setText(this.subtitle, contactTitle);
      TextViewBindingAdapter.setText(this.detail, department);
    }
  }
}
