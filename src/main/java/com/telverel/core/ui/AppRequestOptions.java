/*
 * A Glide options subclass of o3.g_2 whose overrides call the parent method and cast the result to
 * AppRequestOptions, so chained option calls keep this type. AppRequestManager.q converts options
 * of other types through a on a new instance.
 */
package com.telverel.core.ui;

public final class AppRequestOptions extends o3.g_2 {
    @Override
    public final o3.a_2 b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // clone goes through super.d_5, not super.clone, and declares CloneNotSupportedException
        // to match Object.clone's signature.
        return (AppRequestOptions) super.d_5();
    }

    @Override
    public final o3.a_2 d_5() {
        return (AppRequestOptions) super.d_5();
    }

    @Override
    public final o3.a_2 e(Class type) {
        return (AppRequestOptions) super.e(type);
    }

    @Override
    public final o3.a_2 f(y2.l_2 strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    @Override
    public final o3.a_2 g(f3.k_2 strategy) {
        return (AppRequestOptions) super.g(strategy);
    }

    @Override
    public final o3.a_2 i() {
        // Sets the parent's flag directly and returns this instance.
        v = true;
        return this;
    }

    @Override
    public final o3.a_2 n(int width, int height) {
        return (AppRequestOptions) super.n(width, height);
    }

    @Override
    public final o3.a_2 o() {
        return (AppRequestOptions) super.o();
    }

    @Override
    public final o3.a_2 q(w2.f_2 option, Object value) {
        return (AppRequestOptions) super.q(option, value);
    }

    @Override
    public final o3.a_2 s() {
        return (AppRequestOptions) super.s();
    }

    @Override
    public final o3.a_2 v() {
        return (AppRequestOptions) super.v();
    }

    @Override
    public final AppRequestOptions a(o3.a_2<?> options) {
        // Takes another options object of any type; AppRequestManager.q calls this on a new
        // instance to produce an AppRequestOptions.
        return (AppRequestOptions) super.a(options);
    }

    /**
     * Declared to return AppRequestOptions, so callers of r need no cast.
     */
    @Override
    public final AppRequestOptions r(r3.b_2 key) {
        return (AppRequestOptions) super.r(key);
    }
}
