package com.solreto.note.weight;

import android.view.View;

import com.solreto.note.R;
import com.solreto.note.recordPen.model.TranscriptionStatus;

/**
 * Drives the status area of a player tab (layout_transcription_status): one panel per status,
 * and the whole area hidden once the recording is transcribed. The start and retry panels report
 * taps to the listener given to attach (also called bind). setStatus, showStatus and
 * updateStatus are one call under the names the tabs use.
 */
public class StatusLayoutHelper {

    private View statusView;
    private View startPanel;
    private View uploadingPanel;
    private View generatingPanel;
    private View failedPanel;

    public void attach(View statusView, View.OnClickListener onStart) {
        this.statusView = statusView;
        startPanel = statusView.findViewById(R.id.rlStart);
        uploadingPanel = statusView.findViewById(R.id.llUploading);
        generatingPanel = statusView.findViewById(R.id.rlGenerate);
        failedPanel = statusView.findViewById(R.id.rlReload);
        startPanel.setOnClickListener(onStart);
        failedPanel.setOnClickListener(onStart);
    }

    public void bind(View statusView, View.OnClickListener onStart) {
        attach(statusView, onStart);
    }

    public void setStatus(TranscriptionStatus status) {
        if (statusView == null) {
            return;
        }
        statusView.setVisibility(status == TranscriptionStatus.TRANSCRIBED ? View.GONE : View.VISIBLE);
        startPanel.setVisibility(status == TranscriptionStatus.NOT_TRANSCRIBED ? View.VISIBLE : View.GONE);
        uploadingPanel.setVisibility(status == TranscriptionStatus.UPLOADING ? View.VISIBLE : View.GONE);
        generatingPanel.setVisibility(status == TranscriptionStatus.TRANSCRIBING ? View.VISIBLE : View.GONE);
        failedPanel.setVisibility(status == TranscriptionStatus.FAILED ? View.VISIBLE : View.GONE);
    }

    public void showStatus(TranscriptionStatus status) {
        setStatus(status);
    }

    public void updateStatus(TranscriptionStatus status) {
        setStatus(status);
    }
}
