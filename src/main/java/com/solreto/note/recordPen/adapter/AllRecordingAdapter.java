/*
 * Shows a list of RecordMessage items in a RecyclerView under a single header row that shows a
 * file count, a search button and a menu button. Adapter position 0 is always the header, so each
 * item sits at data index position minus one, and the row count is the list size plus one.
 * Selection mode and the selected count change the header text, and the header holder is kept in
 * fileSizeView when it is created so refreshHeader can rewrite it without a rebind. The update
 * methods find bound RecordingHolderView holders through the stored recyclerView and match them by
 * client id to push duration, recording time, upload state or badge changes straight into rows
 * that are on screen.
 */
package com.solreto.note.recordPen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.recordPen.RecordPenHomeActivity;
import com.solreto.note.recordPen.SearchRecordActivity;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.service.RecordPenService;

import java.util.ArrayList;
import java.util.List;

public class AllRecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public String tag = AllRecordingAdapter.class.getSimpleName();
    public List<RecordMessage> data;
    /**
     * When true, each item holder is put in select mode at bind and the header shows the selected
     * count instead of the total.
     */
    public boolean selectionMode;
    /**
     * Set only by the three-argument constructor; the holder-lookup update methods dereference it,
     * so they need an instance built that way.
     */
    public RecyclerView recyclerView;
    /**
     * Stored and read back through isEditMode; setting it does not trigger a redraw.
     */
    public boolean editMode;

    /**
     * Count shown in the header during selection mode; it is not derived from data, so it only
     * changes through setSelectedCount.
     */
    public int selectedCount = 0;
    /**
     * View type ids returned by getItemViewType; onCreateViewHolder treats any value other than
     * typeItem as the header.
     */
    public int typeItem = 1;
    public int typeHeader = 2;
    /**
     * Most recently created header holder, kept so refreshHeader can edit its views directly; null
     * until a header has been created.
     */
    public RecordingFileSizeView fileSizeView;

    /**
     * Both flags start off, and no recyclerView is stored here.
     */
    public AllRecordingAdapter(Context context, List<RecordMessage> data) {
        this.context = context;
        this.selectionMode = false;
        this.editMode = false;
        this.data = data;
    }

    public AllRecordingAdapter(Context context, List<RecordMessage> data, RecyclerView recyclerView) {
        this.context = context;
        this.selectionMode = false;
        this.editMode = false;
        this.data = data;
        this.recyclerView = recyclerView;
    }


    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Toggles the drawer only when the given context is a RecordPenHomeActivity; any other context
     * is ignored.
     */
    public void openHomeActivity(Context context) {
        if (context instanceof RecordPenHomeActivity) {
            ((RecordPenHomeActivity) context).toggleDrawer();
        }
    }

    /**
     * Rebinds every row so item holders pick up the new select mode and the header switches its
     * text.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public List<RecordMessage> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, which is shown even when data is null; for example 5
        // records give 6 rows.
        return this.data != null ? this.data.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return typeHeader;
        }
        return typeItem;
    }

    /**
     * Rewrites the kept header in place and does nothing before a header exists. With isSelected
     * the search icon is hidden (INVISIBLE keeps its space) and the text becomes the selected
     * label followed by the count, for example (3); otherwise the icon returns and the total count
     * of data is shown.
     */
    public void refreshHeader(boolean isSelected) {
        if (fileSizeView != null) {
            View ivSearch = fileSizeView.itemView.findViewById(R.id.ivSearch);
            TextView tvFileSize = fileSizeView.itemView.findViewById(R.id.tvFileSize);
            if (isSelected) {
                ivSearch.setVisibility(View.INVISIBLE);
                tvFileSize.setText(context.getString(R.string.text_edit_selected_file_count) + "(" + selectedCount + ")");
            } else {
                ivSearch.setVisibility(View.VISIBLE);
                int count = data != null ? data.size() : 0;
                tvFileSize.setText(context.getString(R.string.text_c6_all_file) + "(" + count + ")");
            }
        }
    }

    /**
     * The full rebind also rebinds the header, which in selection mode calls refreshHeader with
     * the new count.
     */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Walks every adapter position including the header. findViewHolderForAdapterPosition returns
     * null for rows with no attached view, so only rows on screen are updated, and every matching
     * row gets the progress, not just the first.
     */
    public void updateProgress(String cliendId, long progress) {
        int count = getItemCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof RecordingHolderView) {
                    RecordingHolderView view = (RecordingHolderView) holder;
                    RecordMessage msg = view.getRecordMessage();
                    String itemClientId = msg.getCliendId();
                    if (TextUtils.equals(cliendId, itemClientId)) {
                        view.updateDuration(progress);
                    }
                }
            }
        }
    }

    /**
     * Scans only the positions the layout manager reports as visible and stops at the first holder
     * whose client id matches, hiding its new badge; holders with no bound message are skipped.
     * The cast requires the RecyclerView to use WrapContentLinearLayoutManager.
     */
    public void resetItemState(String cliendId) {
        WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibilePostion = layoutManager.findFirstVisibleItemPosition();
        int lastVisibilePostion = layoutManager.findLastVisibleItemPosition();
        int itemCount = getItemCount();
        if (itemCount > 0) {
            for (int i = firstVisibilePostion; i <= lastVisibilePostion; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof RecordingHolderView) {
                    RecordingHolderView view = (RecordingHolderView) holder;
                    RecordMessage msg = view.getRecordMessage();
                    if (msg == null) {
                        continue;
                    }
                    String itemClientId = msg.getCliendId();
                    if (TextUtils.equals(cliendId, itemClientId)) {
                        view.hideNewBadge();
                        return;
                    }
                }
            }
        }

    }

    /**
     * Sends the time to the first visible row whose message is in the recording state, and only
     * while RecordPenService.recording is set; otherwise the loop runs but changes nothing.
     */
    public void updateTransferProgress(long time) {
        WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibilePostion = layoutManager.findFirstVisibleItemPosition();
        int lastVisibilePostion = layoutManager.findLastVisibleItemPosition();
        int itemCount = getItemCount();
        if (itemCount > 0) {
            for (int i = firstVisibilePostion; i <= lastVisibilePostion; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof RecordingHolderView) {
                    RecordingHolderView view = (RecordingHolderView) holder;
                    RecordMessage msg = view.getRecordMessage();
                    if (msg == null) {
                        continue;
                    }
                    if (RecordPenService.recording && msg.getState() == RecordMessage.MSG_STATE_RECORDING) {
                        view.updateRecordingTime(time);
                        break;
                    }
                }
            }


        }
    }

    /**
     * Works in two steps. First it sets the model state in data, with type 3 giving
     * MSG_STATE_SUCCESS and any other type MSG_STATE_UNKNOWN, and notifies that row so a later
     * bind shows it; then, if the row's holder is attached, it passes the raw type to
     * setUploadState. Only the first entry with a matching client id is changed.
     */
    public void updateItemState(String cliendId, int type) {
        int itemCount = getItemCount();
        if (itemCount > 0) {
            if (this.data != null && this.data.size() > 0) {
                for (int i = 0; i < this.data.size(); i++) {
                    RecordMessage msg = this.data.get(i);
                    if (msg != null && TextUtils.equals(msg.getCliendId(), cliendId)) {
                        if (type == 3) {
                            msg.setState(RecordMessage.MSG_STATE_SUCCESS);
                        } else {
                            msg.setState(RecordMessage.MSG_STATE_UNKNOWN);
                        }
                        // Converts the data index to an adapter position; data index 0 is adapter
                        // position 1 because the header takes position 0.
                        notifyItemChanged(i + 1);
                        break;
                    }
                }
            }
            for (int i = 0; i < itemCount; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

                if (holder instanceof RecordingHolderView) {
                    RecordingHolderView view = (RecordingHolderView) holder;
                    RecordMessage msg = view.getRecordMessage();
                    String itemClientId = msg.getCliendId();
                    if (TextUtils.equals(cliendId, itemClientId)) {
                        view.setUploadState(type);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Like updateProgress, but it skips holders with no bound message and returns after the first
     * match, passing status to updateUploadProgress.
     */
    public void updateItemStatus(String cliendId, int status) {
        int count = getItemCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof RecordingHolderView) {
                    RecordingHolderView view = (RecordingHolderView) holder;
                    RecordMessage msg = view.getRecordMessage();
                    if (msg == null) {
                        continue;
                    }
                    String itemClientId = msg.getCliendId();
                    if (TextUtils.equals(cliendId, itemClientId)) {
                        view.updateUploadProgress(status);
                        return;
                    }

                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordingHolderView) {
            RecordingHolderView view = (RecordingHolderView) holder;
            // Select mode is set before bindData so the bound view already reflects it; item data
            // is read at position - 1 because of the header.
            view.setSelectMode(selectionMode);
            view.bindData(this.data.get(position - 1));
        } else if (holder instanceof RecordingFileSizeView) {
            RecordingFileSizeView view = (RecordingFileSizeView) holder;
            TextView tvFileSize = view.itemView.findViewById(R.id.tvFileSize);
            ImageView ivSearch = view.itemView.findViewById(R.id.ivSearch);
            ImageView ivMenu = view.itemView.findViewById(R.id.ivMenu);
            // In selection mode only the header text and search icon change here; any click
            // listeners set by an earlier bind stay on the views.
            if (selectionMode) {
                refreshHeader(selectionMode);
            } else {
                // Shows the total record count, wires search to open SearchRecordActivity and
                // wires the menu to toggle the home drawer.
                int count = data != null ? data.size() : 0;
                tvFileSize.setText(context.getString(R.string.text_c6_all_file) + "(" + count + ")");
                ivSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), SearchRecordActivity.class);
                        v.getContext().startActivity(intent);
                    }
                });
                ivMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHomeActivity(v.getContext());
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (typeItem == viewType) {
            // Inflated with a null parent, so the layout params of the XML root are not applied.
            View v = View.inflate(parent.getContext(), R.layout.temp_item_all_recording, null);
            return new RecordingHolderView(v);
        } else {
            View v = View.inflate(parent.getContext(), R.layout.item_all_record_file_count, null);
            // Each new header replaces fileSizeView, so refreshHeader always targets the latest
            // header holder.
            fileSizeView = new RecordingFileSizeView(v);
            return fileSizeView;
        }
    }

    /**
     * Keeps the given list reference without copying it and rebinds all rows; passing null leaves
     * only the header.
     */
    public void setData(List<RecordMessage> data) {
        if (this.data == null) this.data = new ArrayList();
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Plain holder for the header row; its child views are looked up by id each time they are
     * used.
     */
    public static class RecordingFileSizeView extends RecyclerView.ViewHolder {

        public RecordingFileSizeView(View itemView) {
            super(itemView);
        }
    }

}
