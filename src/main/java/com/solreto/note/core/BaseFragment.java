/*
 * Provides a base fragment with lazy loading and visibility callbacks for pager tabs and shown or
 * hidden fragments. lazyLoad marks the fragment on its first call and runs loadData on the second;
 * onActivityCreated makes one call and the first visible hint or un-hide makes the other, so data
 * loads only once both happened, in either order. After that, onVisible and onHidden report later
 * changes, and onResume skips its first call. Request callbacks mirror the activity base:
 * onFinish2 shows a loading dialog and the other callbacks close it.
 */
package com.solreto.note.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.model.BaseModel;

import app.util.ToastUtil;

public abstract class BaseFragment extends Fragment implements ResultCallback {
    public View rootView;

    /**
     * Lets onResume skip the first resume, since the first visibility is handled through lazyLoad
     * instead.
     */
    public boolean firstResume = true;
    /**
     * Shared by setUserVisibleHint and onHiddenChanged, so only the first visible event from
     * either path reaches lazyLoad.
     */
    public boolean firstVisible = true;
    public boolean firstHidden = true;

    //是否已被初始化
    public boolean initialized;
    public String tag;
    public MaterialDialog loadingDialog;
    public MaterialDialog tipDialog;
    //输入法管理
    public InputMethodManager inputMethodManager;
    public BaseActivity activity;

    public BaseFragment() {
        // Holds the subclass's simple class name, taken when the fragment is constructed.
        tag = getClass().getSimpleName().toString();
    }

    /**
     * The loading dialog is nulled and rebuilt later, while the tip dialog is only hidden and
     * keeps its reference.
     */
    public void dismissDialogs() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (null != tipDialog) {
            tipDialog.dismiss();
        }
    }

    public abstract int getLayoutId(Bundle savedInstanceState);

    public abstract void loadData();

    public abstract void onVisible();

    public abstract void onFirstHidden();

    public abstract void onHidden();

    public void onViewInflated(View view) {

    }

    /**
     * Depends on activity from onAttach and inputMethodManager from onCreateView, so it only works
     * after both have run.
     */
    public void hideKeyboard() {
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Example: a pager gives the visible hint first, so that call only sets initialized;
     * onActivityCreated later triggers loadData. The reverse order loads on the hint.
     */
    public synchronized void lazyLoad() {
        if (initialized) {
            loadData();
        } else {
            initialized = true;
        }
    }

    @Override
    public void onFinish2() {
        // Unlike the activity version, this dialog keeps the default cancelable setting and is
        // shown again on every call, even when already visible.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(activity)
                    .content(getErrorMessage(R.string.loading))
                    .progress(true, 0)
                    .show();
        } else {
            loadingDialog.show();
        }
    }

    @Override
    public void onError(int code) {
        dismissDialogs();
        showToast(getErrorMessage(R.string.smssdk_network_error));
    }

    @Override
    public void onFailure2(int code, String message, int what) {
        dismissDialogs();
        showToast(message);
    }

    @Override
    public String getErrorMessage(int resId) {
        // Returns an empty string once detached because getString would throw
        // IllegalStateException without a host.
        if (isAdded()) {
            return getString(resId);
        }
        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so layout parameters on the layout's root element are not
        // applied.
        rootView = inflater.inflate(getLayoutId(savedInstanceState), null);
        onViewInflated(rootView);
        inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reached through show and hide transactions; the first visible change triggers lazyLoad,
        // and the first hide goes to onFirstHidden instead of onHidden.
        if (!hidden) {
            if (firstVisible) {
                firstVisible = false;
                //可见并且第一次执行
                lazyLoad();
            } else {
                onVisible();
            }
        } else {
            if (firstHidden) {
                firstHidden = false;
                onFirstHidden();
            } else {
                onHidden();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The visible hint defaults to true for fragments outside a pager, so pausing those also
        // reports onHidden.
        if (getUserVisibleHint()) {
            onHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            return;
        }
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onSuccess2(BaseModel model, int callCnt) {
        dismissDialogs();
    }

    public void showToast(String msg) {
        showToastOnUi(msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager path: the same first-time handling as onHiddenChanged, sharing its flags, so
        // whichever path fires first consumes them.
        if (isVisibleToUser) {
            if (firstVisible) {
                firstVisible = false;
                lazyLoad();
            } else {
                onVisible();
            }
        } else {
            if (firstHidden) {
                firstHidden = false;
                onFirstHidden();
            } else {
                onHidden();
            }
        }
    }

    public void showToastOnUi(final String msg, final int duration) {
        // Does nothing once detached, so late callbacks cannot toast for a fragment that is gone.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().show(AskApplication.getInstance(), msg);
                }
            });
        }
    }
}
