/*
 * Mutable on/off flag holder that starts off (false) until setOnOff changes it.
 */
package com.solreto.note.login.model;

public class EmailStatusSwitch {
    private boolean onOff = false;

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }
}
