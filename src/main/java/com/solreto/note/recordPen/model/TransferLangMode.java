/*
 * Wraps a single ArrayList of TransferChooseLangBean. The setter stores and the getter returns the
 * same list reference, and the list stays null until it is set.
 */
package com.solreto.note.recordPen.model;

import com.solreto.note.recordPen.newUI.bean.TransferChooseLangBean;

import java.util.ArrayList;

public class TransferLangMode{
    private ArrayList<TransferChooseLangBean> language;



    public void setLanguage(ArrayList<TransferChooseLangBean> language) {
        this.language = language;
    }

    public ArrayList<TransferChooseLangBean> getLanguage() {
        return language;
    }
}
