/*
 * Wraps LoadOptions so that option calls forward to the superclass and cast their result to
 * AppRequestOptions, the type AppRequestManager.r passes on. Lock, downscale and transform take
 * their own route. applyOptions gives the manager a typed way to merge other options into a fresh
 * instance.
 */
package com.torlavio.tv;

import cache.CachePolicy;
import config.OptionKey;
import imaging.DownscaleMode;
import imaging.ImageTransform;
import options.BaseOptions;
import options.LoadOptions;
import signature.SignatureKey;

public final class AppRequestOptions extends LoadOptions {
    @Override
    public final BaseOptions transform(ImageTransform transformation) {
        // Calls applyTransform with true as the second argument instead of the superclass
        // transform.
        return (AppRequestOptions) applyTransform(transformation, true);
    }

    @Override
    public final BaseOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public final BaseOptions apply(BaseOptions other) {
        return (AppRequestOptions) super.apply(other);
    }

    @Override
    public final BaseOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    public final BaseOptions copy() {
        // The cast throws ClassCastException if the superclass ever returns a LoadOptions that is
        // not an AppRequestOptions; the same holds for every cast in this class.
        return (AppRequestOptions) super.copy();
    }

    @Override
    public final BaseOptions decode(Class cls) {
        return (AppRequestOptions) super.decode(cls);
    }

    @Override
    public final BaseOptions cachePolicy(CachePolicy policy) {
        return (AppRequestOptions) super.cachePolicy(policy);
    }

    @Override
    public final BaseOptions downscale(DownscaleMode mode) {
        // Routes through this class's set override with DownscaleMode.KEY.
        return (AppRequestOptions) set(DownscaleMode.KEY, mode);
    }

    @Override
    public final BaseOptions error(int i) {
        return (AppRequestOptions) super.error(i);
    }

    @Override
    public final BaseOptions circleCrop() {
        throw null;
    }

    @Override
    public final BaseOptions lock() {
        // Marks this instance locked and returns it without calling the superclass lock.
        this.locked = true;
        return this;
    }

    @Override
    public final BaseOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final BaseOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final BaseOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public final BaseOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public final BaseOptions placeholder(int i) {
        return (AppRequestOptions) super.placeholder(i);
    }

    @Override
    public final BaseOptions dontTransform() {
        return (AppRequestOptions) super.dontTransform();
    }

    @Override
    public final BaseOptions set(OptionKey key, Object obj) {
        return (AppRequestOptions) super.set(key, obj);
    }

    @Override
    public final BaseOptions signature(SignatureKey signatureKey) {
        return (AppRequestOptions) super.signature(signatureKey);
    }

    @Override
    public final BaseOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    public final AppRequestOptions applyOptions(LoadOptions options) {
        // Calls super.apply directly, bypassing the apply override above, and casts to
        // AppRequestOptions so AppRequestManager.r can pass the merged result on as that type.
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public final Object clone() {
        // clone returns super.copy() here, while AppRequestBuilder's clone goes through G_3.
        return (AppRequestOptions) super.copy();
    }
}
