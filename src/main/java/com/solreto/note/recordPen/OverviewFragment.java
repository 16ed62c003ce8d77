/*
 * Shows and edits a recording's conspectus (summary) as HTML in a RichEditor, with status feedback
 * driven by the transcription state. Callers may set the record, status and toolbar before the
 * view exists; the setters store them, and onViewCreated applies the stored values once the views
 * are bound. Edits are tracked while the editor is in edit mode and saved to the server and the
 * local database when edit mode ends. A keyboard listener shows or hides the shared toolbar, and a
 * delayed scroll keeps the touched line above the keyboard.
 */
package com.solreto.note.recordPen;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseFragment;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.TranscriptionStatus;
import com.solreto.note.recordPen.presenter.imp.AllRecordFragmentPresenter;
import com.solreto.note.weight.StatusLayoutHelper;
import com.solreto.note.weight.richeditor.RichEditor;
import com.solreto.note.weight.richeditor.RichToolbar;

import app.storage.MessageDatabaseHelper;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import app.util.HtmlUtils;

/**
 * <p>概述 Fragment</p>
 */
public class OverviewFragment extends BaseFragment {
    /**
     * Tags the conspectus edit request sent through the presenter.
     */
    public final int conspectusRequestCode = 0x7f5;
    public RecordMessage recordMessage;
    public RichEditor editor;
    public RichToolbar toolbar;
    public MessageDatabaseHelper conspectusSaver;
    public AllRecordFragmentPresenter presenter;
    public StatusLayoutHelper statusHelper;
    public View statusView;
    /**
     * Defaults to NOT_TRANSCRIBED so onViewCreated has a status to apply even if no caller set
     * one.
     */
    public TranscriptionStatus transcriptionStatus = TranscriptionStatus.NOT_TRANSCRIBED;
    public Unregistrar keyboardUnregistrar;
    public NestedScrollView scrollView;
    /**
     * Raw screen Y of the last touch-down on the editor, read later by the delayed scroll.
     */
    public float touchY;
    /**
     * Set by any text change and cleared on entering edit mode, so only changes made during the
     * current session trigger a save.
     */
    public boolean contentEdited = false;
    public String editedContent;

