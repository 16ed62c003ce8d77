package com.solreto.note.recordPen.newUI.bean;

/**
 * One language of the transfer-language list (QUERY_TRANSFER_LANG): its description and whether
 * it is the chosen one.
 */
public class TransferChooseLangBean {
    private String description;
    private boolean checked;

    public String getDescription() {
        return description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
