/*
 * Runs on the UI thread and hands the feeder's list to simpleWaveform, pointing its current index
 * at the newest value (index 2 after three samples).
 */
package com.solreto.note.recordPen.test;

public class WaveRefreshRunnable implements Runnable {
    public final WaveDataRunnable dataRunnable;

    public WaveRefreshRunnable(WaveDataRunnable dataRunnable) {
        this.dataRunnable = dataRunnable;
    }

    @Override
    public void run() {
        dataRunnable.form.simpleWaveform.setDataList(dataRunnable.list);
        dataRunnable.form.simpleWaveform.setCurrentNum(dataRunnable.list.size() - 1);
    }
}
