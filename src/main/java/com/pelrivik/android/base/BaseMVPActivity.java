/*
 * Activity base whose initPresenter hook calls createPresenter. RxBaseActivity.init runs this
 * before initViews.
 */
package com.pelrivik.android.base;

/**
 * @about: MVP基类
 */
public abstract class BaseMVPActivity<T> extends RxBaseActivity {

    /**
     * 初始化 presenter
     */
    @Override
    public void initPresenter() {
        //初始化P层
        createPresenter();
    }

    public abstract T createPresenter();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
