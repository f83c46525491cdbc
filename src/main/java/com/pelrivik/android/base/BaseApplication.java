/*
 * Application base holding a static debug flag that stays false until some code sets it.
 */
package com.pelrivik.android.base;

import android.app.Application;

/**
 * @about Application基类
 */
public abstract class BaseApplication extends Application {

    public static boolean debugEnabled = false;

}
