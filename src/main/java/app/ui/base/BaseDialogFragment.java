package app.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.CallSuper;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelrivik.android.base.utils.L;
import com.trello.rxlifecycle2.android.FragmentEvent;

import e.m.d.s;

import app.common.base.StatusBarUtils;
import app.log.EventUploader;

/**
 * Emits its lifecycle events through lifecycleSubject. Subclasses supply the layout, views, data
 * and listeners.
 */
public abstract class BaseDialogFragment extends e.m.d.c implements h.u.a.b<FragmentEvent>,
        DialogInterface.OnKeyListener {
  public View rootView;

  public Unbinder unbinder;


  public final j.a.e0.a_2<FragmentEvent> lifecycleSubject = j.a.e0.a_2.f();

  public DialogInterface.OnDismissListener dismissListener;

  @Override
  public void M0() {
    // If super.M0() throws, the exception is dropped and the dismiss listener is not called.
    try {
      super.M0();
      notifyDismiss();
    } catch (Exception e) { }
  }

  @Override
  public void N0() {
    super.N0();
    notifyDismiss();
  }

  public final void notifyDismiss() {
    if (dismissListener != null) {
      // The listener gets null, not the dialog.
      dismissListener.onDismiss(null);
    }
  }

  public void show(FragmentManager fragmentManager) {
    // Shown with an empty tag.
    a(fragmentManager, "");
  }

  @Override
  public void a(FragmentManager fragmentManager, String tag) {

    // Remove this fragment in one transaction, then add it again in a new one
    if (fragmentManager != null) {
      s ft = fragmentManager.b();
      ft.d(this);
      ft.b();
      ft = fragmentManager.b();
      ft.a(this, tag);
      ft.b();
    }
  }

  @Override
  @CallSuper
  public void c(@Nullable Bundle savedInstanceState) {
    super.c(savedInstanceState);
    // The dialog theme is set here, before any view is created.
    a(0, StyleRes.DialogTheme);
    L.b("Upload Screen: ----- " + getClass().getSimpleName() + " -----");
    lifecycleSubject.onNext(FragmentEvent.CREATE);
  }

  public void log(String message) {
    EventUploader.upload(message);
  }

  @Override
  public void a(Activity activity) {
    super.a(activity);
    lifecycleSubject.onNext(FragmentEvent.ATTACH);
  }

  @Nullable
  @Override
  public View a(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = createView(inflater, container);
    // The binding is released in r0() on detach, not when the view is destroyed.
    unbinder = ButterKnife.a(this, view);
    // Registers this fragment as the key listener, so subclasses handle keys in onKey.
    O0().setOnKeyListener(this);
    return view;
  }

  @CallSuper
  public View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
    return inflater.inflate(getLayoutId(), container);
  }

  @Override
  public void b(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.b(view, savedInstanceState);
    lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    // Views, then data, then the post-create hook, then padding. Listeners are attached last.
    initViews(view);
    initData();
    onPostViewCreated();
    adjustTopPadding(view);
    initListeners();
  }

  public void onPostViewCreated() {

  }

  public abstract void initListeners();

  public final void adjustTopPadding(final View view) {
    // 动态修正root布局的padding值
    if (rootView != null) {
      // Runs only if a subclass set rootView before this point. The listener stays registered
      // until the view's top is at screen y 0. It then adds the status bar height as top padding
      // once and removes itself.
      view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if (view != null && BaseDialogFragment.this.rootView != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int state = location[1];
            if(state == 0) {
              BaseDialogFragment.this.rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(p()), 0, 0);
              view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
          }
        }
      });
    }
  }

  @Override
  @CallSuper
  public void q0() {
    // Teardown events are emitted before calling super, and setup events after it.
    lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
    super.q0();
  }

  @Override
  @CallSuper
  public void r0() {
    lifecycleSubject.onNext(FragmentEvent.DETACH);
    super.r0();
    if (unbinder != null) {
      unbinder.a();
      unbinder = null;
    }
  }


  @Override
  @CallSuper
  public void t0() {
    super.t0();
    lifecycleSubject.onNext(FragmentEvent.RESUME);
  }

  @Override
  public void s0() {
    lifecycleSubject.onNext(FragmentEvent.PAUSE);
    super.s0();
  }

  @Override
  @CallSuper
  public void u0() {
    super.u0();
    lifecycleSubject.onNext(FragmentEvent.START);
  }

  @Override
  public void v0() {
    lifecycleSubject.onNext(FragmentEvent.STOP);
    super.v0();
  }

  @Override
  public void o0() {
    lifecycleSubject.onNext(FragmentEvent.DESTROY);
    super.o0();
  }

  public abstract void initViews(View rootView);

  public abstract int getLayoutId();

  public abstract void initData();

  @NonNull
  @CheckResult
  public final <T> h.u.a.c<T> bindToLifecycle() {
    return h.u.a.e.a_2.b(lifecycleSubject);
  }

}
