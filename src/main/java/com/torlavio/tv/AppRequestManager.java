/*
 * Makes this RequestManager create AppRequestBuilder objects and hand its stored options on as
 * AppRequestOptions, checking each returned builder with a cast.
 */
package com.torlavio.tv;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import options.LoadOptions;

public final class AppRequestManager extends RequestManager {
    @Override
    public final RequestBuilder i(Class cls) {
        // Each builder made here is a new AppRequestBuilder bound to this manager; k reaches it
        // through i(Drawable.class).
        return new AppRequestBuilder(this.a, this, cls, this.b);
    }

    @Override
    public final RequestBuilder j() {
        return (AppRequestBuilder) super.j();
    }

    @Override
    public final RequestBuilder k() {
        return (AppRequestBuilder) i(Drawable.class);
    }

    @Override
    public final RequestBuilder n(Object obj) {
        return (AppRequestBuilder) super.n(obj);
    }

    @Override
    public final RequestBuilder o(String str) {
        return (AppRequestBuilder) super.o(str);
    }

    @Override
    public final void r(LoadOptions options) {
        // Options that are not already AppRequestOptions are applied onto a fresh
        // AppRequestOptions first, so super.r always receives that subtype.
        if (options instanceof AppRequestOptions) {
            super.r(options);
        } else {
            super.r(new AppRequestOptions().applyOptions(options));
        }
    }

    public AppRequestManager(Glide glide, com.bumptech.glide.manager.i_2 lifecycle, com.bumptech.glide.manager.a_2 treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
