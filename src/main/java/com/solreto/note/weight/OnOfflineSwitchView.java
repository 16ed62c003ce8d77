package com.solreto.note.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreto.note.R;

/**
 * The recording screen's engine switch: a label naming the engine in use and a switch icon, on
 * for the offline engine and off for the online one.
 */
public class OnOfflineSwitchView extends LinearLayout {
    public TextView label;
    public ImageView icon;
    public boolean offline;

    public OnOfflineSwitchView(Context context) {
        super(context);
        initView(context);
    }

    public OnOfflineSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        label.setTextColor(getResources().getColor(R.color.color_3333333));
        icon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.leftMargin = (int) (6 * getResources().getDisplayMetrics().density);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(icon, iconParams);
        setCurrentMode(false);
    }

    /**
     * true shows the offline engine (switch on), false the online engine (switch off).
     */
    public void setCurrentMode(boolean isOffline) {
        offline = isOffline;
        label.setText(isOffline ? R.string.text_switch_offline : R.string.text_switch_online);
        icon.setImageResource(isOffline ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
    }
}
