/*
 * Provides a base list fragment that is separate from BaseFragment but offers similar callbacks,
 * with reloads driven by the visible hint. onCreateView inflates the layout, finds rlData and
 * layRefresh, calls onViewInflated, then initData before initViews. Data loads through loadData
 * when a visible hint arrives with a view, and again in each onStart while the last hint was
 * visible. onFinish2 shows a loading dialog that the success, error and failure callbacks close.
 */
package com.solreto.note.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.model.BaseModel;

import app.util.ToastUtil;

public abstract class BaseFragmentList extends Fragment implements ListResultCallback {
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public View rootView;
    /**
     * Starts false, so a fragment that never receives a hint skips the load in onStart.
     */
    public boolean isVisibleToUser;

    public MaterialDialog loadingDialog;
    public MaterialDialog tipDialog;
    /**
     * Assigned in onAttach by casting the host, which must therefore be a BaseActivity.
     */
    public BaseActivity activity;

    public abstract int getLayoutId(Bundle savedInstanceState);

    public abstract void initViews();

    public abstract void loadData();

    public abstract void initData();

    public void onViewInflated(View view) {

    }

    /**
     * Keeps both references, so showLoading later reuses the same loading dialog.
     */
    public void dismissDialogs() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        if (null != tipDialog) {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onFailure2(int code, String message, int what) {
        dismissDialogs();
        // A null or empty message still closes the dialogs but shows no toast.
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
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

    public void onRefreshChanged(boolean refreshing) {

    }

    public void showLoading() {
        if (loadingDialog == null) {
            // Calls getActivity() without a null check, so this must run while the fragment is
            // attached.
            if (!getActivity().isFinishing()) {
                loadingDialog = new MaterialDialog.Builder(getContext())
                        .cancelable(false)
                        .content(getErrorMessage(R.string.loading))
                        .autoDismiss(true)
                        .progress(true, 0)
                        .show();
            }
        } else {
            if (!getActivity().isFinishing()) {
                // Reshows only when hidden, so repeated onFinish2 calls do not stack dialogs.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.show();
                }

            }
        }
    }

    public void showToast(String msg) {
        showToastOnUi(msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so layout parameters on the layout's root element are not
        // applied; the layout must contain rlData and layRefresh.
        rootView = inflater.inflate(getLayoutId(savedInstanceState), null);
        recyclerView = rootView.findViewById(R.id.rlData);
        refreshLayout = rootView.findViewById(R.id.layRefresh);
        onViewInflated(rootView);
        initData();
        initViews();
        return rootView;
    }

    /**
     * Shows the loading dialog, as BaseFragment does.
     */
    @Override
    public void onFinish2() {
        showLoading();
    }

    @Override
    public void onError(int code) {
        dismissDialogs();
        showToast(getErrorMessage(R.string.smssdk_network_error));
    }

    @Override
    public void onSuccess2(BaseModel model, int callCnt) {
        dismissDialogs();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, but only when the last hint marked the fragment visible.
        if (getView() != null && isVisibleToUser) {
            loadData();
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Trace: a true hint with no view stores true and waits for onStart; a true hint with a
        // view loads at once, and the next onStart loads again; a false hint stores false, so
        // onStart skips.
        super.setUserVisibleHint(isVisibleToUser);
        //getUserVisibleHint() 可用来判断Fragment是否可见，这里可以防止些视图还未创建的时候就调用了loadData()
        if (getView() != null && getUserVisibleHint()) {
            // A hint that arrives before the view exists is recorded as is, so onStart loads
            // the data once the view is created.
            this.isVisibleToUser = true;
            loadData();
        } else {
            this.isVisibleToUser = isVisibleToUser;
        }
    }
}
