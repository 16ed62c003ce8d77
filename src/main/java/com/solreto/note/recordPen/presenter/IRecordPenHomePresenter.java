/*
 * Contract for checking firmware and app updates against given versions.
 */
package com.solreto.note.recordPen.presenter;

public interface IRecordPenHomePresenter {

    void checkFirmwareUpdate(int requestCode,String version);

    void checkAppUpdate(int requestCode, long versionCode);
}
