/*
 * Wraps Glide's RequestBuilder so that each option call forwards to the matching superclass method
 * and casts the result to AppRequestBuilder. The declared return types stay RequestBuilder or
 * BaseOptions, so the cast is a runtime check rather than a narrower static type. Only lock and
 * the paths behind J, K, downscale and transform differ from a plain superclass call.
 * AppRequestManager.i builds these objects from its own manager and the requested resource class.
 */
package com.torlavio.tv;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import cache.CachePolicy;
import config.OptionKey;
import imaging.DownscaleMode;
import imaging.ImageTransform;
import options.BaseOptions;
import signature.SignatureKey;
import transition.TransitionSpec;

public final class AppRequestBuilder extends RequestBuilder {
    @Override
    public final RequestBuilder D() {
        // Every cast in this class assumes the superclass call returned an AppRequestBuilder; if
        // it ever returns another RequestBuilder type, the cast throws ClassCastException at the
        // call site.
        return (AppRequestBuilder) super.D();
    }

    @Override
    public final RequestBuilder E_3(BaseOptions options) {
        return (AppRequestBuilder) super.E_3(options);
    }

    @Override
    public final RequestBuilder G_3() {
        return (AppRequestBuilder) super.G_3();
    }

    @Override
    public final RequestBuilder J(Object obj) {
        // J and K both route to L, so the Object and String overloads share one path.
        return (AppRequestBuilder) L(obj);
    }

    @Override
    public final RequestBuilder K(String str) {
        return (AppRequestBuilder) L(str);
    }

    @Override
    public final RequestBuilder M(TransitionSpec transitionSpec) {
        return (AppRequestBuilder) super.M(transitionSpec);
    }

    @Override
    public final BaseOptions apply(BaseOptions options) {
        // apply reaches the same superclass method as E_3, so both entry points behave alike.
        return (AppRequestBuilder) super.E_3(options);
    }

    @Override
    public final Object clone() {
        // clone and copy both return super.G_3(), the same result as calling G_3 here.
        return (AppRequestBuilder) super.G_3();
    }

    @Override
    public final BaseOptions copy() {
        return (AppRequestBuilder) super.G_3();
    }

    @Override
    public final BaseOptions decode(Class cls) {
        return (AppRequestBuilder) super.decode(cls);
    }

    @Override
    public final BaseOptions cachePolicy(CachePolicy policy) {
        return (AppRequestBuilder) super.cachePolicy(policy);
    }

    @Override
    public final BaseOptions downscale(DownscaleMode mode) {
        // Goes through this class's own set, which then calls super.set, rather than through a
        // superclass downscale.
        return (AppRequestBuilder) set(DownscaleMode.KEY, mode);
    }

    @Override
    public final BaseOptions error(int i) {
        return (AppRequestBuilder) super.error(i);
    }

    @Override
    public final BaseOptions fitCenter() {
        return (AppRequestBuilder) super.fitCenter();
    }

    @Override
    public final BaseOptions circleCrop() {
        return (AppRequestBuilder) super.circleCrop();
    }

    @Override
    public final BaseOptions lock() {
        // Sets the locked flag directly on this builder and returns the same instance, without
        // calling the superclass lock.
        this.locked = true;
        return this;
    }

    @Override
    public final BaseOptions optionalCenterCrop() {
        return (AppRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public final BaseOptions optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public final BaseOptions optionalFitCenter() {
        return (AppRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public final BaseOptions override(int width, int height) {
        return (AppRequestBuilder) super.override(width, height);
    }

    @Override
    public final BaseOptions placeholder(int i) {
        return (AppRequestBuilder) super.placeholder(i);
    }

    @Override
    public final BaseOptions dontTransform() {
        return (AppRequestBuilder) super.dontTransform();
    }

    @Override
    public final BaseOptions set(OptionKey key, Object obj) {
        return (AppRequestBuilder) super.set(key, obj);
    }

    @Override
    public final BaseOptions signature(SignatureKey signatureKey) {
        return (AppRequestBuilder) super.signature(signatureKey);
    }

    @Override
    public final BaseOptions skipMemoryCache(boolean skip) {
        return (AppRequestBuilder) super.skipMemoryCache(skip);
    }

    @Override
    public final BaseOptions transform(ImageTransform transformation) {
        // Calls applyTransform with true as its second argument instead of the superclass
        // transform.
        return (AppRequestBuilder) applyTransform(transformation, true);
    }

    @Override
    public final BaseOptions autoClone() {
        return (AppRequestBuilder) super.autoClone();
    }

    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class cls, Context context) {
        super(glide, requestManager, cls, context);
    }
}
