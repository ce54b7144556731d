package com.telverel.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.telverel.webcontainer.WebContainerViewModel;

/**
 * Views for the web screen: a back icon, a title and a WebView, with one observable slot for the
 * view model.
 */
public abstract class WebContainerBinding extends ViewDataBinding {
  public final AppCompatImageView backIcon;

  public final TextView titleText;

  public final WebView webView;

  public WebContainerViewModel viewModel;

  public WebContainerBinding(Object _bindingComponent, View _root,
      AppCompatImageView backIcon, TextView titleText, WebView webView) {
    super(1, _root, _bindingComponent);
    this.backIcon = backIcon;
    this.titleText = titleText;
    this.webView = webView;
  }
}
