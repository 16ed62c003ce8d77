/*
 * Renders the summary of a recording as a mind map in a WebView and shows the transcription state
 * through a status layout. setRecordMessage stores the message and, once the fragment is added,
 * hands its summary to renderMarkmap. renderMarkmap loads a bundled HTML page and, when loading
 * finishes, calls the page's renderMarkmap JavaScript function with the quoted markdown. onResume
 * replays the stored message once, through needsRender, for messages set before the fragment was
 * attached. updateStatus stores the status in the same way so onViewCreated can apply it once the
 * views exist. A tap on the status layout asks the host activity to show its template web view.
 */
package com.solreto.note.recordPen;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.solreto.note.R;
import com.solreto.note.core.BaseFragment;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.TranscriptionStatus;
import com.solreto.note.weight.StatusLayoutHelper;

import org.json.JSONObject;

public class MindMapFragment extends BaseFragment {


    public View statusView;
    public StatusLayoutHelper statusLayoutHelper;
    public WebView webView;
    public RecordMessage recordMessage;
    public String tag2 = MindMapFragment.class.getSimpleName();
    /**
     * Calls to updateStatus made before the view exists only change this field, and onViewCreated
     * applies it.
     */
    public TranscriptionStatus transcriptionStatus = TranscriptionStatus.NOT_TRANSCRIBED;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_tab_mind_map;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onFirstHidden() {
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsRender starts true and is cleared after the first pass, so this replay happens
        // once. If recordMessage is still null, setRecordMessage draws nothing, but the flag is
        // cleared anyway.
        if (needsRender && isAdded()) {
            setRecordMessage(recordMessage);
            needsRender = false;
        }
    }

    @Override
    public void onHidden() {
    }

    /**
     * The title is put in the arguments bundle so it survives fragment re-creation.
     */
    public static MindMapFragment newInstance(String title) {
        MindMapFragment fragment = new MindMapFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public boolean needsRender = true; // 标记是否需要渲染
    /**
     * Set by the first renderMarkmap call. Later calls return at once even with different
     * markdown, so one instance shows only the first summary it rendered.
     */
    public boolean rendered = false; // 渲染完成标志

    public String markdownSample = "# 1489376137-1-192\n" +
            "> 日期和时间： 2025-08-12 11:22:28\n" +
            "> 地点：[输入地点]\n" +
            "> 与会人员：[输入与会人员]\n" +
            "## 概述\n" +
            "本文综合整理了小米SU7汽车发布会的核心信息。发布会正式推出了小米首款汽车SU7，标志着小米“人、车、家”全生态战略实现闭环。会议详细阐述了小米的造车决心、研发投入、高度自动化的制造工艺以及严苛的安全标准。小米SU7定位为“C级豪华科技轿车”，在设计、性能、续航和智能化方面均有详细介绍。设计上，车辆拥有0.195Cd的超低风阻系数和多种内外饰选择；性能上，Max版零百加速仅需2.78秒，续航可达800公里；智能化方面，小米推出了自研的智能驾驶系统和深度融合大模型的智能座舱。会议公布了标准版售价为21.59万元，并推出了配置更高的Pro版和Max版，以及限量5000台的创始版。同时，会议明确了车辆的购买流程、交付时间表（标准版与Max版于2024年4月底交付）以及初期的销售服务网络布局。\n" +
            "## 小米企业战略与造车决心\n" +
            "- 小米正式将企业战略升级为“人、车、家”全生态，汽车成为其中至关重要的组成部分，小米SU7的发布实现了该战略的首次闭环。\n" +
            "- 公司拥有坚实的用户基础，全球小米手机和小米平板的活跃用户数已达6.41亿，为小米汽车的发展奠定了良好基础。去年全球手机销量为1.46亿支，连续14个季度位列全球第三。\n" +
            "- 小米持续加大研发投入，去年投入191亿人民币，预计今年将达到240亿人民币。其中，汽车等新业务去年投入67亿人民币，加上股权激励共计75亿，展现了造车的决心。\n" +
            "- 造车过程充满挑战，历时三年。CEO将此视为人生最后一次创业项目，并感谢了蔚来、小鹏、理想、长城、北汽等同行的支持与建议。\n" +
            "## 研发、安全与制造\n" +
            "- **研发与测试**\n" +
            "    - 为确保产品质量，小米在全国300个城市进行了全面的路测，总投入576辆样车，累计行驶里程超过540万公里。\n" +
            "    - 小米SU7在巴塞罗那MWC通讯展上亮相后获得了国际媒体的高度评价，现场反响热烈，甚至需要采取限流措施。\n";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusView = view.findViewById(R.id.statusView);
        webView = view.findViewById(R.id.webMindMapPhoto);
        webView.setNestedScrollingEnabled(true);
        statusLayoutHelper = new StatusLayoutHelper();
        // Taps on the status view go to requestRecordPlay.
        statusLayoutHelper.attach(statusView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRecordPlay();
            }
        });
        updateStatus(transcriptionStatus);
    }

    private void requestRecordPlay() {
        FragmentActivity activityF = getActivity();
        // The click only has an effect when the host is RecordPenRecordingPlayActivity5; under any
        // other activity it does nothing.
        if (activityF instanceof RecordPenRecordingPlayActivity5) {
            RecordPenRecordingPlayActivity5 activity = (RecordPenRecordingPlayActivity5) activityF;
            activity.showTemplateWebView();
        }
    }

    public void setRecordMessage(RecordMessage recordMessage) {
        this.recordMessage = recordMessage;
        // When the fragment is not yet added, the message is only stored, and onResume renders it
        // later.
        if (isAdded() && recordMessage != null) {
            renderMarkmap(recordMessage.getSummary());
        }
    }

    public void updateStatus(TranscriptionStatus status) {
        this.transcriptionStatus = status;
        if (isAdded()) {
            statusLayoutHelper.showStatus(status);
            // Only TRANSCRIBED makes the WebView visible. Other statuses do not hide it here.
            if (status == TranscriptionStatus.TRANSCRIBED) webView.setVisibility(View.VISIBLE);
        }
    }

    public final void renderMarkmap(String markdown) {
        if (rendered) return; // 防止重复渲染
        // 配置WebView
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the injected window.renderMarkmap call, and file access serves
        // the page from the asset folder.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);

        // 加载本地HTML
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/markmap.html");

        // 注入Markdown内容并渲染
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 安全转义Markdown内容
                String escapedMarkdown = JSONObject.quote(markdown);
                String js = "window.renderMarkmap(" + escapedMarkdown + ");";
                webView.evaluateJavascript(js, null);
            }
        });

        // The flag is set right away, before the page has finished loading.
        rendered = true; // 标记为已渲染
    }
}
