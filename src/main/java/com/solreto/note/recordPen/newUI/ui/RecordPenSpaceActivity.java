/*
 * Shows the pen's used and total storage as text and as a progress bar. initData registers a
 * RecordSizeReceiver and bindEvents sends ACTION_RECORD_GET_RECORD_SIZE. When the size-success
 * action arrives, the receiver re-reads the "used+total" preference and redraws both views. A
 * disconnect action instead opens the discovery screen and closes this one.
 */
package com.solreto.note.recordPen.newUI.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.recordPen.RecordPenDiscoverActivity;

import java.util.List;

import app.util.PrefsHelper;

public class RecordPenSpaceActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView spaceText;
    public RecordSizeReceiver receiver;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_pen_space;
    }

    /**
     * Parses a value such as "120M+1024M". A used value of 120 and a total of 1024 give 120 / 1024
     * * 100 = 11.71875, which the cast makes 11 percent, and the text "120M/1024M". An empty value
     * splits to a single element and returns early. A part that is not an int after dropping M
     * throws before either view changes, and the exception is caught.
     */
    private void updateSpaceViews() {
        String spaceM = PrefsHelper.getStringOrDefault("askSpName", "SP_BLE_DEVICE_SPACE_SIZE", "");
        String[] sizes = spaceM.split("\\+");
        if (sizes == null || sizes.length != 2) return;
        try {
            String usedString = sizes[0].replace("M", "");
            String totalString = sizes[1].replace("M", "");
            int used = Integer.valueOf(usedString);
            int total = Integer.valueOf(totalString);
            // Float division keeps a used value below the total from truncating to 0. A total of 0
            // does not throw: the result is NaN or Infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            int rate = (int) ((used * 1f / total) * 100);
            this.spaceText.setText(sizes[0] + "/" + sizes[1]);
            this.progressBar.setProgress(rate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to the disconnect and storage-size actions, using the RECEIVER_EXPORTED flags
     * overload from API 26; onDestroy unregisters this same instance.
     */
    private void registerReceiver2() {
        this.receiver = new RecordSizeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RECORD_PEN_BLE_DISCONNECTED");

        filter.addAction("ACTION_RECORD_GET_RECORD_SIZE_SUCCESS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(this.receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.receiver, filter);
        }
    }

    @Override
    public void initData() {
        registerReceiver2();
    }

    @Override
    public void bindEvents() {
        // Only requests the size. The views change when the success action reaches the receiver.
        sendAction("ACTION_RECORD_GET_RECORD_SIZE");
    }

    @Override
    public void initViews() {
        super.initViews();
        this.recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.pb);
        spaceText = findViewById(R.id.tvSpace);

        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on registerReceiver2 having run in initData, because unregistering an unknown
        // receiver throws IllegalArgumentException.
        unregisterReceiver(this.receiver);
    }

    public class RecordFileAdapter extends RecyclerView.Adapter<RecordFileAdapter.RecordFileViewHolder> {

        public Context context;
        public List records;

        @Override
        public RecordFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_record_file, parent, false);
            return new RecordFileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecordFileViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return this.records.size();
        }

        public class RecordFileViewHolder extends RecyclerView.ViewHolder {

            public RecordFileViewHolder(View view) {
                super(view);

            }
        }

    }

    public class RecordSizeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On disconnect, opens device discovery with fromManageActivity set to true and
            // finishes this screen.
            if ("ACTION_RECORD_PEN_BLE_DISCONNECTED".equals(intent.getAction())) {
                Intent startIntent = new Intent(RecordPenSpaceActivity.this, RecordPenDiscoverActivity.class);
                startIntent.putExtra("fromManageActivity", true);
                startActivity(startIntent);
                finish();
            } else if ("ACTION_RECORD_GET_RECORD_SIZE_SUCCESS".equals(intent.getAction())) {
                updateSpaceViews();
            }
        }
    }
}
