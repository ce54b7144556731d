/*
 * Abstract binding base holding a RecyclerView, a text view named emptyText and an
 * AppsListViewModel, with one observable field slot.
 */
package com.telverel.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.telverel.appslist.AppsListViewModel;

public abstract class RecyclerListBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  public final TextView emptyText;

  public AppsListViewModel viewModel;

  public RecyclerListBinding(Object _bindingComponent, View _root,
      RecyclerView recyclerView, TextView emptyText) {
    super(_bindingComponent, _root, 1);
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
  }
}