    public static OverviewFragment newInstance(String param1) {
        OverviewFragment fragment = new OverviewFragment();
        Bundle args = new Bundle();
        args.putString("title", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_overview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        conspectusSaver = new MessageDatabaseHelper(AskApplication.getInstance());
        presenter = new AllRecordFragmentPresenter(this);
        editor = (RichEditor) view.findViewById(R.id.tvOverviews);
        statusView = view.findViewById(R.id.statusView);
        scrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        editor.setNestedScrollingEnabled(false);
        editor.setInputEnabled(true);
        // Editor setup: 200 height, font size 16 and an opaque ARGB dark grey text colour.
        editor.setEditorHeight(200);
        editor.setEditorFontSize(16);
        editor.setEditorFontColor(0xFF333333);
        editor.setPadding(10, 10, 10, 10);
        editor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                contentEdited = true;
                // Stores the converted content, not the editor's raw HTML, so that the save writes
                // HTML already run through HtmlUtils.fromEditorHtml.
                editedContent = HtmlUtils.fromEditorHtml(text);
            }
        });
        editor.setOnEditorModeChangeListener(new RichEditor.EditorModeChangeListener() {
            @Override
            public void onEnterEditMode() {
                contentEdited = false;
            }

            @Override
            public void onExitEditMode() {
                if (contentEdited) {
                    if (editedContent != null) {
                        // A session with no text change, or with no content captured, saves
                        // nothing.
                        saveConspectus(editedContent);
                    }
                }
            }
        });
        statusHelper = new StatusLayoutHelper();
        // The status view's click is forwarded to the host activity, which can open the template
        // page.
        statusHelper.bind(statusView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callHostActivity();
            }
        });
        // statusHelper is bound just above, which setTranscriptionStatus needs. These two calls
        // replay values set before the view existed.
        setTranscriptionStatus(transcriptionStatus);
        setRecordMessage(recordMessage);
        registerKeyboardListener();
        editor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchY = event.getRawY();
                    scrollAfterLayoutDelayed();
                }
                // Returning false lets the editor still handle the touch, placing the cursor and
                // taking focus.
                return false;
            }
        });
    }

    /**
     * 注册键盘状态监听
     */
    private void registerKeyboardListener() {
        // Any earlier registration is dropped first, so a recreated view does not leave two
        // listeners toggling the toolbar.
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
        }
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(requireActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    // When the keyboard closes, the editor loses focus and the toolbar hides; when
                    // it opens, the toolbar shows. Both steps skip the toolbar if setToolbar has
                    // not run yet.
                    editor.clearFocusEditor();
                    if (toolbar != null) {
                        toolbar.hide();
                    }
                } else {
                    if (toolbar != null) {
                        toolbar.show();
                    }
                }
            }
        });
    }

    private void callHostActivity() {
        FragmentActivity activity = getActivity();
        // Only RecordPenRecordingPlayActivity5 handles the status click; with any other host the
        // click does nothing.
        if (activity instanceof RecordPenRecordingPlayActivity5) {
            ((RecordPenRecordingPlayActivity5) activity).showTemplateWebView();
        }
    }

    /**
     * 显示外部传进的录音对象
     *
     * @param message 录音对象
     */
    public void setRecordMessage(RecordMessage message) {
        this.recordMessage = message;
        // Before the fragment is added, the message is only stored; onViewCreated shows it later.
        if (isAdded() && message != null) {
            showHtmlContent(message.getConspectus());
        }
    }

    /**
     * 设置外部传进的录音对象的转写状态
     *
     * @param status 转写状态
     */
    public void setTranscriptionStatus(TranscriptionStatus status) {
        this.transcriptionStatus = status;
        if (isAdded()) {
            statusHelper.setStatus(status);
            // Only TRANSCRIBED makes the editor visible; other statuses leave its visibility as it
            // was.
            if (status == TranscriptionStatus.TRANSCRIBED) {
                editor.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示 html 内容
     */
    public final void showHtmlContent(String html) {
        // Converts stored HTML into the editor's form, the reverse of the fromEditorHtml call used
        // when saving.
        String rawHtml = HtmlUtils.toEditorHtml(html);
        editor.setHtml(rawHtml);
    }

    public void setToolbar(RichToolbar toolbar) {
        this.toolbar = toolbar;
        // The toolbar must be non-null here, because bindToolbarListener uses it directly.
        bindToolbarListener();
    }

    /**
     * 设置工具栏的监听器
     */
    public final void bindToolbarListener() {
        // The toolbar takes added listeners, and each handler checks isVisible, so only the
        // fragment currently shown applies a toolbar click.
        toolbar.addOnToolbarClickListener(new RichToolbar.ToolbarClickListener() {
            @Override
            public void onHideClick() {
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

            @Override
            public void onFontSize2Click() {
                if (isVisible()) {
                    // Font-size buttons map to editor sizes one above their index: the plain
                    // button gives 1, FontSize1 gives 2, and so on up to FontSize6 giving 7.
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
        // The toolbar starts hidden and appears when the keyboard opens.
        toolbar.hide();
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
    public void onFirstHidden() {

    }

    @Override
    public void onDestroy() {
        // Unregistering stops keyboard events from reaching this fragment after it is destroyed.
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored status each time the fragment resumes, so the status view and
        // editor match the latest value.
        setTranscriptionStatus(transcriptionStatus);
    }

    /**
     * 保存内容至服务器及本地数据库
     *
     * @param content 需要本地化的 html 内容
     */
    public final void saveConspectus(String content) {
        // recordMessage must be set: the server edit uses its cliendId, and the local row is
        // updated by its id in the "conspectus" column.
        presenter.editConspectus(conspectusRequestCode, recordMessage.getCliendId(), content);
        conspectusSaver.updateField(recordMessage.getId(), "conspectus", content);
    }

    /**
     * 延迟执行，确保光标在键盘上
     */
    public final void scrollAfterLayoutDelayed() {
        // The 300 ms delay gives the keyboard time to shrink the visible frame, and the isAdded
        // check skips the scroll once the fragment is detached, where requireActivity would throw.
        editor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    adjustScrollForKeyboard(touchY);
                }
            }
        }, 300);
    }

    /**
     * 滚动使光标显示在键盘上
     */
    public final void adjustScrollForKeyboard(float touchY) {
        Rect visibleRect = new Rect();
        requireActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        int decorViewBottom = visibleRect.bottom;
        int padding = 100;
        int toolbarHeight = toolbar.getHeight();
        // The touch counts as covered when it falls within padding plus toolbar height of the
        // visible bottom. With bottom 1500, padding 100 and toolbar 120, the threshold is 1280. A
        // touch at 1400 scrolls by 1400 - 1500 + 200 + 120 = 220, which moves that point to 1180,
        // one padding above the threshold.
        if (touchY > decorViewBottom - padding - toolbarHeight) {
            scrollView.smoothScrollBy(0, (int) (touchY - decorViewBottom + 2 * padding + toolbarHeight));
        }
    }
}
