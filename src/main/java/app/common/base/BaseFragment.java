/*
 * Wraps each subclass layout in a shared frame that holds a status-bar spacer, a title bar and an
 * error view with a retry button. The frame is inflated once per instance and reused whenever the
 * view is recreated. onViewCreated then runs a fixed chain of setup hooks. addFragmentToStack
 * pushes the fragment onto an activity's back stack under a given or generated name, which
 * popCurrentStack later pops. The host activity must implement ItemSink and is told to remove the
 * current fragment on detach; the permission and load-state callbacks are mostly empty hooks for
 * subclasses.
 */
package app.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelrivik.android.base.coustom.view.PTitleBarView;
import com.pelrivik.android.base.utils.L;

import app.list.state.LoadStateListener;
import app.util.ServiceUtils;
import app.permission.core.PermissionCallbacks;
import app.permission.core.PermissionListener;
import app.permission.core.PermissionRationale;
import app.permission.request.Permission;
import app.permission.request.RationaleListener;
import app.ui.ids.ViewIds;

import java.util.List;

/**
 * @description Fragment基类
 */
public abstract class BaseFragment extends Fragment implements ViewLifecycle, LoadStateListener, PermissionListener, RationaleListener, PermissionCallbacks {
    /**
     * Set only when setStatusBarColor first creates the spacer view; it stays 0 until then.
     */
    public int statusBarHeight;
    /**
     * Created lazily by setStatusBarColor and inserted as the first child of rootView; it is null
     * until then.
     */
    public View statusBarView;
    /**
     * Back-stack entry name this instance was last added under; popCurrentStack pops it, and it
     * stays null for a fragment never added through addFragmentToStack.
     */
    public String stackName;
    /**
     * Inflated on the first onCreateView and kept for the life of the instance, so later view
     * creations reuse the same tree and the subclass layout is never inflated twice.
     */
    public ViewGroup rootView;
    public Unbinder unbinder;
    /**
     * Taken from the host activity on each view creation and cleared in onDetach.
     */
    public ItemSink backHandler;
    /**
     * Container in the base layout that receives getLayoutId(); if the base layout lacks it, the
     * subclass layout is not inflated at all.
     */
    public RelativeLayout contentLayout ;
    /**
     * Looked up from rootView on first use in initTitleBar, then reused.
     */
    public PTitleBarView titleBarView;
    /**
     * Looked up from rootView on first use in initNetworkRetry; the base layout must contain both
     * err_view and network_retry or that method throws NullPointerException.
     */
    public View errView;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null activity also fails instanceof, so a detached fragment throws here too.
        if (!(getActivity() instanceof ItemSink)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            backHandler = (ItemSink) getActivity();
        }

