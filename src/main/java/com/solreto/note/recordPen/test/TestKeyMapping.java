/*
 * Shows fifteen label and input pairs filled with fixed text: each label names an entry and its
 * input holds a fixed string of hex digits that can be edited. initViews binds the views by id and
 * initData fills them, so initViews must run before initData.
 */
package com.solreto.note.recordPen.test;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷键映射
 */

public class TestKeyMapping extends BaseActivity {

    /**
     * Fields come in label and input pairs, one pair per row of the layout.
     */
    public TextView macLabel;
    public EditText macInput;
    public TextView tLabel;
    public EditText tInput;
    public TextView steLabel;
    public EditText steInput;
    public TextView typeLabel;
    public EditText typeInput;
    public TextView batLabel;
    public EditText batInput;
    public TextView listLabel;
    public EditText listInput;
    public TextView getsLabel;
    public EditText getsInput;
    public TextView sizeLabel;
    public EditText sizeInput;
    public TextView staLabel;
    public EditText staInput;
    public TextView saveLabel;
    public EditText saveInput;
    public TextView uLabel;
    public EditText uInput;
    public TextView timeLabel;
    public EditText timeInput;
    public TextView time2Label;
    public EditText time2Input;
    public TextView offsetLabel;
    public EditText offsetInput;
    public TextView otaLabel;
    public EditText otaInput;

    @Override
    public void bindEvents() {

    }

    @Override
    public void initData() {

        List<String> list = new ArrayList<>();
        list.add("APP+MAC");
        list.add("APP+T");
        list.add("APP+STE");
        list.add("APP+TYPE");
        list.add("APP+BAT");
        list.add("APP+LIST");
        list.add("APP+GETS");
        list.add("APP+SIZE");

        // Each label's text is set just before its input, pairing row by row with the order in
        // initViews.
        macLabel.setText("APP+MAC");
        macInput.setText("4150502b4d4143");

        tLabel.setText("APP+T");
        tInput.setText("4150502b54");

        steLabel.setText("APP+STE");
        steInput.setText("4150502b535445");

        typeLabel.setText("APP+TYPE");
        typeInput.setText("4150502b54595045");

        batLabel.setText("APP+BAT");
        batInput.setText("4150502b424154");

        listLabel.setText("APP+LIST");
        listInput.setText("4150502b4c495354");

        getsLabel.setText("APP+GETS");
        getsInput.setText("4150502b47455453");

        sizeLabel.setText("APP+SIZE");
        sizeInput.setText("4150502b53495a45");

        staLabel.setText("APP+STA");
        staInput.setText("4150502b535441");

        saveLabel.setText("APP+SAVE");
        saveInput.setText("4150502b53415645");

        uLabel.setText("APP+U");
        uInput.setText("4150502b552b");

        // From here the labels are plain values rather than command names, each paired the same
        // way with its own hex input.
        timeLabel.setText("20200508151939");
        timeInput.setText("3230323030353038313531393339");

        time2Label.setText("20200508152321");
        time2Input.setText("3230323030353038313532333231");

        offsetLabel.setText("+100340");
        offsetInput.setText("2b313030333430");

        otaLabel.setText("APP+BLEOTA");
        otaInput.setText("4150502b424c454f5441");
    }

    @Override
    public void initViews() {

        super.initViews();
        // Ids tv1/et1 through tv15/et15 map in field order, so the Nth label sits beside the Nth
        // input.
        macLabel = (TextView) findViewById(R.id.tv1);
        macInput = (EditText) findViewById(R.id.et1);
        tLabel = (TextView) findViewById(R.id.tv2);
        tInput = (EditText) findViewById(R.id.et2);
        steLabel = (TextView) findViewById(R.id.tv3);
        steInput = (EditText) findViewById(R.id.et3);
        typeLabel = (TextView) findViewById(R.id.tv4);
        typeInput = (EditText) findViewById(R.id.et4);
        batLabel = (TextView) findViewById(R.id.tv5);
        batInput = (EditText) findViewById(R.id.et5);
        listLabel = (TextView) findViewById(R.id.tv6);
        listInput = (EditText) findViewById(R.id.et6);
        getsLabel = (TextView) findViewById(R.id.tv7);
        getsInput = (EditText) findViewById(R.id.et7);
        sizeLabel = (TextView) findViewById(R.id.tv8);
        sizeInput = (EditText) findViewById(R.id.et8);
        staLabel = (TextView) findViewById(R.id.tv9);
        staInput = (EditText) findViewById(R.id.et9);
        saveLabel = (TextView) findViewById(R.id.tv10);
        saveInput = (EditText) findViewById(R.id.et10);
        uLabel = (TextView) findViewById(R.id.tv11);
        uInput = (EditText) findViewById(R.id.et11);
        timeLabel = (TextView) findViewById(R.id.tv12);
        timeInput = (EditText) findViewById(R.id.et12);
        time2Label = (TextView) findViewById(R.id.tv13);
        time2Input = (EditText) findViewById(R.id.et13);
        offsetLabel = (TextView) findViewById(R.id.tv14);
        offsetInput = (EditText) findViewById(R.id.et14);
        otaLabel = (TextView) findViewById(R.id.tv15);
        otaInput = (EditText) findViewById(R.id.et15);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_test3;
    }
}
