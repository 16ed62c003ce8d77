/*
 * Exists only to show a privacy dialog when it starts. The dialog cannot be dismissed by back or
 * outside touch. Either of its two buttons dismisses it and finishes the activity, so the screen
 * lasts exactly as long as the dialog.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

import app.dialog2.PrivacyDialog;

public class UserPrivacyAgreementActivity extends BaseActivity {

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_user_privacy_agreement;
    }

    @Override
    public void bindEvents() {

    }

    @Override
    public void initData() {

        showPrivacyDialog();
    }

    private void showPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setCancelable(false);
        // The layout is inflated and set as content before the findViewById calls below. Those
        // lookups search the dialog's own content and would find nothing without it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_user_privacy, null);
        dialog.setContentView(view);
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

}
