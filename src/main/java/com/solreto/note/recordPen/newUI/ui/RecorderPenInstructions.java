/*
 * Shows an instructions page in a WebView. bindEvents builds the address by appending the stored
 * "defaultLanguage" preference to ApiConfig.baseUrl; for example, a stored "en" loads baseUrl +
 * "en". Both the toolbar back button and the hardware back key step back through the WebView
 * history before closing the screen. bindEvents, onClick and onKeyDown dereference webView, which
 * initViews assigns, so they rely on initViews having run first. The web and chrome clients add no
 * behaviour beyond the defaults, and load progress is ignored.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

import api.ApiConfig;

import app.util.PrefsHelper;

public class RecorderPenInstructions extends BaseActivity implements View.OnClickListener {

    public String TAG = RecorderPenInstructions.class.getSimpleName();
    public WebView webView;
    public TextView titleView;

    /**
     * When true, the toolbar back button closes the screen at once and skips the page history.
     */
    public boolean finishOnBack;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_recorder_pen_instructions;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.img_back) {
            if (finishOnBack) {
                finish();
                return;
            }
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindEvents() {
        String defaultL = PrefsHelper.getString("askSpName", "defaultLanguage");
        String url = ApiConfig.baseUrl + defaultL;
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            //页面加载开始时调用。
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            //页面加载结束时调用。
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            //获取加载进度。
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

        });

    }

    @Override
    public void initViews() {
        super.initViews();
        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.tvTitle);
        findViewById(R.id.img_back).setOnClickListener(this);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //keyCode == KeyEvent.KEYCODE_BACK当用户点击返回键的时候会调用该方法
        //返回true代表自己处理返回键不需要系统做多余的处理
        //返回false代表由系统处理返回键操作
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            //回到web前一历史记录
            webView.goBack();

            return true;
        }

        // With no page history, or for any other key, handling falls to the default, which for
        // back normally closes the activity.
        return super.onKeyDown(keyCode, event);
    }


}
