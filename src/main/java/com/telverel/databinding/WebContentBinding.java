/*
 * Binds the info screen's state (variable id 37) to its web view. setVariable, and a change of all
 * the observed state's properties, both set bit 0x1; invalidateAll sets 0x2. executeBindings takes
 * and clears the flags under the lock, then loads the state's URL or, when the URL is empty, its
 * HTML contents.
 */
package com.telverel.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;

import com.telverel.app.R;
import com.telverel.info.InfoUiState;

/**
 * Binding of info_screen: its web view shows the state's URL, or its HTML contents when the URL
 * is empty.
 */
public final class WebContentBinding extends InfoBinding {
  public final View mboundView0;

  public final WebView mboundView1;

  /**
   * 0x1 is a new state or all its properties, 0x2 the full refresh.
   */
  public long mDirtyFlags = -1L;

  public WebContentBinding(DataBindingComponent bindingComponent, View root) {
    // Two slots, the root and the web view; no views are found by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
  }

  private WebContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(root, bindingComponent);
    this.mboundView0 = (View) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (WebView) bindings[1];
    this.mboundView1.setTag(null);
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
      return mDirtyFlags != 0;
    }
  }

  @Override
  public final boolean setVariable(int variableId, Object variable) {
    if (37 == variableId) {
      InfoUiState viewModel = (InfoUiState) variable;
      // Observing the state lets its property changes reach onFieldChange as local field 0.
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
    // Field id 0 means all properties changed; a change to any single property is ignored.
    if (localFieldId == 0 && fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    InfoUiState viewModel = this.viewModel;
    // With a null state the web view is left untouched and keeps what it last showed.
    if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
      if (!viewModel.getUrl().isEmpty()) {
        // Every rebind reloads, even when the URL and contents are unchanged.
        this.mboundView1.loadUrl(viewModel.getUrl());
      } else {
        this.mboundView1.loadDataWithBaseURL(null, viewModel.getContents(), "text/html", "utf-8",
            null);
      }
    }
  }
}
