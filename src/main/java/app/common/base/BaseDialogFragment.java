package app.common.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.trello.rxlifecycle2.android.FragmentEvent;

import e.m.d.c;
import e.m.d.s;
import h.u.a.b;
import j.a.e0.a_2;

/**
 * Description:<br>
 * 基类Dialog
 */
public abstract class BaseDialogFragment extends c implements b<FragmentEvent>,
        DialogInterface.OnKeyListener {

    /**
     * Every lifecycle override below pushes its FragmentEvent here.
     */
    public final a_2<FragmentEvent> lifecycleSubject = a_2.f();
    public Unbinder unbinder;

    @Override
    public void a(Activity activity) {
        super.a(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Nullable
    @Override
    public View a(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container);
        // view可以为任意的控件
        unbinder = ButterKnife.a(this, view);
        O0().setOnKeyListener(this);
        return view;
    }

    @Override
    public void b(View view, @Nullable Bundle savedInstanceState) {
        // CREATE_VIEW is emitted before subclass setup, which runs as initData, initViews, then
        // setListeners.
        super.b(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        initData();
        initViews(view);
        setListeners();
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        super.c(savedInstanceState);
        a(0, Styles.DialogTheme);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void o0() {
        // Like PAUSE, STOP, DESTROY_VIEW and DETACH, emitted before the superclass call; setup
        // events are emitted after it.
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.o0();
    }

    @Override
    public void q0() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.q0();
    }

    @Override
    public void r0() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.r0();
        // Unbinding follows DETACH and the superclass call; the field is nulled so a repeated call
        // does not unbind twice.
        Unbinder unbinder = this.unbinder;
        if (unbinder != null) {
            unbinder.a();
        }
        this.unbinder = null;
    }

    @Override
    public void s0() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.s0();
    }

    @Override
    public void t0() {
        super.t0();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void u0() {
        super.u0();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void v0() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.v0();
    }

    public abstract int getLayoutId();
    public abstract void initViews(View view);
    public abstract void initData();
    public abstract void setListeners();

    /**
     * 先移除当前 fragment，再重新添加显示
     *
     * @param manager your {@link FragmentManager}
     * @param tag     your tag
     */
    @Override
    public void a(FragmentManager manager, String tag) {
        // A null manager makes this a no-op.
        if (manager == null) {
            return;
        }
        try {
            s transaction = manager.b();
            transaction.d(this);
            // The first transaction is finished before the second one is opened.
            transaction.a();
            transaction = manager.b();
            transaction.a(this, tag);
            transaction.b();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
