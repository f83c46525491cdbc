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

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelrivik.android.base.coustom.view.PTitleBarView;
import com.pelrivik.android.base.utils.L;

import app.list.state.LoadStateListener;
import app.util.ServiceUtils;
import app.permission.request.Permission;
import app.permission.request.PermissionListener;
import app.permission.request.Rationale;
import app.permission.request.RationaleListener;
import app.ui.core.fragment.host.BaseHost;

import java.util.List;

/**
 * @description Fragment基类
 */
public abstract class BaseFragment extends BaseHost implements ViewLifecycle, LoadStateListener, PermissionListener, RationaleListener {
    public int statusBarHeight;
    public View statusBarView;
    public String stackName;
    /**
     * Kept when the view is destroyed, so the layout is inflated only once per fragment instance.
     */
    public ViewGroup rootView;
    public Unbinder unbinder;
    /**
     * Taken from the host activity on each view creation and cleared in r0.
     */
    public ItemSink backHandler;
    public RelativeLayout contentLayout ;
    public PTitleBarView titleBarView;
    public View errView;


    @Override
    @Nullable
    public View a(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity must implement ItemSink; otherwise view creation fails with
        // ClassCastException.
        if (!(p() instanceof ItemSink)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            backHandler = (ItemSink) p();
        }

        if(rootView == null) {
            rootView = (ViewGroup) inflater.inflate(LayoutIds.fragment_base_layout, container, false);
            contentLayout = rootView.findViewById(IdRes.content_layout);
            if ( contentLayout!= null ){
                inflater.inflate(getLayoutId(), contentLayout, true);
            } else {
                L.b("contentLayout is null");
            }
        }
        // A reused rootView may still be attached to the previous container. A view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Binding is redone for each new view against the cached root, and r0 releases it.
        unbinder = ButterKnife.a(this,rootView);
        return rootView;
    }

