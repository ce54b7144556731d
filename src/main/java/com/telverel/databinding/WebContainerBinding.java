package com.telverel.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.telverel.webcontainer.WebContainerViewModel;

/**
 * Views for the web screen: a close icon, a title and a WebView, with one observable slot for the
 * view model.
 */
public abstract class WebContainerBinding extends ViewDataBinding {
  public final AppCompatImageView buttonClose;

  public final TextView titleText;

  public final WebView webView;

  public WebContainerViewModel viewModel;

  public WebContainerBinding(Object _bindingComponent, View _root,
      AppCompatImageView buttonClose, TextView titleText, WebView webView) {
    super(_bindingComponent, _root, 1);
    this.buttonClose = buttonClose;
    this.titleText = titleText;
    this.webView = webView;
  }
}
