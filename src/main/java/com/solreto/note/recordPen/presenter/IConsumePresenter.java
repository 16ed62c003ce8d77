/*
 * Contract for reporting recharge, membership and consumption durations, each request tagged by
 * code.
 */
package com.solreto.note.recordPen.presenter;

public interface IConsumePresenter {

    void rechargeRecord(int requestCode, int duration);

    void vipRecord(int requestCode, int duration);

    void consumeRecord(int requestCode, int useDuration, int transferDuration);


}
