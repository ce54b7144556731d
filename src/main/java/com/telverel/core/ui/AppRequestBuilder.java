/*
 * A Glide RequestBuilder whose overrides call the parent method and cast the result to
 * AppRequestBuilder, so chained calls keep this type. B and C both go through D, one with a string
 * and one with a model. Method a delegates to the parent's x_3, and d_5 returns this class's
 * clone. Method i is the exception: it sets the inherited field v itself and returns this without
 * calling super. AppRequestManager.l creates these builders.
 */
package com.telverel.core.ui;

import android.content.Context;

public final class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder {
    public AppRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager,
            Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder B(String string) {
        // B and C share D; the cast restores the subclass type for the caller.
        return (AppRequestBuilder) D(string);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder C(v2.a_2 model) {
        return (AppRequestBuilder) D(model);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder) super.clone();
    }

    @Override
    public final o3.a_2 a(o3.a_2 options) {
        // Goes through x_3 rather than super.a, so a and x_3 below follow the same parent path.
        return (AppRequestBuilder) super.x_3(options);
    }

    @Override
    public final o3.a_2 d_5() {
        // Uses this class's clone, so d_5 also returns an AppRequestBuilder.
        return clone();
    }

    @Override
    public final o3.a_2 e(Class type) {
        return (AppRequestBuilder) super.e(type);
    }

    @Override
    public final o3.a_2 f(y2.l_2 strategy) {
        return (AppRequestBuilder) super.f(strategy);
    }

    @Override
    public final o3.a_2 g(f3.k_2 strategy) {
        return (AppRequestBuilder) super.g(strategy);
    }

    @Override
    public final o3.a_2 i() {
        // Sets the parent's flag directly and returns this instance.
        v = true;
        return this;
    }

    @Override
    public final o3.a_2 j() {
        return (AppRequestBuilder) super.j();
    }

    @Override
    public final o3.a_2 k() {
        return (AppRequestBuilder) super.k();
    }

    @Override
    public final o3.a_2 l() {
        return (AppRequestBuilder) super.l();
    }

    @Override
    public final o3.a_2 n(int width, int height) {
        return (AppRequestBuilder) super.n(width, height);
    }

    @Override
    public final o3.a_2 o() {
        return (AppRequestBuilder) super.o();
    }

    @Override
    public final o3.a_2 q(w2.f_2 option, Object value) {
        return (AppRequestBuilder) super.q(option, value);
    }

    @Override
    public final o3.a_2 r(r3.b_2 key) {
        return (AppRequestBuilder) super.r(key);
    }

    @Override
    public final o3.a_2 s() {
        return (AppRequestBuilder) super.s();
    }

    @Override
    public final o3.a_2 v() {
        return (AppRequestBuilder) super.v();
    }

    @Override
    public final com.bumptech.glide.RequestBuilder w(o3.f_2 listener) {
        return (AppRequestBuilder) super.w(listener);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder x_3(o3.a_2 options) {
        return (AppRequestBuilder) super.x_3(options);
    }
}
