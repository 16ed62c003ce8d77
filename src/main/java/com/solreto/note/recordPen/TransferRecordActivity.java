/*
 * Shows transfer records in a view pager whose only page is a TransferRecordFragment created with
 * 111. initViews binds the tab layout, the pager and the back button. initData builds a
 * FragmentAdapter on the fragments list, so it needs viewPager already bound.
 */
package com.solreto.note.recordPen;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.adapter.FragmentAdapter;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.fragment.TransferRecordFragment;
import com.solreto.note.weight.recyclerTabLayout.SlidingTabLayout;

import java.util.ArrayList;

public class TransferRecordActivity extends BaseActivity implements View.OnClickListener {

    public ArrayList fragments = new ArrayList<>();
    public FragmentAdapter pagerAdapter;
    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    public TransferRecordFragment transferFragment;

    @Override
    public void initData() {
        String all = getString(R.string.text_transfer_record_all);
        String underWay = getString(R.string.text_transfer_record_running);
        String completed = getString(R.string.text_transfer_record_finish);

        transferFragment = TransferRecordFragment.newInstance(111);
        // The fragments list holds only this fragment, so the pager shows a single page.
        fragments.add(transferFragment);
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void bindEvents() {
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_transfer_record;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess2(BaseModel model, int messageWhat) {
        super.onSuccess2(model, messageWhat);
    }

    @Override
    public void initViews() {
        super.initViews();
        tabLayout = findViewById(R.id.slidingTab);
        viewPager = findViewById(R.id.viewPager);
        findViewById(R.id.img_back).setOnClickListener(this);
    }
}
