/*
 * Shows a screen with three permission rows (storage, phone state, fine location). Tapping a row
 * flips its check box. The open button returns the ticked permissions to the caller as an activity
 * result, and the skip text closes the screen without a result. The back key is swallowed, so a
 * press there does not close the screen.
 */
package com.solreto.note.recordPen.newUI.permission;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

import java.util.ArrayList;

public class RequestAllAuthorityActivity extends BaseActivity implements View.OnClickListener {
    public CheckBox fileCheckBox;

    public CheckBox statusCheckBox;

    public CheckBox locationCheckBox;

    public RelativeLayout openLayout;

    public TextView jumpText;

    /**
     * Filled only by finishWithPermissions and sent back as the "permissionList" extra; entries
     * are Manifest.permission strings.
     */
    public ArrayList permissionList = new ArrayList();

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_request_all_authority;
    }

    @Override
    public void initViews() {
        super.initViews();

        //初始化成员变量
        fileCheckBox = findViewById(R.id.fileCheckBox);
        statusCheckBox = findViewById(R.id.statusCheckBox);
        locationCheckBox = findViewById(R.id.locationCheckBox);
        openLayout = findViewById(R.id.rlOpen);
        jumpText = findViewById(R.id.tvJump);

        //设置点击事件
        findViewById(R.id.llFile).setOnClickListener(this);
        findViewById(R.id.llLocation).setOnClickListener(this);
        findViewById(R.id.llStatus).setOnClickListener(this);
        findViewById(R.id.tvJump).setOnClickListener(this);
        findViewById(R.id.rlOpen).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindEvents() {

    }

    /**
     * Reports RESULT_OK with the permissions of the ticked rows under the key "permissionList";
     * the caller then asks for them.
     */
    public final void finishWithPermissions() {
        // Cleared first so the list holds only the boxes ticked at this moment, never entries from
        // an earlier call.
        permissionList.clear();
        // Entries are added in a fixed order: storage, then phone state, then location. With
        // nothing ticked, an empty list is still returned with RESULT_OK.
        if (fileCheckBox.isChecked()) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (statusCheckBox.isChecked()) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (locationCheckBox.isChecked()) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        Intent intent = new Intent();
        intent.putExtra("permissionList", permissionList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlOpen) {
            finishWithPermissions();
        } else if (id == R.id.tvJump) {
            // Finishing without setResult leaves the standard default of RESULT_CANCELED with no
            // data intent, so the caller gets no permission list.
            finish();
        } else if (id == R.id.llFile) {
            // The row containers toggle the boxes. Their state is read only when rlOpen is tapped.
            fileCheckBox.toggle();
        } else if (id == R.id.llStatus) {
            statusCheckBox.toggle();
        } else if (id == R.id.llLocation) {
            locationCheckBox.toggle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it never reaches the default handling that
        // would finish the activity. All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
