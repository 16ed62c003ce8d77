/*
 * Contract for the presenter behind the recording list. It covers local and server record queries,
 * file upload to OSS, transcription and summary requests, editing, sharing, search and the recycle
 * bin. Every method except uploadRecordFile takes an int requestCode first, a tag a caller can use
 * to tell responses apart.
 */
package com.solreto.note.recordPen.presenter;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.TemplateBean;

import app.storage.MessageDatabaseHelper;

public interface IAllRecordFragmentPresenter {

    /**
     * Reads from the supplied local message database rather than the server.
     */
    void queryLocalRecord(int requestCode, MessageDatabaseHelper databaseHelper);

    /**
     * requestPage selects which page of the server-side record list to fetch.
     */
    void getRecordAllList(int requestCode, int requestPage);

    void getRecordSummarize(int requestCode, String recordId);

    /**
     * Unlike the other methods, this one returns the OSS task so the caller can track or cancel
     * the upload. Progress is reported through progressCallback, and completion or failure through
     * callback.
     */
    OSSAsyncTask uploadRecordFile(OSS mOSS, RecordMessage message, String post, boolean isOffline, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback);

    void uploadTransferWords(int requestCode, String fileId, String orderId, String words, boolean aiti);

    void getTransferResult(int requestCode, String fileId, String orderId);

    void submitSummarize(int requestCode, TemplateBean templateBean);

    void querySummarize(int requestCode, String fileId, String language);

    void getRecordDetail(int requestCode, String fileId);

    void getRecordDetailNew(int requestCode, String fileId);

    void getRecordShareInfo(int requestCode, String fileId);

    void edit(int requestCode, String recordId, String title, String content);

    void editSummarize(int requestCode, String fileId, String conspectus);

    void editConspectus(int requestCode, String sumContent, String fileId);

    void editContent(int requestCode, String fileId, String content, String orderIds, int isManual);

    void delete(int requestCode, String fileId);

    void getTransferLang(int requestCode);

    void foreverSave(int requestCode, String fileId);

    void getUserInfo(int requestCode);

    /**
     * getFilesOnRecycle, recoveryRecycleBin, physicalDeleteFile and physicalDeleteAllFile together
     * cover listing, restoring and permanently removing recycle-bin files.
     */
    void getFilesOnRecycle(int requestCode, int page);

    void shareRecord(int requestCode, String id);

    void shareWord(int requestCode, String id, int pageType);

    void searchFile(int requestCode, String keyword);

    void recoveryRecycleBin(int requestCode, String id);

    void physicalDeleteFile(int requestCode, String id);

    void physicalDeleteAllFile(int requestCode);

    void fileTransferOnline(int requestCode, String orderId, String language);

}
