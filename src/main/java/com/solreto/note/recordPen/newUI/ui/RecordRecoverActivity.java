/*
 * Lists recordings in the online recycle bin and lets the user restore one, delete one permanently
 * or empty the bin. The list loads in pages through AllRecordFragmentPresenter: pull-to-refresh
 * asks for page 1 and load-more asks for the current page. Every response, including restore and
 * delete results, comes back to onSuccess2, where the request code decides how the adapter
 * changes. Each of these actions first asks for confirmation in a non-cancelable dialog, and the
 * row position is kept in a field until the matching response removes that row.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivityList;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.OnlineRecordMessage;
import com.solreto.note.recordPen.presenter.imp.AllRecordFragmentPresenter;
import com.solreto.note.recordPen.utils.TimeUtil;
import com.solreto.note.weight.AppLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.ConfirmDialog2;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;

public class RecordRecoverActivity extends BaseActivityList implements View.OnClickListener {

    public View emptyView;
    public View rightButton;
    /**
     * Request codes that route presenter responses in onSuccess2: first page, next page, restore,
     * empty bin and single delete.
     */
    public final int refreshRequestCode = 3984;
    public final int loadMoreRequestCode = 3985;
    public final int recoverRequestCode = 3986;
    public final int emptyRequestCode = 3987;
    public final int deleteRequestCode = 3988;
    public ArrayList records = new ArrayList();
    public RecoverAdapter adapter;
    /**
     * Latest page response. Load-more requests are sent only while it is non-null.
     */
    public OnlineRecordMessage recordMessage;
    /**
     * The next page to request. It is reset to 1 on refresh and incremented after each page
     * response, so refresh loads 1, the first load-more loads 2 and the next one loads 3.
     */
    public int page = 1;
    public AllRecordFragmentPresenter presenter;
    /**
     * Row positions saved when a restore or delete is confirmed; onSuccess2 uses them to remove
     * that row. Each has one slot, so a newer request overwrites a pending position.
     */
    public int recoverPosition;
    public int deletePosition;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_recover;
    }

    @Override
    public void initData() {
        presenter = new AllRecordFragmentPresenter(this);
        adapter = new RecoverAdapter(R.layout.item_recover_record, records);
        setupList(adapter);
        // Shows the refreshing state at start; listHelper.stopRefreshing in onSuccess2 clears it.
        listHelper.setRefreshing(true);
        adapter.getLoadMoreModule().setLoadMoreView(new AppLoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skips the request while no page response is held, so load-more cannot run before
                // the first page or after a null response.
                if (recordMessage != null) {
                    presenter.getFilesOnRecycle(loadMoreRequestCode, page);
                }
            }
        });
    }

    @Override
    public void bindEvents() {
    }

    @Override
    public void initViews() {
        super.initViews();
        this.emptyView = findViewById(R.id.emptyView);
        this.rightButton = findViewById(R.id.tv_right);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
    }

    /**
     * Never returns null: a null message and a null file list both yield a new empty list.
     */
    public final ArrayList toFileList(OnlineRecordMessage recordMessage) {
        ArrayList files = new ArrayList();
        if (recordMessage != null) {
            files = recordMessage.getFilelist();
        }
        files = files == null ? new ArrayList() : files;
        return files;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.tv_right) {
            //清空
            showEmptyDialog();
        }
    }

    @Override
    public void onRefresh() {
        // Starts paging over from page 1. The response replaces the list because it carries
        // refreshRequestCode.
        this.page = 1;
        presenter.getFilesOnRecycle(refreshRequestCode, page);
    }

    @Override
    public void onSuccess2(BaseModel model, int requestCode) {
        super.onSuccess2(model, requestCode);
        if (requestCode == refreshRequestCode || requestCode == loadMoreRequestCode) {
            this.recordMessage = (OnlineRecordMessage) model.getData();
            ArrayList fileList = toFileList(recordMessage);
            if (requestCode == refreshRequestCode) {
                // A refresh with a null message leaves both the list and page unchanged. Otherwise
                // the list is replaced and page moves to 2.
                if (recordMessage != null) {
                    adapter.setNewInstance(fileList);
                    // A next page below 1 is treated as the last page, so load-more is ended and
                    // no further request follows.
                    if (recordMessage.getNextPage() < 1) {
                        adapter.getLoadMoreModule().loadMoreEnd(false);
                    }
                    page++;
                }
                listHelper.stopRefreshing();
            } else {
                // Appends the page and advances page even when the message is null; a null message
                // also ends load-more.
                adapter.addData(fileList);
                if (recordMessage == null || recordMessage.getNextPage() < 1) {
                    adapter.getLoadMoreModule().loadMoreEnd(false);
                } else {
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
                page++;
            }
            listHelper.stopRefreshing();
            // An empty list shows the empty view and hides the clear-all button; a non-empty list
            // does the reverse.
            if (adapter.getData() == null || adapter.getData().size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                this.rightButton.setVisibility(View.GONE);
            } else if (adapter.getData().size() > 0) {
                emptyView.setVisibility(View.GONE);
                this.rightButton.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == recoverRequestCode) {
            //恢复
            this.adapter.removeAt(recoverPosition);
        } else if (requestCode == emptyRequestCode) {
            //清空
            adapter.setList(null);
            // setList(null) empties the adapter's data. The empty view and the button are then set
            // directly, since no page response follows.
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
            this.rightButton.setVisibility(View.GONE);
        } else if (requestCode == deleteRequestCode) {
            //永久删除
            adapter.removeAt(deletePosition);
        }
    }

    /**
     * The list does not change until the recoverRequestCode response arrives in onSuccess2.
     */
    public final void recoverFile(OnlineRecordMessage.FilelistBean filelistBean, int position) {
        //记录恢复成功后要从列表移除的位置
        presenter.recoveryRecycleBin(recoverRequestCode, filelistBean.getFileId());
        this.recoverPosition = position;
    }

    /**
     * Asks the presenter to delete every file in the bin; the list is cleared only in the
     * emptyRequestCode response.
     */
    public final void deleteAllFiles() {
        presenter.physicalDeleteAllFile(emptyRequestCode);
    }

    /**
     * Follows the same pattern as recoverFile for permanent deletion: the request goes by file id,
     * and the position is kept for the deleteRequestCode response.
     */
    public final void deleteFile(OnlineRecordMessage.FilelistBean filelistBean, int position) {
        presenter.physicalDeleteFile(deleteRequestCode, filelistBean.getFileId());
        this.deletePosition = position;
    }

    /**
     * Confirmation before emptying the bin. Cancel only closes the dialog; confirm sends the empty
     * request and then closes it. setCancelable(false) is applied before showing.
     */
    public final void showEmptyDialog() {
        ConfirmDialog2 dialog2 = new ConfirmDialog2(this.activity);
        dialog2.getTitleText().setText(getString(R.string.text_record_empty_dialog_title));
        dialog2.getContentText().setText(getString(R.string.text_record_empty_dialog_content));
        dialog2.getCancelButton().setText(getString(R.string.text_record_empty_dialog_no));
        dialog2.getConfirmButton().setText(getString(R.string.text_record_empty_dialog_ye));
        dialog2.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.cancel();
            }
        });
        dialog2.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllFiles();
                dialog2.cancel();
            }
        });
        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * Same dialog shape for restoring one file; on confirm, the captured item and position go to
     * recoverFile.
     */
    public final void showRecoverDialog(OnlineRecordMessage.FilelistBean filelistBean, int position) {
        ConfirmDialog2 dialog2 = new ConfirmDialog2(this.activity);
        dialog2.getTitleText().setText(getString(R.string.text_record_recycle_dialog_title));
        dialog2.getContentText().setText(getString(R.string.text_record_recycle_dialog_content));
        dialog2.getCancelButton().setText(getString(R.string.text_record_recycle_dialog_no));
        dialog2.getConfirmButton().setText(getString(R.string.text_record_recycle_dialog_ye));
        dialog2.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.cancel();
            }
        });
        dialog2.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoverFile(filelistBean, position);
                dialog2.cancel();
            }
        });
        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * Permanent-delete confirmation. It reuses the recycle dialog's no/yes button texts with its
     * own title and content.
     */
    public final void showDeleteDialog(OnlineRecordMessage.FilelistBean filelistBean, int position) {
        ConfirmDialog2 dialog2 = new ConfirmDialog2(this.activity);
        dialog2.getTitleText().setText(getString(R.string.text_record_recycle_dialog_delete_title));
        dialog2.getContentText().setText(getString(R.string.text_record_recycle_dialog_delete_content));
        dialog2.getCancelButton().setText(getString(R.string.text_record_recycle_dialog_no));
        dialog2.getConfirmButton().setText(getString(R.string.text_record_recycle_dialog_ye));
        dialog2.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.cancel();
            }
        });
        dialog2.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFile(filelistBean, position);
                dialog2.cancel();
            }
        });
        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * Binds each FilelistBean row and implements LoadMoreModule, so getLoadMoreModule() is
     * available for paging.
     */
    public class RecoverAdapter extends BaseQuickAdapter<OnlineRecordMessage.FilelistBean, BaseViewHolder> implements LoadMoreModule {


        public RecoverAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, OnlineRecordMessage.FilelistBean item) {
            TextView name = helper.getView(R.id.tvName);
            TextView time = helper.getView(R.id.tvTime);
            TextView date = helper.getView(R.id.tvDate);
            RelativeLayout rlIcon = helper.getView(R.id.rlIcon);
            name.setText(item.getTitle());
            try {
                // Duration text comes from timeLength. Any exception here is swallowed, and the
                // next step may still set the text.
                time.setText(TimeUtil.longToString(item.getTimeLength()));
            } catch (Exception e) {
            }
            try {
                // When timeLength is 0 or less, the text is taken from the file size through
                // TimeUtil.getMp3Duration instead. A size that Long.valueOf cannot parse is
                // caught.
                if (item.getTimeLength() <= 0) {
                    time.setText(TimeUtil.getMp3Duration(Long.valueOf(item.getFileSize())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared first because rows are recycled, so a row without a fileId does not keep an
            // earlier row's date.
            date.setText("");
            String fileId = item.getFileId();
            if (!TextUtils.isEmpty(fileId)) {
                date.setText("" + TimeUtil.getRecordCreateTime(fileId));
            }

            rlIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not at bind time, so it still
                    // matches the row after earlier removals.
                    showRecoverDialog(item, helper.getAdapterPosition());
                }
            });
            helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(item, helper.getAdapterPosition());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }
}
