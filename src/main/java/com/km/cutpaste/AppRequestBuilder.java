/*
 * Wraps Glide's RequestBuilder so chained calls keep returning AppRequestBuilder, and adds helpers
 * that set single options directly on the builder. Each override calls the superclass method and
 * casts the result back to this type. Each helper takes the builder's current options. If
 * getMutableOptions() returns an AppRequestOptions, the helper changes it through that object;
 * otherwise it first copies requestOptions into a new AppRequestOptions. In both cases the result
 * is written back to requestOptions, so the helpers can be chained in any order. Instances come
 * from AppRequestManager.as.
 */
package com.km.cutpaste;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request builder that narrows return types and adds named helpers; each helper replaces field requestOptions
 * with an options object of this subclass.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so only code in this package can create a builder; AppRequestManager.as is
     * the creator shown here.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls) {
        super(glide, requestManager, cls);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The cast succeeds only if the superclass clone returns an object of this runtime class;
        // otherwise it throws ClassCastException at the call.
        return (AppRequestBuilder) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(RequestOptions options) {
        return (AppRequestBuilder) super.apply(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transition) {
        return (AppRequestBuilder) super.transition(transition);
    }

    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (AppRequestBuilder) super.thumbnail(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String str) {
        return (AppRequestBuilder) super.load(str);
    }

    /**
     * Both branches yield an AppRequestOptions, so after any helper runs, the stored
     * requestOptions is of that subclass.
     */
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        AppRequestOptions copyOptions;
        if (getMutableOptions() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) getMutableOptions()).diskCacheStrategy(strategy);
        } else {
            // apply copies every setting already on requestOptions into the new object, so
            // switching the options type keeps earlier choices such as a placeholder.
            copyOptions = new AppRequestOptions().apply(requestOptions).diskCacheStrategy(strategy);
        }
        // The result is stored back into requestOptions, so the next helper in a chain sees it.
        requestOptions = copyOptions;
        return this;
    }

    public AppRequestBuilder<TranscodeType> centerCrop() {
        AppRequestOptions copyOptions;
        if (getMutableOptions() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) getMutableOptions()).centerCrop();
        } else {
            copyOptions = new AppRequestOptions().apply(requestOptions).centerCrop();
        }
        requestOptions = copyOptions;
        return this;
    }

    public AppRequestBuilder<TranscodeType> dontAnimate() {
        AppRequestOptions copyOptions;
        if (getMutableOptions() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) getMutableOptions()).dontAnimate();
        } else {
            copyOptions = new AppRequestOptions().apply(requestOptions).dontAnimate();
        }
        requestOptions = copyOptions;
        return this;
    }

    /**
     * Maps to override, so size(360, 360) asks Glide for a 360 by 360 pixel result whatever size
     * the target view has.
     */
    public AppRequestBuilder<TranscodeType> size(int width, int height) {
        AppRequestOptions copyOptions;
        if (getMutableOptions() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) getMutableOptions()).override(width, height);
        } else {
            copyOptions = new AppRequestOptions().apply(requestOptions).override(width, height);
        }
        requestOptions = copyOptions;
        return this;
    }

    public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
        AppRequestOptions copyOptions;
        if (getMutableOptions() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            copyOptions = new AppRequestOptions().apply(requestOptions).placeholder(resourceId);
        }
        requestOptions = copyOptions;
        return this;
    }

    /**
     * Passing true makes the load bypass Glide's in-memory cache; false leaves it in use.
     */
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        AppRequestOptions copyOptions;
        if (getMutableOptions() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) getMutableOptions()).skipMemoryCache(skip);
        } else {
            copyOptions = new AppRequestOptions().apply(requestOptions).skipMemoryCache(skip);
        }
        requestOptions = copyOptions;
        return this;
    }
}
