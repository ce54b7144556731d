/*
 * Abstract data binding base for a list row that holds the icon, title, subtitle and detail views
 * plus an AppItem. It registers no observable slots.
 */
package com.telverel.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.telverel.appslist.AppItem;

public abstract class AppListItemBinding extends ViewDataBinding {
  public static final int DEFAULT_FLAGS = 0;

  public final AppCompatImageView icon;

  public final TextView title;

  public final TextView subtitle;

  public final TextView detail;

  public AppItem item;

  public AppListItemBinding(Object _bindingComponent, View _root,
      AppCompatImageView icon, TextView title, TextView subtitle, TextView detail) {
    // Passes 0 as the local field count, so nothing in this row is observed for property changes.
    super(_bindingComponent, _root, 0);
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.detail = detail;
  }
}
