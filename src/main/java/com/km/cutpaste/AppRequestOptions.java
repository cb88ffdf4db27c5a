package com.km.cutpaste;

import android.graphics.Bitmap;

import com.b.a.c.b.h;
import com.b.a.c.d.a.k;
import com.b.a.c.i;
import com.b.a.c.m;
import com.b.a.g.f;
import com.b.a.i_2;

/**
 * Options subclass whose overrides only narrow the return type so chained calls keep this type;
 * each call returns what the base call returns, cast.
 */
public final class AppRequestOptions extends f {

    @Override
    public AppRequestOptions a() {
        return (AppRequestOptions) super.a();
    }

    @Override
    public AppRequestOptions e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    public AppRequestOptions f() {
        return (AppRequestOptions) super.f();
    }

    @Override
    public AppRequestOptions g() {
        return (AppRequestOptions) super.g();
    }

    @Override
    public AppRequestOptions h() {
        return (AppRequestOptions) super.h();
    }

    @Override
    public AppRequestOptions i() {
        return (AppRequestOptions) super.i();
    }

    @Override
    public AppRequestOptions j() {
        return (AppRequestOptions) super.j();
    }

    @Override
    public AppRequestOptions k() {
        return (AppRequestOptions) super.k();
    }

    @Override
    public AppRequestOptions b(m<Bitmap> transformation) {
        return (AppRequestOptions) super.b(transformation);
    }

    @Override
    public AppRequestOptions b(h strategy) {
        return (AppRequestOptions) super.b(strategy);
    }

    @Override
    public AppRequestOptions a(int id) {
        return (AppRequestOptions) super.a(id);
    }

    @Override
    public AppRequestOptions a(m<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @Override
    public <T> AppRequestOptions a(Class<T> cls, m<T> transformation) {
        return (AppRequestOptions) super.a(cls, transformation);
    }

    @Override
    public AppRequestOptions a(boolean z) {
        return (AppRequestOptions) super.a(z);
    }

    @Override
    public AppRequestOptions a(int i, int i2) {
        return (AppRequestOptions) super.a(i, i2);
    }

    @Override
    public AppRequestOptions a(k mode) {
        return (AppRequestOptions) super.a(mode);
    }

    @Override
    public AppRequestOptions a(i_2 priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @Override
    public AppRequestOptions b(com.b.a.c.h key) {
        return (AppRequestOptions) super.b(key);
    }

    @Override
    public AppRequestOptions b(Class<?> cls) {
        return (AppRequestOptions) super.b(cls);
    }

    @Override
    public <T> AppRequestOptions a(i<T> option, T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @Override
    public AppRequestOptions a(float f) {
        return (AppRequestOptions) super.a(f);
    }

    /**
     * Merges another options object into this one; the builder and manager use it to convert a
     * plain base-class instance into this subclass.
     */
    @Override
    public AppRequestOptions a(f options) {
        return (AppRequestOptions) super.a(options);
    }

    /**
     * Cloning goes through a() rather than Object.clone, so the copy is whatever a() yields, cast
     * to this type.
     */
    @Override
    public Object clone() {
        return a();
    }
}
