package com.telverel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AdapterItem;
import com.telverel.app.R;
import com.telverel.appslist.AppsListAdapter;
import com.telverel.appslist.AppsListViewModel;
import com.telverel.core.utils.ViewUtils;

import java.util.List;

/**
 * Binding of apps_list_screen: the root is padded by the window insets and the list shows the
 * view model's rows.
 */
public final class AppDetailsListBinding extends RecyclerListBinding {
  /**
   * Slot 2, the header text, is found by id; slot 0 is the root and slot 1 the list.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.text_apps_header, 2);
  }

  public final View mboundView0;

  /**
   * 0x1 is a new view model or all its properties, 0x2 field 32 (top inset), 0x4 field 5 (bottom
   * inset), 0x8 field 4 (the rows) and 0x10 the full refresh.
   */
  public long mDirtyFlags = -1L;

  public AppDetailsListBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private AppDetailsListBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, (RecyclerView) bindings[1], (TextView) bindings[2]);
    this.mboundView0 = (View) bindings[0];
    this.mboundView0.setTag(null);
    this.recyclerView.setTag(null);
    // The rows are submitted to this adapter; it inflates an app row or the missing-app row.
    this.recyclerView.setAdapter(new AppsListAdapter());
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x10L;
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
      AppsListViewModel viewModel = (AppsListViewModel) variable;
      updateRegistration(0, viewModel);
      this.viewModel = viewModel;
      synchronized(this) {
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
    if (localFieldId != 0) {
      return false;
    }
    long flag;
    switch (fieldId) {
      case 0: flag = 0x1L; break;
      case 32: flag = 0x2L; break;
      case 5: flag = 0x4L; break;
      case 4: flag = 0x8L; break;
      default: return false;
    }
    synchronized(this) {
      mDirtyFlags |= flag;
    }
    return true;
  }

  @Override
  protected final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    AppsListViewModel viewModel = this.viewModel;
    int topInset = 0;
    int bottomInset = 0;
    List<AdapterItem> items = null;
    if (viewModel != null) {
      topInset = viewModel.getTopInset();
      bottomInset = viewModel.getBottomInset();
      items = viewModel.getTelverelAppItems();
    }
    if ((dirtyFlags & 0x13L) != 0) {
      ViewBindingAdapter.setPaddingTop(this.mboundView0, topInset);
    }
    if ((dirtyFlags & 0x15L) != 0) {
      ViewBindingAdapter.setPaddingBottom(this.mboundView0, bottomInset);
    }
    if ((dirtyFlags & 0x19L) != 0 && items != null) {
      ViewUtils.submitItems(this.recyclerView, items);
    }
  }
}
