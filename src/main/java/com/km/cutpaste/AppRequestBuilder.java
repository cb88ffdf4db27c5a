package com.km.cutpaste;

import com.b.a.c.b.h;
import com.b.a.g.f;
import com.b.a.k;
import com.b.a.l;
import com.b.a.m;

/**
 * Request builder that narrows return types and adds named helpers; each helper replaces field b
 * with an options object of this subclass.
 */
public final class AppRequestBuilder<TranscodeType> extends k<TranscodeType> {
    AppRequestBuilder(com.b.a.e_2 glide, l requestManager, Class<TranscodeType> cls) {
        super(glide, requestManager, cls);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b() {
        return (AppRequestBuilder) super.b();
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(f options) {
        return (AppRequestBuilder) super.a(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(m<?, ? super TranscodeType> transition) {
        return (AppRequestBuilder) super.a(transition);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(float f) {
        return (AppRequestBuilder) super.a(f);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(Object model) {
        return (AppRequestBuilder) super.a(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(String str) {
        return (AppRequestBuilder) super.a(str);
    }

    /**
     * Clone delegates to b(), returning that builder rather than a field-by-field copy.
     */
    @Override
    public Object clone() {
        return b();
    }

    /**
     * Every helper follows one pattern: if the current options are already this subclass, apply
     * the change to them; otherwise merge the existing options into a new instance first, so
     * earlier settings are kept.
     */
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(h hVar) {
        AppRequestOptions copyOptions;
        if (a() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) a()).b(hVar);
        } else {
            copyOptions = new AppRequestOptions().a(b).b(hVar);
        }
        // The result is stored back into b, so the next helper in a chain sees it.
        b = copyOptions;
        return this;
    }

    public AppRequestBuilder<TranscodeType> centerCrop() {
        AppRequestOptions copyOptions;
        if (a() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) a()).f();
        } else {
            copyOptions = new AppRequestOptions().a(b).f();
        }
        b = copyOptions;
        return this;
    }

    public AppRequestBuilder<TranscodeType> dontAnimate() {
        AppRequestOptions copyOptions;
        if (a() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) a()).i();
        } else {
            copyOptions = new AppRequestOptions().a(b).i();
        }
        b = copyOptions;
        return this;
    }

    public AppRequestBuilder<TranscodeType> size(int i, int i2) {
        AppRequestOptions copyOptions;
        if (a() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) a()).a(i, i2);
        } else {
            copyOptions = new AppRequestOptions().a(b).a(i, i2);
        }
        b = copyOptions;
        return this;
    }

    public AppRequestBuilder<TranscodeType> placeholder(int i) {
        AppRequestOptions copyOptions;
        if (a() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) a()).a(i);
        } else {
            copyOptions = new AppRequestOptions().a(b).a(i);
        }
        b = copyOptions;
        return this;
    }

    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean z) {
        AppRequestOptions copyOptions;
        if (a() instanceof AppRequestOptions) {
            copyOptions = ((AppRequestOptions) a()).a(z);
        } else {
            copyOptions = new AppRequestOptions().a(b).a(z);
        }
        b = copyOptions;
        return this;
    }
}
