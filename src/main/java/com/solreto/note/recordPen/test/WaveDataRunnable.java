/*
 * Background loop that adds a random value from 0 to 127 to the shared list each second, then
 * posts a WaveRefreshRunnable to the UI thread. It repeats until the form's stopped flag is set,
 * and an interrupt only skips that round.
 */
package com.solreto.note.recordPen.test;

import java.util.LinkedList;

public class WaveDataRunnable implements Runnable {
    public final TestWaveForm form;
    public final LinkedList list;

    public WaveDataRunnable(TestWaveForm testWaveForm, LinkedList list) {
        this.form = testWaveForm;
        this.list = list;
    }

    @Override
    public void run() {
        while (!form.stopped) {
            try {
                list.add((int) (Math.random() * 128));
                Thread.sleep(1000);
                form.runOnUiThread(new WaveRefreshRunnable(this));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
