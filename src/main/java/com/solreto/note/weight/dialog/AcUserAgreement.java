/*
 * Shows a web page in a WebView with a matching title, and closes when either of two buttons is
 * tapped. bindEvents reads the intent extras to pick the address and the title, then installs the
 * page and progress listeners that call dismissDialogs once loading completes. initData and
 * bindEvents both use the webView found in initViews, so initViews must run before them.
 */
package com.solreto.note.weight.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;

import api.ApiConfig;

public class AcUserAgreement extends BaseActivity implements View.OnClickListener {
    public WebView webView;
    public TextView titleView;


    @Override
    public void initViews() {
        super.initViews();
        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.tvTitle);
        findViewById(R.id.lay_mine).setOnClickListener(this);
        findViewById(R.id.tvOk).setOnClickListener(this);

    }

    @Override
    public void bindEvents() {
        // A missing or empty "url" extra falls back to ApiConfig.USER_AGREEMENT_URL.
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = ApiConfig.USER_AGREEMENT_URL;
        }
        webView.getSettings().setJavaScriptEnabled(true);// 启用Javascript
        webView.setWebViewClient(new WebViewClient());  // 防止加载网页时调起系统浏览器
        webView.loadUrl(url);
        // The purchase flag is checked last and overrides the other title. For example, both flags
        // true gives the purchase agreement title, and both false gives the privacy policy title.
        boolean userAgreement = getIntent().getBooleanExtra("isUserAgreement", false);
        boolean isPurchaseAgreement = getIntent().getBooleanExtra("isPurchaseAgreement", false);
        if (userAgreement) {
            titleView.setText(getResources().getString(R.string.text_create_user_user_agreement));
        } else {
            titleView.setText(getResources().getString(R.string.text_create_user_privacy_policy));
        }
        if (isPurchaseAgreement) {
            titleView.setText(getResources().getString(R.string.text_purchase_agreement));
        }

        //webview监听
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // dismissDialogs is reached from here and again when progress hits 100, so one
                // load can call it twice.
                dismissDialogs();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

                onFinish2();
            }

        });


        //进度变化监听
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                //newProgress取值在0――100之间
                if (newProgress == 100) {

                    dismissDialogs();

                }

            }

        });

    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.dialog_user_agreement;
    }

    @Override
    public void initData() {
        // Lets pages served over HTTPS also load HTTP sub-resources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    @Override
    public void onClick(View view) {
        // Both ids lead to the same result, closing the activity.
        switch (view.getId()) {
            case R.id.tvOk:
            case R.id.lay_mine:
                finish();
                break;
        }
    }
}
