/*
 * Shows the space management screen: initData puts the title in the toolbar, and bindEvents then
 * shows a progress indicator with a computing-space message.
 */
package com.solreto.note.recordPen;

import android.os.Bundle;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

import titlebar.TitleBarConfig;

public class RecordPenSpaceManageActivity extends BaseActivity {

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_space_manage;
    }

    @Override
    public void initData() {
        TitleBarConfig titleBarConfig = new TitleBarConfig(getString(R.string.text_record_manage_title));
        setupToolbar(titleBarConfig);
    }

    @Override
    public void bindEvents() {
        showProgress(getString(R.string.text_record_space_computing_space));
    }
}
