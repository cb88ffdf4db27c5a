/*
 * Request manager whose builders are AppRequestBuilder instances and whose default options are
 * kept as AppRequestOptions. as() creates the builder, and asBitmap, asDrawable and load get
 * theirs through the superclass, then cast it, so every chain started here can use the builder's
 * helpers. Screens get an instance from RequestManagerFactory.with.
 */
package com.km.cutpaste;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Options of any other class are copied into a new AppRequestOptions through apply, so the
        // stored default is always of the subclass.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> cls) {
        return new AppRequestBuilder(this.glide, this, cls);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<Drawable> load(Object obj) {
        return (AppRequestBuilder) super.load(obj);
    }
}
