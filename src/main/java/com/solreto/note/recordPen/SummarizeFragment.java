/*
 * Shows a recording's summary in a rich-text editor and saves edits. The host passes in the
 * record, transcription status and formatting toolbar through setters. Values set before the view
 * exists are stored and applied in onViewCreated. Text changes are converted and kept in
 * summaryHtml. Switching the editor back to rich mode sends that text through the presenter and
 * writes it to the local database. Keyboard visibility shows or hides the toolbar, and touching
 * the editor schedules a scroll that moves the touch point clear of the keyboard and toolbar.
 */
package com.solreto.note.recordPen;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseFragment;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.TranscriptionStatus;
import com.solreto.note.recordPen.presenter.imp.AllRecordFragmentPresenter;
import com.solreto.note.weight.StatusLayoutHelper;
import com.solreto.note.weight.richeditor.RichEditor;
import com.solreto.note.weight.richeditor.RichToolbar;

import app.storage.MessageDatabaseHelper;

import java.util.List;
import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import app.util.HtmlUtils;

/**
 * 总结 TAB：展示并编辑录音的总结内容。
 */
public class SummarizeFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the tab title.
     */
    private static final String TITLE = "title";
    public RecordMessage record;
    // 当前转写状态
    public TranscriptionStatus status = TranscriptionStatus.NOT_TRANSCRIBED;
    public View statusView;
    public StatusLayoutHelper statusHelper;
    public AllRecordFragmentPresenter presenter;
    public MessageDatabaseHelper recordDao;
    /**
     * Latest editor content after HtmlUtils.fromEditorHtml. It stays null until the first text
     * change, and onRichMode saves nothing while it is null.
     */
    public String summaryHtml;
    /**
     * Set on every text change and cleared when the editor enters HTML mode.
     */
    public boolean summaryEdited = false;
    public RichToolbar toolbar;
    public RichEditor editor;
    /**
     * Request id sent with every editSummarize call made through the presenter.
     */
    public final int requestId = 1037;
    /**
     * Handle for the keyboard listener registered on the host activity. It is released before
     * re-registering and again in onDestroy.
     */
    public Unregistrar keyboardUnregistrar;
    public NestedScrollView scrollView;
    /**
     * Raw screen Y of the last touch-down on the editor, read later by the delayed scroll.
     */
    public float touchY;

    public SummarizeFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance with the given title.
     *
     * @param title tab title
     * @return a new SummarizeFragment
     */
    public static SummarizeFragment newInstance(String title) {
        SummarizeFragment fragment = new SummarizeFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_tab_summarize;
    }

    @Override
    public void onFirstHidden() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onSuccess2(BaseModel model, int id) {
        super.onSuccess2(model, id);
    }

    @Override
    public void onFailure2(int code, String msg, int id) {
    }

    @Override
    public void onError(int id) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // recordDao writes the local summary field and the presenter sends the remote edit;
        // saveSummary uses both.
        recordDao = new MessageDatabaseHelper(AskApplication.getInstance());
        presenter = new AllRecordFragmentPresenter(this);
        statusView = view.findViewById(R.id.statusView);
        editor = view.findViewById(R.id.tvSummarize);
        scrollView = view.findViewById(R.id.nestedScrollView);
        // 设置编辑器属性
        editor.setEditorHeight(200);
        editor.setEditorFontSize(16);
        editor.setEditorFontColor(0xFF333333);
        editor.setPadding(10, 10, 10, 10);
        // 设置文本变化监听
        editor.setOnTextChangeListener(
                new RichEditor.OnTextChangeListener() {
                    @Override
                    public void onTextChange(String text) {
                        // The raw editor text is converted before it is stored, so summaryHtml is
                        // already in the form saveSummary persists.
                        summaryEdited = true;
                        summaryHtml = HtmlUtils.fromEditorHtml(text);
                    }
                });
        // 状态布局点击：通知 Activity
        statusHelper =
                new StatusLayoutHelper();
        // Tapping the status layout goes through openTemplate, which asks the host to start
        // transcription.
        statusHelper.attach(
                statusView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTemplate();
                    }
                });
        // setStatus and setRecord skip UI work while the fragment is not added. Values the host
        // set earlier are replayed here, now that the views exist.
        setStatus(status);
        setRecord(record);
        // Registered after the editor is bound, because the listener clears the editor's focus
        // when the keyboard closes.
        registerKeyboardListener();
        editor.setOnDecorationChangeListener(
                new RichEditor.OnDecorationChangeListener() {
                    @Override
                    public void onDecorationChanged(String text, List types) {
                        Objects.toString(types);
                    }
                });

        // 编辑器加载监听
        editor.setOnInitialLoadListener(
                new RichEditor.OnInitialLoadListener() {
                    @Override
                    public void onInitialLoad(boolean isReady) {
                    }
                });

        // 模式切换监听
        editor.setOnEditorModeChangeListener(
                new RichEditor.EditorModeChangeListener() {
                    @Override
                    public void onHtmlMode() {
                        // Entering HTML mode only resets the edited flag; nothing is saved on this
                        // transition.
                        summaryEdited = false;
                    }

                    @Override
                    public void onRichMode() {
                        // Leaving HTML mode saves the latest converted text. If no text change has
                        // happened yet, summaryHtml is null and nothing is sent.
                        if (null == summaryHtml) return;
                        saveSummary(summaryHtml);
                    }
                });
        editor.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only touch-down is handled. Returning false passes the event on to the
                        // editor, so the cursor still moves.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            touchY = event.getRawY();
                            scrollAfterLayout();
                        }
                        return false;
                    }
                });
    }

    /**
     * Registered on the host activity. A previous registration is released first; the last one is
     * released in onDestroy.
     */
    private void registerKeyboardListener() {
        if (null != keyboardUnregistrar) {
            keyboardUnregistrar.unregister();
        }
        keyboardUnregistrar =
                KeyboardVisibilityEvent.registerEventListener(
                        requireActivity(),
                        new KeyboardVisibilityEventListener() {
                            @Override
                            public void onVisibilityChanged(boolean isOpen) {
                                // A closed keyboard clears the editor's focus and hides the
                                // toolbar, and an open one shows it. The toolbar null checks cover
                                // the case where setToolbar has not been called yet.
                                if (!isOpen) {
                                    editor.clearFocusEditor();
                                    if (null != toolbar) {
                                        toolbar.hide();
                                    }

                                } else {
                                    if (null != toolbar) {
                                        toolbar.show();
                                    }
                                }
                            }
                        });
    }

    /**
     * The scroll runs 300 ms later, posted on the editor, and only if the fragment is still added.
     * This matters because scrollToCursor calls requireActivity, which throws once the fragment is
     * detached.
     */
    private void scrollAfterLayout() {
        editor.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            scrollToCursor(touchY);
                        }
                    }
                },
                300);
    }

    /**
     * Scrolls only when the touch lies below the visible frame's bottom minus 100 minus the
     * toolbar height. Example: bottom 2000, toolbar 120, touch at 1850 gives a threshold of 1780.
     * That is passed, so the view scrolls by 1850 - 2000 + 200 + 120 = 170 px. Requires the
     * toolbar to have been set.
     */
    private void scrollToCursor(float y) {
        Rect r = new Rect();
        requireActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // This value is the bottom coordinate of the window's visible display frame.
        int navigationBarHeight = r.bottom;
        int toolbarHeight = toolbar.getHeight();
        if (y > navigationBarHeight - 100 - toolbarHeight) {
            scrollView.smoothScrollBy(
                    0, (int) (y - navigationBarHeight + 200 + toolbarHeight));
        }
    }

    /**
     * Wires each toolbar button to the matching editor command. Every handler acts only while this
     * fragment is visible, so taps that arrive while the tab is hidden do nothing.
     */
    private void setupToolbar() {
        toolbar.addOnToolbarClickListener(
                new RichToolbar.ToolbarClickListener() {
                    @Override
                    public void onHideClick() {
                        // The hide button hides both the toolbar and the soft keyboard.
                        if (isVisible()) {
                            toolbar.hide();
                            hideKeyboard();
                        }
                    }

                    @Override
                    public void onStrikethroughClick() {
                        if (isVisible()) {
                            editor.setStrikeThrough();
                        }
                    }

                    // Font buttons map one step up: the plain font-size button sets 1 and buttons
                    // 1 to 6 set sizes 2 to 7. For example, onFontSize2Click passes 3.
                    @Override
                    public void onFontSize2Click() {
                        if (isVisible()) {
                            editor.setFontSize(3);
                        }
                    }

                    @Override
                    public void onAlignRightClick() {
                        if (isVisible()) {
                            editor.setAlignRight();
                        }
                    }

                    @Override
                    public void onUnderlineClick() {
                        if (isVisible()) {
                            editor.setUnderline();
                        }
                    }

                    @Override
                    public void onListNumberClick() {
                        if (isVisible()) {
                            editor.setNumbers();
                        }
                    }

                    @Override
                    public void onFontSize4Click() {
                        if (isVisible()) {
                            editor.setFontSize(5);
                        }
                    }

                    @Override
                    public void onBoldClick() {
                        if (isVisible()) {
                            editor.setBold();
                        }
                    }

                    @Override
                    public void onAlignCenterClick() {
                        if (isVisible()) {
                            editor.setAlignCenter();
                        }
                    }

                    @Override
                    public void onFontSize1Click() {
                        if (isVisible()) {
                            editor.setFontSize(2);
                        }
                    }

                    @Override
                    public void onFontSize5Click() {
                        if (isVisible()) {
                            editor.setFontSize(6);
                        }
                    }

                    @Override
                    public void onListBulletClick() {
                        if (isVisible()) {
                            editor.setBullets();
                        }
                    }

                    @Override
                    public void onFontSizeClick() {
                        if (isVisible()) {
                            editor.setFontSize(1);
                        }
                    }

                    @Override
                    public void onQuoteClick() {
                        if (isVisible()) {
                            editor.setBlockquote();
                        }
                    }

                    @Override
                    public void onFontSize6Click() {
                        if (isVisible()) {
                            editor.setFontSize(7);
                        }
                    }

                    @Override
                    public void onFontSize3Click() {
                        if (isVisible()) {
                            editor.setFontSize(4);
                        }
                    }

                    @Override
                    public void onRedoClick() {
                        if (isVisible()) {
                            editor.redo();
                        }
                    }

                    @Override
                    public void onUndoClick() {
                        if (isVisible()) {
                            editor.undo();
                        }
                    }

                    @Override
                    public void onAlignLeftClick() {
                        if (isVisible()) {
                            editor.setAlignLeft();
                        }
                    }
                });
        // The toolbar starts hidden until the keyboard listener shows it.
        toolbar.hide();
    }

    /**
     * Sends the HTML remotely with the record's client id and writes the same HTML into the local
     * "summary" field by record id. record must be set before this is called.
     */
    private void saveSummary(String html) {
        presenter.editSummarize(requestId, record.getCliendId(), html);
        recordDao.updateField(record.getId(), "summary", html);
    }

    /**
     * 状态布局点击时通知播放页。
     */
    private void openTemplate() {
        FragmentActivity act = getActivity();
        // With any other host type, the tap does nothing.
        if (act instanceof RecordPenRecordingPlayActivity5) {
            ((RecordPenRecordingPlayActivity5) act).startTranscription();
        }
    }

    /**
     * The status is always stored, but the status layout is updated only once the fragment is
     * attached. The editor is made visible for TRANSCRIBED and is never hidden again here.
     */
    public void setStatus(TranscriptionStatus status) {
        this.status = status;
        if (isAdded()) {
            statusHelper.updateStatus(status);
            if (status == TranscriptionStatus.TRANSCRIBED) {
                editor.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Also wires the button handlers and hides the toolbar. scrollToCursor reads the toolbar's
     * height, so this must be called before the editor is touched.
     */
    public void setToolbar(RichToolbar toolbar) {
        this.toolbar = toolbar;
        setupToolbar();
    }

    public void setRecord(RecordMessage record) {
        this.record = record;
        // The summary is loaded into the editor only when the fragment is attached and record is
        // non-null; otherwise onViewCreated loads it later.
        if (isAdded() && record != null) {
            String summary = record.getSummary();
            setSummaryHtml(summary);
        }
    }

    public final void setSummaryHtml(String html) {
        // Stored HTML goes through HtmlUtils.toEditorHtml before loading, while edits come back
        // through fromEditorHtml in onTextChange.
        String data = HtmlUtils.toEditorHtml(html);
        // 设置HTML内容
        editor.setHtml(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the keyboard listener registered on the host activity.
        if (null != keyboardUnregistrar) {
            keyboardUnregistrar.unregister();
        }
    }
}
