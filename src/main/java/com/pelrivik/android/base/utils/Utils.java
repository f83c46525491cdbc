/*
 * Static helpers that reach the application context held by AppContext and read the app's display
 * label through it.
 */
package com.pelrivik.android.base.utils;

import android.content.Context;

import app.common.base.AppContext;

/**
 * @about: 通用工具
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The application context held by {@link AppContext}; null before AppContext.init runs.
     */
    public static Context getContext() {
        return AppContext.getInstance().getApplication();
    }

    /**
     * 应用名称: the label of this app. A null context falls back to {@link #getContext()}.
     */
    public static String getAppName(Context context) {
        Context ctx = context == null ? getContext() : context;
        // loadLabel returns a CharSequence, so toString turns it into a String; a null context
        // before AppContext.init throws here.
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }
}
