/*
 * Narrows Glide's RequestOptions so each fluent setter returns AppRequestOptions. Each override
 * only forwards to the superclass setter and casts its result. A chain such as new
 * AppRequestOptions().apply(o).centerCrop() therefore stays typed as the subclass, which is what
 * AppRequestBuilder and AppRequestManager depend on when they store the result. The class adds no
 * fields. Every cast holds only while the superclass setter returns an object of this runtime
 * class; if it does not, the call throws ClassCastException.
 */
package com.km.cutpaste;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions {

    @Override
    public AppRequestOptions clone() {
        // Copies keep the subclass type, so a clone can be passed wherever AppRequestOptions is
        // expected.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @Override
    public AppRequestOptions centerCrop() {
        // Used by AppRequestBuilder.centerCrop on both of its branches.
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    public AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @Override
    public AppRequestOptions dontAnimate() {
        return (AppRequestOptions) super.dontAnimate();
    }

    @Override
    public AppRequestOptions dontTransform() {
        return (AppRequestOptions) super.dontTransform();
    }

    @Override
    public AppRequestOptions disallowHardwareConfig() {
        return (AppRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * The argument is a drawable resource id shown while a load is pending, for example
     * R.drawable.ic_loader_01 in the photo grid.
     */
    @Override
    public AppRequestOptions placeholder(int id) {
        return (AppRequestOptions) super.placeholder(id);
    }

    @Override
    public AppRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    public <T> AppRequestOptions transform(Class<T> cls, Transformation<T> transformation) {
        return (AppRequestOptions) super.transform(cls, transformation);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * AppRequestBuilder.size forwards its width and height here unchanged.
     */
    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy mode) {
        return (AppRequestOptions) super.downsample(mode);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public AppRequestOptions decode(Class<?> cls) {
        return (AppRequestOptions) super.decode(cls);
    }

    @Override
    public <T> AppRequestOptions set(Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions apply(RequestOptions options) {
        // Used to convert a plain RequestOptions: a fresh instance takes every setting of the
        // argument, so nothing is lost when the type changes.
        return (AppRequestOptions) super.apply(options);
    }
}
