package com.km.cutpaste;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.b.a.d.h;
import com.b.a.d.m;
import com.b.a.g.f;
import com.b.a.l;

/**
 * Manager that makes every request use the app's options and builder types.
 */
public final class AppRequestManager extends l {
    public AppRequestManager(com.b.a.e_2 glide, h lifecycle, m treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @Override
    protected void a(f fVar) {
        // Plain base options are copied into the subclass so the builder helpers find that type
        // later.
        if (fVar instanceof AppRequestOptions) {
            super.a(fVar);
        } else {
            super.a(new AppRequestOptions().a(fVar));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> a(Class<ResourceType> cls) {
        // Builders created here carry this manager, so chained loads return the app builder.
        return new AppRequestBuilder(this.a, this, cls);
    }

    @Override
    public AppRequestBuilder<Bitmap> g() {
        return (AppRequestBuilder) super.g();
    }

    @Override
    public AppRequestBuilder<Drawable> h() {
        return (AppRequestBuilder) super.h();
    }

    @Override
    public AppRequestBuilder<Drawable> a(Object obj) {
        return (AppRequestBuilder) super.a(obj);
    }
}
