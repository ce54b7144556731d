package com.telverel.generated.callback;

import android.view.View;

/**
 * A click listener that a binding creates once per clickable expression. It hands its source id
 * to the binding, which runs the expression with that id.
 */
public final class ClickCallback implements View.OnClickListener {
  final Callback mListener;

  final int mSourceId;

  public ClickCallback(Callback listener, int sourceId) {
    mListener = listener;
    mSourceId = sourceId;
  }

  @Override
  public void onClick(View view) {
    mListener.onClick(mSourceId);
  }

  public interface Callback {
    void onClick(int sourceId);
  }
}