    @Override
    public void b(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.b(view, savedInstanceState);
        // A clickable root consumes touches, so they do not reach views stacked underneath.
        view.setClickable(true);
        // The status and title bars are set up before the subclass hook, so onViewCreated already
        // sees them. initData runs last, after the listeners exist.
        initStatusBar();
        initTitleBar();
        onViewCreated(view,savedInstanceState);
        initNetworkRetry();
        setListeners();
        initData();
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    public void initStatusBar() {
        setStatusBarColor(ColorRes.c3);
    }

    public void updateStatusBarColor(int colorRes) {
        if(statusBarView != null) {
            statusBarView.setBackgroundResource(colorRes);
        }
    }

    public void removeStatusBarView(){
        if ( rootView == null || statusBarView == null ){
            return;
        }
        rootView.removeView(statusBarView);
    }

    public void popStack(String stackName){
        try {
            if(E() != null) {
                E().a(stackName, 1);
            }
        } catch (Exception e) {
            L.b(e.getMessage());
        }
    }

    public void popCurrentStack(){
        popStack(stackName);
    }

    public void launchActivity(Class activity) {
        if(p() == null || w() == null ) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(p(), activity);
            w().startActivity(intent);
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
        addFragmentToStack(activity, IdRes.root, stackName, resultTag, 0, 0, titleRight);
    }

    /**
     * @description 增加Fragment
     */
    public void addFragmentToStack(FragmentActivity activity, int id, String stackName, String resultTag, int enter, int exit, boolean titleRight) {
        try {
            // A fragment already on a stack is popped first, so it has at most one entry.
            if (!TextUtils.isEmpty(this.stackName)) {
                popStack(this.stackName);
                this.stackName = null;
            }
            Bundle args = u();
            if (args == null) {
                args = new Bundle();
            }
            if (stackName == null) {
                // The generated name is the time in milliseconds followed by the hash code. For
                // example, time 1000 and hash 42 give "100042".
                long time = System.currentTimeMillis();
                stackName = String.valueOf(time) + String.valueOf(hashCode());
            }
            args.putString("FRAGMENT_STACKNAME", stackName);
            this.stackName = stackName;

            if (resultTag == null) {
                resultTag = null;
            }
            args.putString("FRAGMENT_TAG_KEY", resultTag);
            args.putBoolean("FRAGMENT_IS_SECOND", true);
            args.putBoolean("fragment_is_title_right", titleRight);
            if (activity == null || activity.isFinishing()) {
                return;
            }
            m(args);
            e.m.d.s transaction = activity.v().b();
            if (transaction != null) {
                transaction.a(enter, exit, enter, exit);
                transaction.a(this.stackName);
                transaction.a(id, this, resultTag);
                transaction.a(stackName);
                transaction.b();
            }
            if (activity != null) {
                activity.v().u();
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
            // Assumes rootView is set and contains base_title_bar; otherwise this throws
            // NullPointerException.
            titleBarView = rootView.findViewById(IdRes.base_title_bar);
        }
        titleBarView.setTitleBar(this);
        titleBarView.setVisibility(View.VISIBLE);
        //默認為APP名称
        titleBarView.setSubPageTitle(a(app.common.base.StringRes.app_name));
        titleBarView.setPageLeftBackDrawable(p(), -1);
    }

    public final void initNetworkRetry()  {
        if(errView == null) {
            // Assumes rootView contains err_view with a network_retry child; otherwise this throws
            // NullPointerException.
            errView = rootView.findViewById(IdRes.err_view);
        }
        errView.findViewById(IdRes.network_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in quick succession are ignored, so a retry is not fired twice.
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
        // deniedPermissions must not be empty, because get(0) throws otherwise.
        L.b( "leon   onFailed"+requestCode+   "   >>>   "+deniedPermissions.get(0) + "权限开启失败");

        // The settings dialog shows only for permanently denied permissions and only while the
        // activity is alive.
        if (Permission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            if(p() != null && !p().isFinishing()) {
                Permission.getInstance(p()).show();
            }
            return;
        }
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
        // grantedPermissions must not be empty, because get(0) throws otherwise.
        L.b( "leon onSucceed   requestCode"+requestCode+ "   >>>   "+grantedPermissions.get(0) + "权限已开启");

    }

    @Override
    public void a(Context context) {
        super.a(context);
    }

    @Override
    public void q0() {
        super.q0();
        // Detaching the cached root here lets the next view creation attach it again.
        if(rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void o0() {
        super.o0();
    }

    @Override
    public void r0() {
        super.r0();
        if(unbinder != null) {
            unbinder.a();
        }
        unbinder = null;
        if ( backHandler != null ) {
            backHandler.clear();
        }
        backHandler = null;
    }

    @Override
    public void s0() {
        super.s0();
    }

    @Override
    public void u0() {
        super.u0();
        L.b(getClass().getName() + " fragment onStart");
    }

    public void setStatusBarColor(int color){
        if ( statusBarView == null){
            // Created once and added at index 0 of the root; later calls only recolour it. If
            // rootView is still null, the view is built but never added.
            statusBarView = new View(w());
            statusBarHeight = StatusBarUtils.getStatusBarHeight(p());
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
    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
        L.b( "leon "+ "申请" + "  showRequestPermissionRationale");

        if (ServiceUtils.isRapidTap()) {
            return;
        }
        // No rationale is shown. The request proceeds at once unless ServiceUtils.isRapidTap()
        // reports true.
        rationale.proceed();
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        // Forwards the result to every child fragment; super is not called.
        List<Fragment> fragments = v().A();
        if ( fragments != null ) {
            for (Fragment fragment : fragments){
                fragment.a(requestCode, resultCode, data);
            }
        }
    }

    public void onRetryClick() {

    }

    public abstract int getLayoutId();

    @Override
    public void showContent() {

    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadFinished(boolean success) {

    }
}
