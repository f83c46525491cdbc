/*
 * Base activity that wraps every subclass layout in a shared frame with a title bar and status-bar
 * strip, and drives a fixed startup sequence. onCreate runs preCreate, the platform onCreate,
 * setContentView with getLayoutId, registration with ActivityStack and AppContext, and then init,
 * which calls the subclass hooks in a set order. A list of pushed fragments plus currentFragment
 * decide back-press handling. onStop releases the view bindings and that list once the activity is
 * finishing. Activity starts and permission callbacks are wrapped so failures are printed rather
 * than thrown.
 */
package com.pelrivik.android.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelrivik.android.base.coustom.view.PTitleBarView;
import com.pelrivik.android.base.utils.L;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import app.common.base.ActivityStack;
import app.common.base.AppContext;
import app.common.base.BaseFragment;
import app.common.base.ColorRes;
import app.common.base.ItemSink;
import app.common.base.LayoutIds;
import app.common.base.StatusBarUtils;
import app.common.base.StringRes;
import app.dialog.ConfirmDialog;
import app.list.state.LoadStateListener;
import app.permission.core.PermissionCallbacks;
import app.permission.core.PermissionListener;
import app.permission.core.PermissionRationale;
import app.ui.ids.ViewIds;
import app.util.ServiceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @about : 支持RxJava订阅管理的Activity基类 实现mvp基础框架  RxAppCompatActivity
 */
