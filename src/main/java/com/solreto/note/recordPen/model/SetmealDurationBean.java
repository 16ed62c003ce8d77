/*
 * Holds three long values, set and read through plain accessors with no checks, so zero or
 * negative values pass through unchanged; unlike the record models, it is not Serializable.
 */
package com.solreto.note.recordPen.model;

public class SetmealDurationBean {

    //体验会员剩余时长
    private long free;

    //正式会员剩余时长
    private long pro;

    //永久会员剩余时长
    private long unlimited;

    public long getFree() {
        return free;
    }

    public long getPro() {
        return pro;
    }

    public long getUnlimited() {
        return unlimited;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public void setPro(long pro) {
        this.pro = pro;
    }

    public void setUnlimited(long unlimited) {
        this.unlimited = unlimited;
    }
}
