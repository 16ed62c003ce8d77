package template;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solreto.note.recordPen.model.RecordMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the summary template picker (assets/template/template.html) in the given WebView. The
 * page reports the choice through the "TemplateBridge" interface; the renderer adds the record's
 * id as fileId and hands the JSON (a TemplateBean) to the callback on the main thread. A cancelled
 * or unreadable choice is handed on as "".
 */
public class TemplateRenderer {

    public interface TemplateCallback {
        void onResult(String htmlTemplate);
    }

    private static final String PAGE = "file:///android_asset/template/template.html";

    private final RecordMessage record;
    private final TemplateCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public TemplateRenderer(WebView webView, RecordMessage record, TemplateCallback callback) {
        this.record = record;
        this.callback = callback;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "TemplateBridge");
        String title = record.getName() == null ? "" : record.getName();
        webView.loadUrl(PAGE + "?title=" + Uri.encode(title));
    }

    private void deliver(String result) {
        mainHandler.post(() -> callback.onResult(result));
    }

    /** What the page calls. */
    public class Bridge {
        /** json: {"templateId", "isSpeaker", "languages", "languagesCode", "aiModel"}. */
        @JavascriptInterface
        public void submit(String json) {
            try {
                JSONObject choice = new JSONObject(json);
                choice.put("fileId", record.getCliendId());
                deliver(choice.toString());
            } catch (JSONException | NullPointerException e) {
                deliver("");
            }
        }

        @JavascriptInterface
        public void cancel() {
            deliver("");
        }
    }
}
