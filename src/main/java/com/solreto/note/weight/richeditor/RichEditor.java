package com.solreto.note.weight.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A rich text editor in a WebView: the page assets/richeditor/editor.html holds a contenteditable
 * body and the RE script, which this class drives and which reports back through the
 * "RichEditorBridge" JavaScript interface. Commands given before the page has loaded are kept
 * and run once it has.
 */
public class RichEditor extends WebView {

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    public interface OnDecorationChangeListener {
        /** The selected text and the formats active at the caret (BOLD, UNDERLINE, ...). */
        void onDecorationChanged(String text, List types);
    }

    public interface OnInitialLoadListener {
        void onInitialLoad(boolean isReady);
    }

    /**
     * Editing starts when the text gets the focus and ends when it loses it. The tabs name the
     * same two moments differently: entering edit mode is also reported as HTML mode, leaving it
     * as rich mode.
     */
    public interface EditorModeChangeListener {
        default void onEnterEditMode() {
        }

        default void onExitEditMode() {
        }

        default void onHtmlMode() {
        }

        default void onRichMode() {
        }
    }

    private static final String PAGE = "file:///android_asset/richeditor/editor.html";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> pending = new ArrayList<>();
    private boolean loaded;
    private OnTextChangeListener textChangeListener;
    private OnDecorationChangeListener decorationChangeListener;
    private OnInitialLoadListener initialLoadListener;
    private EditorModeChangeListener modeChangeListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onLoaded();
            }
        });
        loadUrl(PAGE);
    }

    private void onLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (String script : pending) {
            evaluateJavascript(script, null);
        }
        pending.clear();
        if (initialLoadListener != null) {
            initialLoadListener.onInitialLoad(true);
        }
    }

    /** Runs a script on the page now, or once the page has loaded. */
    private void exec(String script) {
        mainHandler.post(() -> {
            if (loaded) {
                evaluateJavascript(script, null);
            } else {
                pending.add(script);
            }
        });
    }

    public void setHtml(String contents) {
        exec("RE.setHtml(" + JSONObject.quote(contents == null ? "" : contents) + ");");
    }

    public void setEditorHeight(int px) {
        exec("RE.setHeight('" + px + "px');");
    }

    public void setEditorFontSize(int px) {
        exec("RE.setBaseFontSize('" + px + "px');");
    }

    public void setEditorFontColor(int color) {
        exec("RE.setBaseTextColor('" + String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF) + "');");
    }

    public void setInputEnabled(boolean enabled) {
        exec("RE.setInputEnabled(" + enabled + ");");
    }

    public void clearFocusEditor() {
        exec("RE.blurFocus();");
        clearFocus();
    }

    /** HTML font size 1 (smallest) to 7 (largest) for the selection. */
    public void setFontSize(int size) {
        exec("RE.setFontSize(" + Math.max(1, Math.min(7, size)) + ");");
    }

    public void setBold() {
        exec("RE.command('bold');");
    }

    public void setUnderline() {
        exec("RE.command('underline');");
    }

    public void setStrikeThrough() {
        exec("RE.command('strikeThrough');");
    }

    public void setNumbers() {
        exec("RE.command('insertOrderedList');");
    }

    public void setBullets() {
        exec("RE.command('insertUnorderedList');");
    }

    public void setBlockquote() {
        exec("RE.setBlockquote();");
    }

    public void setAlignLeft() {
        exec("RE.command('justifyLeft');");
    }

    public void setAlignCenter() {
        exec("RE.command('justifyCenter');");
    }

    public void setAlignRight() {
        exec("RE.command('justifyRight');");
    }

    public void undo() {
        exec("RE.command('undo');");
    }

    public void redo() {
        exec("RE.command('redo');");
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOnDecorationChangeListener(OnDecorationChangeListener listener) {
        decorationChangeListener = listener;
    }

    public void setOnInitialLoadListener(OnInitialLoadListener listener) {
        initialLoadListener = listener;
    }

    public void setOnEditorModeChangeListener(EditorModeChangeListener listener) {
        modeChangeListener = listener;
    }

    /** What the page calls; each report is handed to the main thread. */
    public class Bridge {
        @JavascriptInterface
        public void onTextChange(String text) {
            mainHandler.post(() -> {
                if (textChangeListener != null) {
                    textChangeListener.onTextChange(text == null ? "" : text);
                }
            });
        }

        @JavascriptInterface
        public void onFocusChange(boolean focused) {
            mainHandler.post(() -> {
                if (modeChangeListener == null) {
                    return;
                }
                if (focused) {
                    modeChangeListener.onEnterEditMode();
                    modeChangeListener.onHtmlMode();
                } else {
                    modeChangeListener.onExitEditMode();
                    modeChangeListener.onRichMode();
                }
            });
        }

        /** types: the active formats, comma-separated. */
        @JavascriptInterface
        public void onDecorationChange(String text, String types) {
            mainHandler.post(() -> {
                if (decorationChangeListener != null) {
                    List<String> list = new ArrayList<>();
                    if (types != null && !types.isEmpty()) {
                        list.addAll(Arrays.asList(types.split(",")));
                    }
                    decorationChangeListener.onDecorationChanged(text, list);
                }
            });
        }
    }
}
