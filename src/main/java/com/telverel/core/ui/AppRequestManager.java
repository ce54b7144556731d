/*
 * A Glide RequestManager whose l builds AppRequestBuilder instances, and whose q passes the parent
 * only AppRequestOptions.
 */
package com.telverel.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppRequestManager extends com.bumptech.glide.RequestManager {
    public AppRequestManager(com.bumptech.glide.Glide glide, l3.h_2 lifecycle, l3.m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder l(Class resourceClass) {
        return new AppRequestBuilder<>(c, this, resourceClass, d);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder m() {
        return (AppRequestBuilder) super.m();
    }

    @Override
    public final void q(o3.g_2 options) {
        // Options of any other type are passed to a fresh AppRequestOptions through a, so both
        // branches hand the parent an AppRequestOptions.
        if (options instanceof AppRequestOptions) {
            super.q(options);
        } else {
            super.q(new AppRequestOptions().a(options));
        }
    }

    public final com.bumptech.glide.RequestBuilder asDrawable() {
        // Goes through l, so the result is an AppRequestBuilder for Drawable.
        return (AppRequestBuilder) l(Drawable.class);
    }
}