        if(rootView == null) {
            rootView = (ViewGroup) inflater.inflate(LayoutIds.fragment_base_layout, container, false);
            contentLayout = rootView.findViewById(ViewIds.content_layout);
            if ( contentLayout!= null ){
                // attachToRoot is true, so the subclass views become children of contentLayout
                // rather than being returned.
                inflater.inflate(getLayoutId(), contentLayout, true);
            } else {
                L.debug("contentLayout is null");
            }
        }
        // The cached root may still belong to the previous container; it is removed first because
        // adding a view that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Binding is redone for each new view against the cached root, and onDetach releases it.
        unbinder = ButterKnife.bind(this,rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touches, so taps on a fragment added over another one do not
        // fall through to the views beneath.
        view.setClickable(true);
        // The status and title bars are set up before the subclass hook, so initViews already
        // sees them. initData runs last, after the listeners exist.
        initStatusBar();
        initTitleBar();
        initViews(view,savedInstanceState);
        initNetworkRetry();
        setListeners();
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Default spacer background; subclasses override this to choose another colour resource or
     * skip the spacer.
     */
    public void initStatusBar() {
        setStatusBarColor(ColorRes.c3);
    }

    /**
     * Does nothing until the spacer exists, and the argument is a resource id, not a colour value.
     */
    public void updateStatusBarColor(int colorRes) {
        if(statusBarView != null) {
            statusBarView.setBackgroundResource(colorRes);
        }
    }

    /**
     * Only detaches the spacer; statusBarView keeps its reference, so a later setStatusBarColor
     * recolours it without adding it back.
     */
    public void removeStatusBarView(){
        if ( rootView == null || statusBarView == null ){
            return;
        }
        rootView.removeView(statusBarView);
    }

    public void popStack(String stackName){
        try {
            if(getFragmentManager() != null) {
                // POP_BACK_STACK_INCLUSIVE pops the named entry together with every entry above
                // it; exceptions such as popping after state is saved are logged and swallowed.
                getFragmentManager().popBackStack(stackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            L.debug(e.getMessage());
        }
    }

    public void popCurrentStack(){
        popStack(stackName);
    }

    public void launchActivity(Class activity) {
        // Returns quietly when detached; a failed start, such as an unregistered activity, is only
        // printed.
        if(getActivity() == null || getContext() == null ) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(getActivity(), activity);
            getContext().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void addFragment(FragmentActivity activity) {
        addFragment(activity, null);
    }

    public void addFragment(FragmentActivity activity, String resultTag) {
        addFragment(activity, null, resultTag, false);
    }

    /**
     * @description 增加Fragment
     */
    public void addFragment(FragmentActivity activity, String stackName, String resultTag, boolean titleRight) {
        // Adds into the ViewIds.root container with 0 for both animations, so the transition is
        // not animated.
        addFragmentToStack(activity, ViewIds.root, stackName, resultTag, 0, 0, titleRight);
    }

    /**
     * @description 增加Fragment
     */
    public void addFragmentToStack(FragmentActivity activity, int id, String stackName, String resultTag, int enter, int exit, boolean titleRight) {
        try {
            // A second add of the same instance first pops its earlier entry, so one fragment does
            // not sit in the stack twice.
            if (!TextUtils.isEmpty(this.stackName)) {
                popStack(this.stackName);
                this.stackName = null;
            }
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            if (stackName == null) {
                // The generated name is the time in milliseconds followed by the hash code, e.g.
                // 1000 and 42 give "100042".
                long time = System.currentTimeMillis();
                stackName = String.valueOf(time) + hashCode();
            }
            args.putString("FRAGMENT_STACKNAME", stackName);
            this.stackName = stackName;

            args.putString("FRAGMENT_TAG_KEY", resultTag);
            args.putBoolean("FRAGMENT_IS_SECOND", true);
            args.putBoolean("fragment_is_title_right", titleRight);
            // Reached after the bundle is filled, but when the activity is gone or finishing
            // nothing is set or committed.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            setArguments(args);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            if (transaction != null) {
                // The same pair is passed for the pop animations, so going back plays the enter
                // and exit animations again.
                transaction.setCustomAnimations(enter, exit, enter, exit);
                transaction.addToBackStack(this.stackName);
                transaction.add(id, this, resultTag);
                transaction.addToBackStack(stackName);
                // Allows a commit after the activity saved its state, at the cost of losing this
                // transaction if that state is restored.
                transaction.commitAllowingStateLoss();
            }
            if (activity != null) {
                // Runs the commit at once, so the fragment is attached by the time this method
                // returns.
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBackHandled() {
        return false;
    }

    public void initTitleBar()   {
        if(titleBarView == null) {
            titleBarView = rootView.findViewById(ViewIds.base_title_bar);
        }
        // Relies on initStatusBar having run and on the base layout holding base_title_bar; a
        // missing view throws NullPointerException here.
        titleBarView.setTitleBar(this);
        titleBarView.setVisibility(View.VISIBLE);
        //默認為APP名称
        titleBarView.setSubPageTitle(getString(StringRes.app_name));
        titleBarView.setPageLeftBackDrawable(getActivity(), -1);
    }

    /**
     * Final so the retry wiring cannot be replaced; subclasses react through onRetryClick instead.
     */
    public final void initNetworkRetry()  {
        if(errView == null) {
            errView = rootView.findViewById(ViewIds.err_view);
        }
        errView.findViewById(ViewIds.network_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps inside the debounce window reported by isRapidCall are dropped
                // before reaching onRetryClick.
                if(ServiceUtils.isRapidCall()) {
                    return;
                }
                onRetryClick();
            }
        });
    }
    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        if (ServiceUtils.isRapidTap()) {
            return;
        }
        // Reads the first element, so the list must be non-empty or this throws
        // IndexOutOfBoundsException.
        L.debug( "leon   onFailed"+requestCode+   "   >>>   "+deniedPermissions.get(0) + "权限开启失败");

        // Only permanently denied permissions lead to the dialog, and only while the activity is
        // alive; other denials end here silently.
        if (Permission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            if(getActivity() != null && !getActivity().isFinishing()) {
                Permission.getInstance(getActivity()).show();
            }
            return;
        }
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
        // Same non-empty precondition as onFailed; nothing beyond logging happens on success.
        L.debug( "leon onSucceed   requestCode"+requestCode+ "   >>>   "+grantedPermissions.get(0) + "权限已开启");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root from its container while keeping rootView, so the next
        // onCreateView can attach it again.
        if(rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Binding is released here rather than in onDestroyView, and the host is told to drop its
        // current fragment before the reference is cleared.
        if(unbinder != null) {
            unbinder.unbind();
        }
        unbinder = null;
        if ( backHandler != null ) {
            backHandler.removeCurrentFragment();
        }
        backHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        L.debug(getClass().getName() + " fragment onStart");
    }

    public void setStatusBarColor(int color){
        if ( statusBarView == null){
            // The spacer has full width and the status bar's height and goes in at index 0, above
            // the other children; if rootView is still null it is created but never added, and
            // later calls only recolour it.
            statusBarView = new View(getContext());
            statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.requestLayout();
            statusBarView.setBackgroundResource(color);
            if ( rootView != null ) {
                rootView.addView(statusBarView, 0);
            }
        } else {
            statusBarView.setBackgroundResource(color);
        }
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, PermissionRationale rationale) {
        L.debug( "leon "+ "申请" + "  showRequestPermissionRationale");

        if (ServiceUtils.isRapidTap()) {
            return;
        }
        // No rationale UI is shown; the request proceeds at once, unless a rapid tap returns
        // first, leaving the rationale neither proceeded nor cancelled.
        rationale.proceed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards each result to every child fragment and does not call super.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if ( fragments != null ) {
            for (Fragment fragment : fragments){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Called by the retry button after debouncing; the default does nothing.
     */
    public void onRetryClick() {

    }

    /**
     * Layout inflated into contentLayout once, on the first onCreateView of the instance.
     */
    public abstract int getLayoutId();

    /**
     * The load-state callbacks below and showError are empty defaults for subclasses to override.
     */
    @Override
    public void onLoadSuccess() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onLoadComplete() {

    }

    public void showError() {

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onLoadingChanged(boolean itemsEmpty) {

    }
}
