/*
 * Contract for listing and removing device bindings and submitting user feedback.
 */
package com.solreto.note.recordPen.presenter;

public interface IRecordPenPresenter {

    void getAllBindDevice(int requestCode);

    void removeBinding(int requestCode);

    void userFeedback(int requestCode, String des, String contact, String photo);

}
