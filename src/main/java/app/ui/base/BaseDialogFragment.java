/*
 * Base for dialog fragments that inflate a layout from getLayoutId, bind its views with
 * ButterKnife, and then run subclass hooks in a fixed order. Each lifecycle callback pushes the
 * matching FragmentEvent into a BehaviorSubject. The RxLifecycle transformers use that subject to
 * end subscriptions at a chosen event or at the event that closes the current stage. Dismissal
 * reports to an optional listener, and show removes any earlier instance of this fragment before
 * adding it. When a subclass sets rootView, the root gets top padding equal to the status bar
 * height once the view is laid out at the top edge of the screen.
 */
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelrivik.android.base.utils.L;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import app.common.base.StatusBarUtils;
import app.log.EventUploader;

public abstract class BaseDialogFragment extends DialogFragment implements LifecycleProvider<FragmentEvent>,
        DialogInterface.OnKeyListener {
  public View rootView;

  public Unbinder unbinder;


  /**
   * A BehaviorSubject replays its latest event to new subscribers, so bindToLifecycle can tell
   * which stage the fragment is in at subscribe time.
   */
  public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

  /**
   * Optional; it is called with a null dialog argument after either dismiss path.
   */
  public DialogInterface.OnDismissListener dismissListener;

  @Override
  public void dismiss() {
    // If super.dismiss() throws, the exception is dropped and the dismiss listener is not called.
    try {
      super.dismiss();
      notifyDismiss();
    } catch (Exception e) { }
  }

  @Override
  public void dismissAllowingStateLoss() {
    super.dismissAllowingStateLoss();
    notifyDismiss();
  }

  public final void notifyDismiss() {
    if (dismissListener != null) {
      // The listener receives null instead of the dialog, so a listener that reads its argument
      // gets null.
      dismissListener.onDismiss(null);
    }
  }

  public void show(FragmentManager fragmentManager) {
    show(fragmentManager, "");
  }

  @Override
  public void show(FragmentManager fragmentManager, String tag) {

    // Remove this fragment in one transaction, then add it again in a new one
    if (fragmentManager != null) {
      // Removing first means a fragment already held by the manager is not added a second time.
      // Committing while allowing state loss lets this run even after the activity has saved its
      // state. A null manager shows nothing.
      FragmentTransaction ft = fragmentManager.beginTransaction();
      ft.remove(this);
      ft.commitAllowingStateLoss();
      ft = fragmentManager.beginTransaction();
      ft.add(this, tag);
      ft.commitAllowingStateLoss();
    }
  }

  @Override
  @CallSuper
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle has to run before the dialog is created, which is why it sits in onCreate; every
    // subclass gets StyleRes.DialogTheme.
    setStyle(DialogFragment.STYLE_NORMAL, StyleRes.DialogTheme);
    L.debug("Upload Screen: ----- " + getClass().getSimpleName() + " -----");
    lifecycleSubject.onNext(FragmentEvent.CREATE);
  }

  public void log(String message) {
    EventUploader.recordEvent(message);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    lifecycleSubject.onNext(FragmentEvent.ATTACH);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Subclasses can override createView to supply a different view; views are then bound on
    // whatever it returns.
    View view = createView(inflater, container);
    // The binding is released in onDetach(), not when the view is destroyed.
    unbinder = ButterKnife.bind(this, view);
    // Key events from the dialog go to onKey, which this abstract class leaves to subclasses to
    // implement.
    getDialog().setOnKeyListener(this);
    return view;
  }

  @CallSuper
  public View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
    // Passing the container as parent attaches the layout to it when the container is non-null.
    return inflater.inflate(getLayoutId(), container);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    // The order is initViews, initData, onPostViewCreated, top padding, then initListeners, so
    // listeners are attached only after views and data are set up.
    initViews(view);
    initData();
    onPostViewCreated();
    adjustTopPadding(view);
    initListeners();
  }

  /**
   * Empty hook for subclasses; it runs after initData and before listeners are attached.
   */
  public void onPostViewCreated() {

  }

  public abstract void initListeners();

  public final void adjustTopPadding(final View view) {
    // 动态修正root布局的padding值
    if (rootView != null) {
      // The listener stays registered until a layout pass places the view at screen y 0; a view
      // laid out at, for example, y 75 keeps the listener and gets no padding.
      view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if (view != null && BaseDialogFragment.this.rootView != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int screenTop = location[1];
            if(screenTop == 0) {
              BaseDialogFragment.this.rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
              view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
          }
        }
      });
    }
  }

  @Override
  @CallSuper
  public void onDestroyView() {
    // Teardown events are emitted before the call to super and setup events after it, so
    // subscribers bound to an ending event are released while the fragment is still in its earlier
    // state.
    lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
    super.onDestroyView();
  }

  @Override
  @CallSuper
  public void onDetach() {
    lifecycleSubject.onNext(FragmentEvent.DETACH);
    super.onDetach();
    // Bound fields still point at the old view between onDestroyView and onDetach; the null check
    // keeps a repeated onDetach from unbinding twice.
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }


  @Override
  @CallSuper
  public void onResume() {
    super.onResume();
    lifecycleSubject.onNext(FragmentEvent.RESUME);
  }

  @Override
  public void onPause() {
    lifecycleSubject.onNext(FragmentEvent.PAUSE);
    super.onPause();
  }

  @Override
  @CallSuper
  public void onStart() {
    super.onStart();
    lifecycleSubject.onNext(FragmentEvent.START);
  }

  @Override
  public void onStop() {
    lifecycleSubject.onNext(FragmentEvent.STOP);
    super.onStop();
  }

  @Override
  public void onDestroy() {
    lifecycleSubject.onNext(FragmentEvent.DESTROY);
    super.onDestroy();
  }

  public abstract void initViews(View rootView);

  public abstract int getLayoutId();

  public abstract void initData();

  @NonNull
  @CheckResult
  public final Observable<FragmentEvent> lifecycle() {
    // hide() keeps callers from casting the result back to the subject and pushing their own
    // events.
    return lifecycleSubject.hide();
  }

  @NonNull
  @CheckResult
  public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
    // Bound streams complete the next time the given event is emitted.
    return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
  }

  @NonNull
  @CheckResult
  public final <T> LifecycleTransformer<T> bindToLifecycle() {
    return RxLifecycleAndroid.bindFragment(lifecycleSubject);
  }

}
