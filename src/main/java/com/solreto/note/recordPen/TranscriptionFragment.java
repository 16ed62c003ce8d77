/*
 * Lists a recording's transcription segments and ties them to playback. setRecord parses the
 * record's segment JSON, rescales the timestamps with alignSegments and hands the list to the
 * adapter. Tapping a segment asks the host activity to seek to that segment's offset. highlightAt
 * selects the segment whose time span contains a playback position. Status and record may be set
 * before the view exists; onViewCreated replays them once the list and status layout are ready.
 */
package com.solreto.note.recordPen;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.recordPen.adapter.OverviewsAdapter;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.TranscriptionBean;
import com.solreto.note.recordPen.model.TranscriptionStatus;
import com.solreto.note.weight.StatusLayoutHelper;

import java.lang.reflect.Type;
import java.util.List;

import listener.OnItemClickListener2;

/**
 * 转写 TAB：转写文本片段列表及状态布局。
 */
public class TranscriptionFragment extends Fragment {

    public RecyclerView recyclerView;
    public View statusView;
    public StatusLayoutHelper statusHelper;
    public OverviewsAdapter adapter;
    public TranscriptionStatus status = TranscriptionStatus.NOT_TRANSCRIBED;
    public RecordMessage record;
    /**
     * Parsed and rescaled segments. This stays null until a record with non-empty segment content
     * arrives, and highlightAt does nothing while it is null.
     */
    public List<TranscriptionBean> segments;

    public static TranscriptionFragment newInstance(String title) {
        TranscriptionFragment fragment = new TranscriptionFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tab_transcription, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rvOverviews);
        statusView = view.findViewById(R.id.statusView);
        // The list is built first because setRecord below passes the parsed segments to the
        // adapter.
        setupList();
        statusHelper = new StatusLayoutHelper();
        statusHelper.attach(
                statusView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the host to start transcription; hosts of any other type ignore the
                        // tap.
                        openPlayer();
                    }
                });
        setStatus(status);
        setRecord(record);
    }

    private void openPlayer() {
        FragmentActivity act = getActivity();
        if (act instanceof RecordPenRecordingPlayActivity5) {
            ((RecordPenRecordingPlayActivity5) act).startTranscription();
        }
    }

    private void setupList() {
        recyclerView.setLayoutManager(
                new WrapContentLinearLayoutManager(
                        requireActivity(), RecyclerView.VERTICAL, false));
        // The adapter starts with no data, and setRecord later fills it through setList.
        adapter = new OverviewsAdapter(R.layout.item_overviews, null);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(
                new OnItemClickListener2<TranscriptionBean>() {
                    @Override
                    public void onItemClick(TranscriptionBean o, int position) {
                        onBeanClick(o, position);
                    }

                    public void onBeanClick(TranscriptionBean item, int position) {
                        if (item != null) {
                            // The offset, already rescaled by alignSegments, is cast from long to
                            // int milliseconds for the seek.
                            long s = item.getOffsetMilliseconds();
                            seekTo((int) s);
                        }
                    }
                });
        recyclerView.setOnTouchListener(
                (v, event) -> {
                    // Asks the parent not to intercept touches so the list keeps its own
                    // scrolling. Returning false lets the list handle the event normally.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                });
    }

    public void setStatus(TranscriptionStatus status) {
        this.status = status;
        // The status is always stored, but the layout is updated only once the view exists.
        if (isAdded()) {
            statusHelper.updateStatus(status);
        }
    }

    public void setRecord(RecordMessage record) {
        this.record = record;
        // Parsing needs the fragment attached, a record, and non-empty content. Empty content
        // leaves whatever list was shown before.
        if (isAdded() && record != null) {
            String content = record.getSegmentsContent();
            if (!TextUtils.isEmpty(content)) {
                Type listType = new TypeToken<List<TranscriptionBean>>() {}.getType();
                segments = new Gson().fromJson(content, listType);
                alignSegments();
                adapter.setList(segments);
            }
        }
    }

    /**
     * 录音实际时长长于片段总时长时，按比例缩放所有片段的时间戳。
     */
    public final void alignSegments() {
        long actualSeconds = record.getSeconds();
        if (segments != null && segments.size() > 0) {
            // 最后一片的 offset + duration 作为片段总时长
            TranscriptionBean lastSeg = segments.get(segments.size() - 1);
            // Example: an offset of 58000 ms and a duration of 2000 ms give 60000, which becomes
            // 60 after the division. A 90-second record then gives scale 1.5, so a segment at
            // 10000 ms lasting 2000 ms becomes 15000 ms lasting 3000 ms.
            long jsonTotal =
                    lastSeg.getOffsetMilliseconds() + lastSeg.getDurationMilliseconds();
            if (jsonTotal > 0L) {
                jsonTotal /= 1000L;
            }
            // 缩放比例 = 实际总时长 / 片段总时长
            float scale;
            if (actualSeconds > jsonTotal && jsonTotal > 0L) {
                scale = actualSeconds * 1f / jsonTotal;
            } else {
                // -1 means no rescaling. It is used when the record is not longer than the segment
                // total, or the total is zero or less, so timestamps are never shrunk.
                scale = -1f;
            }
            if (scale != -1f) {
                for (TranscriptionBean seg : segments) {
                    long origOffset = seg.getOffsetMilliseconds();
                    long origDur = seg.getDurationMilliseconds();
                    seg.setOffsetMilliseconds((long) (origOffset * scale));
                    seg.setDurationMilliseconds((long) (origDur * scale));
                }
            }
        }
    }

    private void seekTo(int milliseconds) {
        FragmentActivity act = requireActivity();
        // requireActivity throws if the fragment is detached, and a host of another type ignores
        // the seek.
        if (act instanceof RecordPenRecordingPlayActivity5) {
            ((RecordPenRecordingPlayActivity5) act).seekTo(milliseconds);
        }
    }

    /**
     * Checks every segment for start <= ms < start + duration; with spans 0-2000 and 2000-5000, ms
     * 2000 falls in the second. Zero-length segments never match. The loop does not stop at a
     * match, so overlapping spans each post an update and the last one wins. Nothing happens if
     * the activity is gone or finishing.
     */
    public void highlightAt(long ms) {
        if (segments == null) return;
        for (int i = 0; i < segments.size(); i++) {
            TranscriptionBean s = segments.get(i);
            long start = s.getOffsetMilliseconds();
            long dur = s.getDurationMilliseconds();
            if (ms >= start && ms < start + dur) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                final int index = i;
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                adapter.setSelectedPosition(index);
                                adapter.notifyDataSetChanged();
                            }
                        });
            }
        }
    }
}
