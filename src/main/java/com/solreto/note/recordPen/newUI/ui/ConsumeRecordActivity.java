/*
 * Shows two paged lists of past purchases, recharge records and membership purchases, in a
 * ViewPager fed by FragmentAdapter. The back icon closes the screen.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.adapter.FragmentAdapter;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.fragment.ConsumeRecordFragment;
import com.solreto.note.recordPen.fragment.VIPRecordFragment;
import com.solreto.note.weight.recyclerTabLayout.SlidingTabLayout;

import java.util.ArrayList;

/**
 * @desc 消费记录
 */
public class ConsumeRecordActivity extends BaseActivity implements View.OnClickListener {

    public SlidingTabLayout tabLayout;

    public ViewPager viewPager;

    public ConsumeRecordFragment consumeFragment;

    public VIPRecordFragment vipFragment;

    /**
     * Order in this list sets the page order in the ViewPager.
     */
    public ArrayList fragments = new ArrayList();

    public FragmentAdapter pagerAdapter;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_consume_record;
    }

    @Override
    public void initViews() {
        super.initViews();

        //初始化成员变量
        tabLayout = findViewById(R.id.slidingTab);
        viewPager = findViewById(R.id.viewPager);

        //设置点击事件
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void initData() {
        consumeFragment = ConsumeRecordFragment.newInstance();
        vipFragment = VIPRecordFragment.newInstance();

        // Recharge records first, then membership purchases. List order is page order.
        fragments.add(consumeFragment);
        fragments.add(vipFragment);

        // The activity's own fragment manager owns both pages.
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void bindEvents() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onSuccess2(BaseModel data, int code) {
        // Replies are not handled here beyond the superclass.
        super.onSuccess2(data, code);
    }
}
