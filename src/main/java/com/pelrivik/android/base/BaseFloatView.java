/*
 * Floating overlay view that is added straight to the WindowManager. The constructor fetches the
 * window service and fills layoutParams. show() creates a main-looper handler and posts message
 * 100, whose handling adds the view. Message 200, or a direct dismiss(), removes the view and
 * drops the handler and manager. show() acts only while handler is null, so calls between a show
 * and a dismiss are ignored, and a successful dismiss lets the next show add the view again.
 * Subclasses supply the layout id and the back-key behavior.
 */
package com.pelrivik.android.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.pelrivik.android.base.utils.PermissionsHelper;

import agent.core.Agent;
import stats.event.InteractLaunchEvent;
import app.common.base.AppContext;

/**
 * @about: 悬浮窗View基类
 */
public abstract class BaseFloatView extends BaseView {

    /**
     * Set in the constructor and again by show() when dismiss has nulled it. Null if
     * getSystemService failed.
     */
    public WindowManager windowManager;

    /**
     * Built once per view and reused on every addView, so changes made before show() take effect.
     */
    public WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Non-null from show() until a successful dismiss(). Its presence is what makes show() a
     * no-op.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler;

    public BaseFloatView(final Context context) {
        super(context);

        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs during construction, before any subclass field initializers.
        initLayoutParams();
    }

    //android8.0 及以上根据悬浮窗权限选择窗口类型
    private final int getWindowType(){
        // Below API 26 the legacy system-alert type is used. From API 26 the overlay type is
        // chosen when the permission check passes, and otherwise the literal 2037.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            if(!PermissionsHelper.hasPermission(AppContext.getInstance().getApplication(), Manifest.permission.SYSTEM_ALERT_WINDOW)){
                return 2037;
            }
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
    }

    public abstract void onBackKeyPressed();

    public abstract int getLayoutResourceId();

    /**
     * Removal must succeed before anything is cleared. If removeView throws, the method returns
     * with windowManager and handler unchanged, so show() stays a no-op. On success, pending
     * handler messages are dropped and handler is nulled even if that removal throws.
     */
    public void dismiss() {
        try {
            if (null != windowManager) {
                try {
                    windowManager.removeView(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                windowManager = null;
            }
            if (handler != null) {
                try {
                    handler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                } finally {
                    handler = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only type, format, flags and animation, leaving size and position at LayoutParams
     * defaults for subclasses to adjust before show().
     */
    public final void initLayoutParams() {
        layoutParams.type = getWindowType();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Assigned with "=", so any flags set earlier are replaced, not combined.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.windowAnimations = android.R.style.Animation_Activity;
    }

    public void show() {
        if (null == handler) {
            // dismiss cleared windowManager, so a show after it fetches it again.
            if (null == windowManager) {
                windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            }
            // The main looper makes addView and dismiss run on the UI thread, whatever thread
            // calls show().
            handler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 100:
                            try {
                                // A failed add is only printed. The handler stays non-null, so
                                // later show() calls do nothing until dismiss() runs.
                                windowManager.addView(BaseFloatView.this, layoutParams);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            break;
                        case 200:
                            dismiss();
                            break;
                        default:
                            break;
                    }
                }
            };
            // The add is posted, not immediate, so the view is not yet attached when show()
            // returns.
            handler.obtainMessage(100).sendToTarget();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Matches the back key on every action, so a press and its release each call
        // onBackKeyPressed. Other keys return false without reaching super, so child views never
        // receive them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackKeyPressed();
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        // Answers BaseView's layout request with the subclass's getLayoutResourceId.
        return getLayoutResourceId();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Fires on every attach, including each re-show. Exceptions are printed so attaching
            // still completes.
            Agent.getInstance().dispatchEvent(InteractLaunchEvent.createIfDue(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
