/*
 * Shows a single location-permission prompt whose open button starts the location permission
 * request through LocationPermission. The close icon finishes the screen. Whatever comes back
 * first, an activity result or a permission result, also finishes it.
 */
package com.solreto.note.recordPen.newUI.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.recordPen.utils.LocationPermission;

import java.util.ArrayList;

public class RequestSingleAuthorityActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout openLayout;

    public ArrayList permissionList = new ArrayList();

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_request_single_authority;
    }

    @Override
    public void initViews() {
        super.initViews();

        //初始化成员变量
        openLayout = findViewById(R.id.rlOpen);

        //设置点击事件
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.rlOpen).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindEvents() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            finish();
        } else if (id == R.id.rlOpen) {
            // The request is passed this activity, so whatever it launches reports back through
            // the two callbacks below.
            requestLocation();
        }
    }

    //region 请求定位
    private void requestLocation() {
        LocationPermission.requestLocationPermission(this, AskApplication.getSdk(this));
    }
    //endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor resultCode is checked, so any returning result closes the
        // screen.
        super.onActivityResult(requestCode, resultCode, data);

        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Closes the screen whatever the grant results are. The outcome is not passed on from
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        finish();
    }
}
