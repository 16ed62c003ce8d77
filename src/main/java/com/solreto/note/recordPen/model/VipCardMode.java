package com.solreto.note.recordPen.model;

/**
 * The user's current membership card: valid until validDateTime (display text), with its total
 * minutes and the minutes it gives each month.
 */
public class VipCardMode {
    private String validDateTime;
    private int timeLength;
    private int timeLengthOfMonth;

    public String getValidDateTime() {
        return validDateTime;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public int getTimeLengthOfMonth() {
        return timeLengthOfMonth;
    }
}
