/*
 * Base class for fragments: onAttach records the context and host activity, toasts delegate to
 * BaseActivity, and one progress dialog is created lazily and reused.
 */
package com.fendavo.sharecom.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类：所在的Activity、提示和进度框
 */
public class BaseFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Read after super.onAttach, when getActivity already returns the host.
        mActivity = getActivity();
    }

    protected void showToast(Context context, String msg) {
        BaseActivity.showToast(context, msg);
    }

    protected void showToast(Context context, String msg, int imgRes) {
        BaseActivity.showToast(context, msg, imgRes);
    }

    protected void startProgressDialog(String msg) {
        if (progressDialog == null) {
            // Built on mActivity, so call only after onAttach has run; later calls reuse this
            // dialog.
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
