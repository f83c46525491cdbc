/*
 * Base dialog fragment that publishes each lifecycle callback as a FragmentEvent on a
 * BehaviorSubject, so Rx streams can be bound to it through bindUntilEvent or bindToLifecycle.
 * onCreateView inflates getLayoutId, binds views with ButterKnife and registers the fragment as
 * the dialog's key listener. onViewCreated then calls initData, initViews and setListeners in that
 * order. onDetach unbinds the views. Subclasses supply the four abstract methods and the key
 * handling.
 */
package app.common.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Description:<br>
 * 基类Dialog
 */
public abstract class BaseDialogFragment extends DialogFragment implements LifecycleProvider<FragmentEvent>,
        DialogInterface.OnKeyListener {

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so a stream bound
     * mid-lifecycle still sees the current state.
     */
    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    public Unbinder unbinder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // With the two-argument inflate, a non-null container gets the view attached and is what
        // is returned.
        View view = inflater.inflate(getLayoutId(), container);
        // view可以为任意的控件
        unbinder = ButterKnife.bind(this, view);
        // getDialog must be non-null at this point. This class does not implement onKey, so
        // subclasses receive the key events.
        getDialog().setOnKeyListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // CREATE_VIEW is emitted before the init calls, so streams bound inside them already see
        // it. initData runs before initViews, so views can be filled from data loaded first.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        initData();
        initViews(view);
        setListeners();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is built in onCreateDialog, which runs after
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, Styles.DialogTheme);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onDestroy() {
        // Teardown events are emitted before super, so bound streams end before the fragment tears
        // down. Setup events are emitted after super.
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
        // Unbinding comes after DETACH. Nulling the field makes a second call do nothing.
        Unbinder unbinder = this.unbinder;
        if (unbinder != null) {
            unbinder.unbind();
        }
        this.unbinder = null;
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    public abstract int getLayoutId();
    public abstract void initViews(View view);
    public abstract void initData();
    public abstract void setListeners();

    @NonNull
    public final Observable<FragmentEvent> lifecycle() {
        // hide keeps callers from pushing events into the subject.
        return lifecycleSubject.hide();
    }

    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @NonNull
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // The end event depends on the latest event. For example, a stream bound after RESUME ends
        // at PAUSE, and one bound after CREATE_VIEW ends at DESTROY_VIEW.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    /**
     * 先移除当前 fragment，再重新添加显示
     *
     * @param manager your {@link FragmentManager}
     * @param tag     your tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager makes show a silent no-op.
        if (manager == null) {
            return;
        }
        try {
            // Removing first lets a fragment that is already added be shown again. An exception
            // from either transaction is printed and swallowed, so the dialog may not appear.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this);
            transaction.commit();
            transaction = manager.beginTransaction();
            transaction.add(this, tag);
            // The add commits allowing state loss, so it does not fail after the host saved its
            // state.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