public abstract class RxBaseActivity extends RxAppCompatActivity implements LoadStateListener,
        ItemSink, PermissionListener, PermissionCallbacks {

    /**
     * android5.0一下使用
     */
    static {
        // Runs once when the class loads, before any instance exists. Vector compat is switched on
        // only below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    /**
     * The subclass layout inflated in setContentView. ButterKnife binds against it, not against
     * the whole window.
     */
    public View inflatedView;

    /**
     * Both are looked up from the shared base layout. windowLayout is the container that receives
     * inflatedView.
     */
    public RelativeLayout rootLayout;
    public RelativeLayout windowLayout;

    //按钮绑定框架
    public Unbinder unbinder;

    /**
     * Receives the status-bar strip at child index 0. Status-bar methods check it for null before
     * use.
     */
    public ViewGroup titleBarParent;
    /**
     * setContentView looks this up only when it is still null, so a view assigned earlier, for
     * example in preCreate, is kept.
     */
    public PTitleBarView titleBarView;

    /**
     * Holds fragments in pushFragment order, and removeCurrentFragment() makes the last entry current. releaseResources
     * sets it to null, and pushFragment recreates it.
     */
    public List<BaseFragment> fragmentStack = new ArrayList<>();
    /**
     * releaseResources calls initStatusBar on it if it is still added, then drops the reference.
     */
    public BaseFragment baseFragment = null;
    /**
     * Gets the first chance at back presses in onBackPressed. pushFragment and
     * removeCurrentFragment move it.
     */
    public BaseFragment currentFragment;

    /**
     * When true, setContentView removes the window background drawable. It must be changed before
     * onCreate, for example in preCreate, to have effect.
     */
    public boolean clearWindowBackground = true;

    // 状态栏
    public int statusBarHeight; //状态栏高度
    /**
     * Created lazily by addStatusBarView or setStatusBarBackgroundRes, then reused.
     */
    public View statusBarView;

    @SuppressLint("WrongConstant")
    public boolean unlockScreenOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo ai = (ActivityInfo) field.get(this);
            ai.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setDefaultBackground() {
        // Colors the status-bar strip with ColorRes.c3, creating the strip if it does not exist
        // yet.
        setStatusBarBackgroundRes(ColorRes.c3);
    }

    /**
     * 初始化Presenter，在Presenter中封装Model层，执行异步操作。
     */
    public void initPresenter() {

    }

    /**
     * Passed to setContentView in onCreate. A value of 0 leaves only the base frame, with nothing
     * inflated or bound.
     */
    public abstract int getLayoutId();

    /**
     * Hooks below run in init's order: initViews, initData, initListeners, then loadData.
     */
    public abstract void initViews();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initListeners();

    public abstract void loadData();

    /**
     * Runs before super.onCreate, so window features and fields such as clearWindowBackground can
     * still be set here.
     */
    public void preCreate() {

    }

    @Override
    public void onLoadingChanged(boolean isRefreshing) {

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadSuccess() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onLoadComplete() {

    }

    /**
     * Called by init after initViews. On API 19 and 20 the translucent flag is added. From API 21
     * that flag is cleared again, and the layout instead extends behind a transparent status bar.
     */
    public void setTranslucentStatusBar() {
        // 设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Requires titleBarView to be set, which setContentView does only for a nonzero layout id. A
     * failed title lookup is printed and the rest still runs.
     */
    public void setupTitleBar() {
        titleBarView.setTitleBar(this);
        titleBarView.setVisibility(View.VISIBLE);
        try {
            titleBarView.setSubPageTitle(getString(StringRes.app_name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleBarView.setPageLeftBackDrawable(getApplicationContext(), -1);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {

        super.setContentView(LayoutIds.activity_base_layout);
        if (clearWindowBackground) {
            getWindow().setBackgroundDrawable(null);
        }
        rootLayout = findViewById(ViewIds.root);
        windowLayout = findViewById(ViewIds.window_layout);
        if (0 == layoutResID)
            return;
        // Inflated with no parent, so the explicit MATCH_PARENT params on the next line decide its
        // size inside windowLayout.
        inflatedView = LayoutInflater.from(this).inflate(layoutResID, null);
        windowLayout.addView(inflatedView, new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        titleBarParent = findViewById(ViewIds.title_bar);
        // Binding happens only here, so unbinder stays null when the layout id is 0.
        unbinder = ButterKnife.bind(this, inflatedView);
        if (null == titleBarView)
            titleBarView = findViewById(ViewIds.base_title_bar);
        titleBarView.setTitleBar(this);
    }

    /**
     * 当owner已经销毁或在销毁的过程中，不应在执行更新UI等操作。可以通过isFinishing()判断owner是否已销毁。
     *
     * @return true or false
     */
    public boolean isFinishingOrDestroyed() {
        // Either case means UI updates should be skipped.
        return isFinishing() || isDestroyed();
    }

    public boolean isTranslucentOrFloating() {
        // Reads the platform's internal Window styleable array, resolves it against this
        // activity's theme, and passes it to ActivityInfo's hidden static isTranslucentOrFloating.
        // Any reflection failure is printed and leaves the result false.
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            @SuppressLint("PrivateApi")
            TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only on exactly API 26 with a translucent or floating theme is the request dropped and
        // logged. Every other case goes to the platform.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O &&
                isTranslucentOrFloating()) {
            L.log("avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /*
     * 释放资源
     */
    public final void releaseResources() {
        // remove base fragment
        if (null != baseFragment) {
            if (baseFragment.isAdded()) {
                baseFragment.initStatusBar();
            }
            // 清除单页Fragment
            baseFragment = null;
        }
        // release view binding resource
        if (null != unbinder) {
            unbinder.unbind();
            unbinder = null;
        }
        if (null != fragmentStack) {
            fragmentStack.clear();
            // pushFragment recreates the list, and removeCurrentFragment() skips a null list.
            fragmentStack = null;
        }
        if (null != currentFragment) {
            currentFragment = null;
        }
    }

    /**
     * Detaches the strip but keeps statusBarView, so addStatusBarView can reuse it.
     */
    public void removeStatusBarView() {
        if (titleBarParent != null && statusBarView != null) {
            titleBarParent.removeView(statusBarView);
        }
    }

    public void addStatusBarView(boolean isFullScreen) {
        // The strip is detached from titleBarParent before being re-added, since a view with a
        // parent cannot be added again.
        if (null == statusBarView)
            statusBarView = new View(this);
        else if (null != titleBarParent)
            titleBarParent.removeView(statusBarView);
        int screenWidth = 320;
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Width is screen width, plus 200 unless full screen. For example 1080 px gives 1280
            // normally and 1080 when full screen. If the metrics call fails, the width stays 320
            // either way.
            screenWidth = dm.widthPixels + (isFullScreen ? 0 : 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                screenWidth, statusBarHeight);
        statusBarView.setLayoutParams(params);
        statusBarView.requestLayout();
        //状态栏背景配色
        statusBarView.setBackgroundResource(ColorRes.c3);
        // Index 0 places the strip ahead of the title bar's other children.
        if (null != titleBarParent)
            titleBarParent.addView(statusBarView, 0);
    }

    /**
     * Only the first call builds the strip, at plain screen width with no extra 200, and attaches
     * it. Later calls just change its background. A strip built while titleBarParent is null is
     * not attached by this method later.
     */
    public void setStatusBarBackgroundRes(int backgroundRes) {
        if (null == statusBarView) {
            statusBarView = new View(this);
            int screenWidth = 320;
            try {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
            statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    screenWidth, statusBarHeight);
            statusBarView.setLayoutParams(params);
            statusBarView.requestLayout();
            statusBarView.setBackgroundResource(backgroundRes);
            if (null != titleBarParent)
                titleBarParent.addView(statusBarView, 0);
        } else {
            statusBarView.setBackgroundResource(backgroundRes);
        }
    }

    @Override
    public void pushFragment(BaseFragment currentFragment) {
        try {
            this.currentFragment = currentFragment;
            if (fragmentStack == null)
                fragmentStack = new ArrayList<>();
            fragmentStack.add(this.currentFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launchActivity(Class<?> clazz) {
        // Goes through the overridden startActivity, so failures are printed twice at most and
        // never thrown.
        try {
            startActivity(new Intent(this,clazz));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeCurrentFragment() {
        if (null != fragmentStack) {
            fragmentStack.remove(this.currentFragment);
            if (fragmentStack.size() > 0) {
                this.currentFragment = fragmentStack.get(fragmentStack.size() - 1);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the superclass directly, bypassing the catching override, so failures reach the
     * caller.
     */
    public void startActivityForResultDirect(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        L.log(getClass().getName() + " onActivityResultresultCode : " + resultCode);
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            for (Fragment fragmentAtStack : getSupportFragmentManager()
                    .getFragments()) {
                fragmentAtStack.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed () {
        try {
            if (currentFragment == null
                    || (currentFragment != null && !currentFragment
                    .isBackHandled())) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    L.log("getBackStackEntryCount() == 0");
                    currentFragment = null;
                    super.onBackPressed();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState){
        L.log("this activity name : " + getClass().getName());
        preCreate();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActivityStack.getInstance().add(this);
        AppContext.getInstance().setCurrentActivity(this);
        init(savedInstanceState);
    }

    /**
     * initPresenter runs first so initViews can use the presenter. setupTitleBar depends on
     * titleBarView from setContentView, and loadData runs after listeners are in place.
     */
    public final void init(Bundle savedInstanceState) {
        initPresenter();
        initViews();
        setTranslucentStatusBar();
        setupTitleBar();
        initData(savedInstanceState);
        initListeners();
        loadData();
    }

    @Override
    public void onDestroy () {
        ActivityStack.getInstance().remove(this);
        AppContext.getInstance().clearCurrentActivity(this);
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onPause () {
        super.onPause();
    }

    @Override
    public void onStop () {
        super.onStop();
        //页面正在结束或已销毁时，释放本页面内的资源
        if (isFinishingOrDestroyed()) {
            releaseResources();
        }
    }

    @Override
    public void finish () {
        super.finish();
    }

    public void onTitleRightTipPressed() {}

    /**
     * Returns RxLifecycle's bindToLifecycle transformer, which ends a subscription at the
     * lifecycle event opposite to the one where it began.
     */
    public <T> LifecycleTransformer<T> createObservable() {
        return bindToLifecycle();
    }

    public PermissionCallbacks getPermissionCallbacks() {
        return this;
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> list) {
        L.log("arlo onSucceed   requestCode" + requestCode + "   >>>   " + list.get(0) + "权限已开启");
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> list) {
        L.log("arlo onFailed requestCode " + requestCode);
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, PermissionRationale rationale) {
        L.log("arlo 申请  showRequestPermissionRationale");
        // 快速重复点击时不继续申请
        if (ServiceUtils.isRapidTap())
            return;

        rationale.proceed();
    }
}
