/*
 * Inflates a layout holding one icon into this container and swaps that icon's image between two
 * modes. Both constructors call initView, so icon is set before setCurrentMode can use it.
 */
package com.solreto.note.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solreto.note.R;

public class SIOnOfflineSwitchView extends RelativeLayout{

    public ImageView icon;

    public SIOnOfflineSwitchView(Context context) {
        super(context);
        initView(context);
    }

    public SIOnOfflineSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_si_on_offline_switch,this,true);
        icon = findViewById(R.id.ivIcon);
    }

    /**
     * true shows the offline image and false shows the online one.
     */
    public void setCurrentMode(boolean isOn){
        if(isOn){
            icon.setImageResource(R.mipmap.ic_interpretation_use_offline);
        }else{
            icon.setImageResource(R.mipmap.ic_interpretation_use_online);
        }
    }
}
