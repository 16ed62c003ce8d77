/*
 * Once the page has loaded, pushes the activity's summary markdown into the page by calling its
 * updateMindmap script function, on the UI thread where evaluateJavascript must run.
 */
package com.solreto.note.recordPen.test;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MindMapWebClient extends WebViewClient {

    private final MindMapActivity activity;

    public MindMapWebClient(MindMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        activity.runOnUiThread(() -> {
            // The text sits inside single quotes in the script, which is why it goes through
            // escapeJs first.
            String js = "javascript:updateMindmap('" + MindMapActivity.escapeJs(activity, activity.summaryMarkdown) + "')";
            MindMapActivity.getWebView(activity).evaluateJavascript(js, null);
        });
    }
}
