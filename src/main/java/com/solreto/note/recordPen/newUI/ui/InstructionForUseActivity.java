/*
 * Shows a menu of two instruction guides. Both rows open RecorderPenInstructions: the hardware row
 * passes "isSoftware" false and the software row passes true. The back icon closes the screen.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

public class InstructionForUseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_instruction_for_use;
    }

    @Override
    public void initViews() {
        super.initViews();

        //设置点击事件
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.llPenHardware).setOnClickListener(this);
        findViewById(R.id.llPenSoftware).setOnClickListener(this);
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
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.llPenHardware) {
            // Same target screen for both rows; only the boolean extra chooses which guide it
            // shows.
            Intent intent = new Intent(this, RecorderPenInstructions.class);
            intent.putExtra("isSoftware", false);
            startActivity(intent);
        } else if (id == R.id.llPenSoftware) {
            Intent intent = new Intent(this, RecorderPenInstructions.class);
            intent.putExtra("isSoftware", true);
            startActivity(intent);
        }
    }
}
