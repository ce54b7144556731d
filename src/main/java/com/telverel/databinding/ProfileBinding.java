/*
 * Binds an ErrorViewModel to an error screen. Two text views act as buttons, the third shows the
 * message, and the root's top and bottom padding follow the view model's insets. setVariable and
 * property changes set bits in mDirtyFlags: 0x1 for a new view model or property 0, 0x2 for
 * property 32, 0x4 for property 5 and 0x8 for a full refresh. executeBindings clears those bits
 * and updates only the views they map to. Clicks arrive by ClickCallback id and go to the view
 * model's bound object, which either navigates up or performs a sign out.
 */
package com.telverel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.telverel.app.R;
import com.telverel.core.ui.ErrorViewModel;
import com.telverel.core.ui.SignOutAction;
import com.telverel.generated.callback.ClickCallback;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import layout.FooterBinding;
import timber.log.Timber;

public final class ProfileBinding extends ProfileBaseBinding implements ClickCallback.Callback {
  /**
   * Views that have ids but no bindings, mapped to their index in the bindings array. Indices 0 to
   * 3 hold the root, tertiaryText, secondaryText and primaryText.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.telverel_footer, 4);
    sViewsWithIds.put(R.id.image_error_icon, 5);
    sViewsWithIds.put(R.id.text_error_header, 6);
  }

  public final ConstraintLayout mboundView0;

  public final ClickCallback mCallback5;

  public final ClickCallback mCallback4;

  /**
   * Starts with every bit set; the constructor's invalidateAll replaces it with 8.
   */
  public long mDirtyFlags = -1L;

  public ProfileBinding(DataBindingComponent bindingComponent, View root) {
    // Maps all 7 views in the argument, because the super call needs the three text views before
    // any field can be assigned.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private ProfileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, (TextView) bindings[3], (TextView) bindings[2],
        (TextView) bindings[1]);
    // included footer layout
    if (bindings[4] != null) {
      // Binds the included footer view without keeping the result; a missing footer view is
      // skipped.
      FooterBinding.bind((View) bindings[4]);
    }
    this.primaryText.setTag(null);
    this.secondaryText.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tertiaryText.setTag(null);
    // Stores this binding on the root under R.id.dataBinding, where the library looks up a view's
    // binding.
    root.setTag(R.id.dataBinding, this);
    // listeners
    mCallback5 = new ClickCallback(this, 2);
    mCallback4 = new ClickCallback(this, 1);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Only bit 0x8 is set, but every mask in executeBindings (0xf, 0xd, 0x9, 0xb, 0x8)
        // includes it, so every view refreshes.
        mDirtyFlags = 8;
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
    boolean variableSet = false;
    if (37 == variableId) {
      // A value of the wrong type throws ClassCastException here, before any state changes.
      ErrorViewModel ViewModel = (ErrorViewModel) variable;
      // Moves observation to the new view model, so its property changes reach onFieldChange
      // through slot 0.
      updateRegistration(0, ViewModel);
      this.viewModel = ViewModel;
      synchronized(this) {
        // Bit 0x1 is part of masks 0x9, 0xb and 0xd, so a new view model refreshes the message,
        // the button visibility and both paddings.
        mDirtyFlags |= 0x1L;
      }
      notifyPropertyChanged(37);
      requestRebind();
      variableSet = true;
    }
    return variableSet;
  }

  // Marks the bindings that depend on a changed view model property as dirty.
  @Override
  protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the only registered slot; any other slot id returns false.
    switch (localFieldId) {
        case 0 :
            return onChangeViewModel((ErrorViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(ErrorViewModel ViewModel, int fieldId) {
      switch (fieldId) {
          // Property 0 is handled like a new view model and refreshes every view-model-driven
          // value.
          case 0: {
                  synchronized(this) {
                          mDirtyFlags |= 0x1L;
                  }
              return true;
          }
          // Property 32 reaches only the top padding, through mask 0xb.
          case 32: {
                  synchronized(this) {
                          mDirtyFlags |= 0x2L;
                  }
              return true;
          }
          // Property 5 reaches only the bottom padding, through mask 0xd.
          case 5: {
                  synchronized(this) {
                          mDirtyFlags |= 0x4L;
                  }
              return true;
          }
          default:
              return false;
      }
  }

    @Override
    public final void onClick(int callbackArg_0) {
          // The callback id picks the action. Both actions read the current view model and do
          // nothing when it or its bound object is null.
          switch(callbackArg_0) {
            case 1: {
              ErrorViewModel viewModel = this.viewModel;

              if (viewModel != null) {
                  ErrorViewModel.ErrorViewCallbacks viewModelBoundObject =
                      (ErrorViewModel.ErrorViewCallbacks) viewModel.getBoundObject();
                  if (viewModelBoundObject != null) {
                      viewModelBoundObject.navigateUp();
                  }
              }
              break;
            }
            case 2: {
              ErrorViewModel viewModel = this.viewModel;

              if (viewModel != null) {
                  Timber.d("Requesting sign out");
                  ErrorViewModel.ErrorViewCallbacks viewModelBoundObject =
                      (ErrorViewModel.ErrorViewCallbacks) viewModel.getBoundObject();
                  if (viewModelBoundObject != null) {
                      // The sign-out action is built around the view model that was current at
                      // click time.
                      viewModelBoundObject.perform(new SignOutAction(viewModel));
                  }
              }
              break;
            }
          }
    }
  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reads and clears the flags together under the lock, so a change made during this pass sets
      // new bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
        com.telverel.core.ui.ErrorViewModel viewModel = this.viewModel;
        // viewModel.getTopInset()
        int viewModelTopInset = 0;
        // viewModel.getBottomInset()
        int viewModelBottomInset = 0;
        // visibility of both buttons
        int viewButtonsVisible = 0;
        // viewModel.message
        java.lang.String viewModelMessage = null;

        // 0xf matches any dirty bit. With a null view model every value keeps its default:
        // insets 0, both buttons VISIBLE and no message.
        if ((dirtyFlags & 0xfL) != 0) {
                // 0xd is a full refresh, field 5 or a new view model. For example, a field 5
                // change alone sets 0x4 and reloads only the bottom inset.
                if ((dirtyFlags & 0xdL) != 0 && viewModel != null) {
                    viewModelBottomInset = viewModel.getBottomInset();
                }
                if ((dirtyFlags & 0x9L) != 0 && viewModel != null) {
                    // true gives VISIBLE and false gives GONE, and both button views share the
                    // value.
                    viewButtonsVisible = ((viewModel.showButtons) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    viewModelMessage = viewModel.message;
                }
                // 0xb adds field 32, so a change to field 32 alone (0x2) re-reads just the top
                // inset.
                if ((dirtyFlags & 0xbL) != 0 && viewModel != null) {
                    viewModelTopInset = viewModel.getTopInset();
                }
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // primaryText gets callback id 2 (sign out) and secondaryText gets id 1 (navigate up).
            // This happens only on a full refresh.
            this.primaryText.setOnClickListener(mCallback5);
            this.secondaryText.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.primaryText.setVisibility(viewButtonsVisible);
            this.secondaryText.setVisibility(viewButtonsVisible);
            // Visibility and message share mask 0x9, so they always update together.
            TextViewBindingAdapter.setText(this.tertiaryText, viewModelMessage);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            ViewBindingAdapter.setPaddingTop(this.mboundView0, viewModelTopInset);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            ViewBindingAdapter.setPaddingBottom(this.mboundView0, viewModelBottomInset);
        }
  }
}
