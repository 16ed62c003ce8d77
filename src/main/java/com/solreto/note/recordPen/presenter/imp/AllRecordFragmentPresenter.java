/*
 * Sends the recording screens' server requests and uploads recorded audio to object storage. The
 * requests cover listing, search, recycle bin, edits, transcription, summaries, sharing and
 * account time. Most methods follow one path: read the saved language, take the token and uid from
 * getLoginModel, fill a HashMap of form fields, then hand it to a request helper with a Gson Type
 * and the caller's action code. Replies come back through the ResultCallback given to the
 * constructor, tagged with that action code so one callback can tell them apart. Local records are
 * read from the database on a shared single-thread executor instead of the network.
 */
package com.solreto.note.recordPen.presenter.imp;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.core.AppRequest;
import com.solreto.note.core.ResultCallback;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.recordPen.model.FileConvertResult;
import com.solreto.note.recordPen.model.OnlineRecordMessage;
import com.solreto.note.recordPen.model.QuerySummarizeBean;
import com.solreto.note.recordPen.model.RecordDetail;
import com.solreto.note.recordPen.model.RecordDetailNew;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.model.RecordSummarizeDetail;
import com.solreto.note.recordPen.model.ShareBean;
import com.solreto.note.recordPen.model.ShareContentBean;
import com.solreto.note.recordPen.model.SubmitSummarizeResultBean;
import com.solreto.note.recordPen.model.SubmitTransferResultMode;
import com.solreto.note.recordPen.model.TemplateBean;
import com.solreto.note.recordPen.model.TransferLangMode;
import com.solreto.note.recordPen.model.UserInfoDurationMode;
import com.solreto.note.recordPen.presenter.IAllRecordFragmentPresenter;
import com.solreto.note.recordPen.service.RecordPenService;

import app.storage.MessageDatabaseHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.PrefsHelper;
import api.ApiConfig;

/**
 * Request helpers, getLoginModel and getBleSerialNum come from AppRequest; this class only decides
 * the endpoint, the fields and the reply type for each action.
 */
public class AllRecordFragmentPresenter extends AppRequest implements IAllRecordFragmentPresenter {

    /**
     * Static, so every presenter instance shares this one worker thread, and local queries from
     * different screens still run one at a time.
     */
    private static final ExecutorService LOCAL_QUERIES = Executors.newSingleThreadExecutor();

    /**
     * The same callback is also given to super; it is kept here because each request helper takes
     * the callback as an argument.
     */
    private ResultCallback baseView;


    public AllRecordFragmentPresenter(ResultCallback base) {
        super(base);
        baseView = base;
    }

    /**
     * 获取所有的录音列表
     */
    @Override
    public void getRecordAllList(int action, int pageNum) {
        // The language is read again on every call, so a changed preference applies from the next
        // request on.
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        // The anonymous TypeToken subclass keeps the generic argument, so Gson can parse the data
        // field as OnlineRecordMessage; a plain class literal would lose it.
        Type type = new TypeToken<BaseModel<OnlineRecordMessage>>() {}.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // getFilesOnRecycle uses the same QUERY_FILE_LIST endpoint and differs only in sending 1
        // here, so this flag is what separates the two listings.
        params.put("queryParam", 0);
        params.put("pageNum", pageNum);
        doPostParamsNoLang(type, ApiConfig.QUERY_FILE_LIST, params, baseView, action);
    }

    @Override
    public void searchFile(int action, String searchWords) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        // Search replies are parsed as a bare list of FilelistBean, not as the paged
        // OnlineRecordMessage wrapper that getRecordAllList uses.
        Type type = new TypeToken<BaseModel<ArrayList<OnlineRecordMessage.FilelistBean>>>() {}.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("searchWords", searchWords);
        doPostParamsNoLang(type, ApiConfig.SEARCH_FILE, params, baseView, action);
    }

    @Override
    public void queryLocalRecord(int action, MessageDatabaseHelper databaseHelper) {
        // The database work runs on one background thread, query after query, so onSuccess2 is
        // called from that thread and the results arrive in the order of the queries: the last
        // list shown is the newest. Receivers must switch to the main thread before touching views.
        LOCAL_QUERIES.execute(new Runnable() {
            @Override
            public void run() {
                // When RecordPenService.recording is true the cleanup is skipped and only the load
                // below runs, so no rows are deleted during a recording.
                if (!RecordPenService.recording) {
                    databaseHelper.deleteFinishedMessages();
                }
                // The uid is concatenated with an empty string because loadMessages takes it as
                // text.
                List<RecordMessage> list = databaseHelper.loadMessages(getLoginModel().getUid() + "", 0);
                // Wrapping the list in a BaseModel gives the receiver the same shape as a network
                // reply; it arrives through onSuccess2, not onSuccess.
                BaseModel<List<RecordMessage>> baseModel = new BaseModel<>();
                baseModel.setData(list);
                baseView.onSuccess2(baseModel, action);
            }
        });
    }


    /**
     * 删除文件id文件
     */
    @Override
    public void delete(int action, String fileIds) {

        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<OnlineRecordMessage>>() {}.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // Each endpoint expects its own key spelling: "fileid" here, "fileIds" in the recycle-bin
        // calls and "fileId" in edit, so keys must not be unified.
        params.put("fileid", fileIds);
        doPostParamsNoLang(type, ApiConfig.DELETE_FILE, params, baseView, action);
    }

    @Override
    public void recoveryRecycleBin(int action, String ids) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        // The raw BaseModel type reads no typed payload; Gson leaves any data as generic maps and
        // lists.
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // A null or empty ids string leaves the fileIds field out entirely instead of sending an
        // empty value.
        if (!TextUtils.isEmpty(ids)) {
            params.put("fileIds", ids);
        }
        doPostParamsNoLang(type, ApiConfig.RECOVERY_RECYCLE_BIN, params, baseView, action);
    }

    @Override
    public void physicalDeleteFile(int action, String ids) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // The same rule as recoveryRecycleBin applies: no ids means no fileIds field at all.
        if (!TextUtils.isEmpty(ids)) {
            params.put("fileIds", ids);
        }
        doPostParamsNoLang(type, ApiConfig.PHYSICAL_DELETE_FILE, params, baseView, action);
    }

    @Override
    public void getFilesOnRecycle(int action, int pageNum) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<OnlineRecordMessage>>() {}.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // Here 1 selects the recycle-bin listing on the endpoint that getRecordAllList calls with
        // 0.
        params.put("queryParam", 1);
        params.put("pageNum", pageNum);
        doPostParamsNoLang(type, ApiConfig.QUERY_FILE_LIST, params, baseView, action);
    }

    @Override
    public void physicalDeleteAllFile(int action) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // This shares PHYSICAL_DELETE_FILE with physicalDeleteFile but sends isAll=1 and no
        // fileIds.
        params.put("isAll", 1);
        doPostParamsNoLang(type, ApiConfig.PHYSICAL_DELETE_FILE, params, baseView, action);
    }

    /**
     * 修改标题
     */
    @Override
    public void edit(int action, String fileId, String title, String cluesQA) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // Only fileId and title reach the server.
        params.put("fileId", fileId);
        params.put("title", title);
        doPostParamsNoLang(type, ApiConfig.EDIT_FILE_TITLE, params, baseView, action);
    }


    @Override
    public void foreverSave(int action, String fileId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // This endpoint takes the file id under the key "id".
        params.put("id", fileId);
        // This matches uploadRecordFile, which sends "1" when isTemporary is false and "0" when it
        // is true.
        params.put("isTemporary", "1");  //1永久保存   0临时
        doPostParamsNoLang(type, ApiConfig.SAVE_FILE_FOREVER, params, baseView, action);

    }

    @Override
    public void getRecordDetailNew(int action, String fileId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        // getRecordDetail calls the same QUERY_FILE_DETAIL endpoint; the two differ only in the
        // model that Gson parses the reply into.
        Type type = new TypeToken<BaseModel<RecordDetailNew>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("fileId", fileId);
        doPostParamsNoLang(type, ApiConfig.QUERY_FILE_DETAIL, params, baseView, action);
    }

    @Override
    public void getRecordDetail(int action, String fileId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<RecordDetail>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("fileId", fileId);
        doPostParamsNoLang(type, ApiConfig.QUERY_FILE_DETAIL, params, baseView, action);
    }

    @Override
    public void getRecordSummarize(int action, String fileId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<RecordSummarizeDetail>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("fileId", fileId);
        doPostParamsNoLang(type, ApiConfig.QUERY_RECORD_SUMMARIZE, params, baseView, action);
    }

    /**
     * 修改内容
     */
    @Override
    public void editContent(int action, String fileId, String transcript, String translation, int type) {

        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type2 = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("fileid", fileId);
        // The type is sent as text. Type 1 sends the transcript under "content"; any other value,
        // such as 2, sends the translation under "translateContent", and the other text is not
        // sent at all.
        params.put("type", String.valueOf(type));
        if (type == 1) {
            params.put("content", transcript);
        } else {
            params.put("translateContent", translation);
        }
        doPostParamsNoLang(type2, ApiConfig.EDIT_CONTENT, params, baseView, action);
    }


    @Override
    public void editSummarize(int action, String fileId, String data) {

        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        // BaseModel<Object> lets Gson accept any data shape in the reply without a fixed model.
        Type type2 = new TypeToken<BaseModel<Object>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("fileId", fileId);
        params.put("summary", data);
        doPostParamsNoLang(type2, ApiConfig.EDIT_SUMMARIZE, params, baseView, action);
    }

    @Override
    public void editConspectus(int action, String fileId, String conspectus) {

        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type2 = new TypeToken<BaseModel<Object>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("fileId", fileId);
        // The conspectus text is sent as given, without the empty-value handling used in
        // uploadTransferWords.
        params.put("conspectus", conspectus);
        doPostParamsNoLang(type2, ApiConfig.EDIT_CONSPECTUS, params, baseView, action);
    }

    @Override
    public void uploadTransferWords(int action, String fileId, String content, String translationContent, boolean isShowLoading) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel>() {
        }.getType();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("fileid", fileId);//记录文件id

        // A null or empty text becomes "", so both content fields are always present in the
        // request.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        if (TextUtils.isEmpty(translationContent)) {
            translationContent = "";
        }
        params.put("content", content); //内容
        params.put("translateContent", translationContent); //翻译内容
        // This is the only request here that goes through doPost and forwards isShowLoading.
        doPost(type, ApiConfig.UPLOAD_TRANSFER_WORDS, params, isShowLoading, baseView, action);

    }

    @Override
    public void fileTransferOnline(int action, String fileId, String targetLanguageCode) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<SubmitTransferResultMode>>() {
        }.getType();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("fileid", fileId);
        params.put("convertLanguageId", targetLanguageCode);
        // The instance is checked for null before isBleConnected, so no call is made when the
        // service is not running; serialNum is added only while a device is connected.
        if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isBleConnected()) {
            params.put("serialNum", getBleSerialNum());
        }
        doPostParamsNoLang(type, ApiConfig.FILE_TRANSFER_ONLINE, params, baseView, action);
    }

    @Override
    public void shareRecord(int action, String fileId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<ShareBean>>() {}.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("fileId", fileId);
        doPostParamsNoLang(type, ApiConfig.SHARE_RECORD, params, baseView, action);
    }

    @Override
    public void shareWord(int action, String fileId, int i) {
        PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<ShareContentBean>>() {}.getType();
        HashMap<String, Object> params = new HashMap<>();

        // Only fileId is sent, with no token, uid or lang, and the URL is built from BASE_URL plus
        // a fixed path instead of an ApiConfig constant.
        params.put("fileId", fileId);
        doPostParamsNoLang(type, ApiConfig.BASE_URL + "/file/single", params, baseView, action);
    }

    /**
     * 文件获取转写翻译语言
     * action 请求表示
     */
    @Override
    public void getTransferLang(int action) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<TransferLangMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        doPostParamsNoLang(type, ApiConfig.QUERY_TRANSFER_LANG, params, baseView, action);
    }

    /**
     * 提交总结任务
     * action 请求表示
     */
    @Override
    public void submitSummarize(int action, TemplateBean bean) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<SubmitSummarizeResultBean>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // Every field is read from bean, so bean must not be null; null getter values are still
        // put into the map as null.
        params.put("fileId", bean.getFileId());
        params.put("isSpeaker", bean.getIsSpeaker());
        params.put("languages", bean.getLanguages());
        params.put("languagesCode", bean.getLanguagesCode());
        params.put("templateId", bean.getTemplateId());
        params.put("aiModel", bean.getAiModel());
        doPostParamsNoLang(type, ApiConfig.SUBMIT_SUMMARIZE, params, baseView, action);
    }

    /**
     * 查询文件获取总结结果
     * action 请求表示
     */
    @Override
    public void querySummarize(int action, String fileId, String taskId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<QuerySummarizeBean>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("fileId", fileId);
        // The summary result is looked up by the pair of fileId and taskId.
        params.put("taskId", taskId);

        doPostParamsNoLang(type, ApiConfig.QUERY_SUMMARIZE, params, baseView, action);
    }

    /**
     * 获取录音分享信息
     * action 请求表示
     */
    @Override
    public void getRecordShareInfo(int action, String fileId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<TransferLangMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("fileid", fileId);
        doPostParamsNoLang(type, ApiConfig.QUERY_SHARE_INFO, params, baseView, action);
    }

    /**
     * 获取录音转写结果
     * action 请求表示
     */
    @Override
    public void getTransferResult(int action, String taskId, String fileId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<FileConvertResult>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // The parameter order here is (taskId, fileId), the reverse of querySummarize, so callers
        // must watch which string goes where.
        params.put("fileid", fileId);
        params.put("taskId", taskId);
        doPostParamsNoLang(type, ApiConfig.QUERY_TRANSFER_RESULT, params, baseView, action);
    }

    /**
     * 获取用户时长信息
     * action 请求表示
     */
    @Override
    public void getUserInfo(int action) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<UserInfoDurationMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // The same connection check as fileTransferOnline decides whether serialNum is sent.
        if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isBleConnected()) {
            params.put("serialNum", getBleSerialNum());
        }
        doPostParamsNoLang(type, ApiConfig.QUERY_USER_INFO, params, baseView, action);
    }


    /*音频帧数据转为JSON，没有数据时返回空串*/
    private String getAudioFrameDatas(RecordMessage recordMessage) {
        // An empty string is returned for a null message, a null frame list or an empty list;
        // otherwise Gson writes the whole list as one JSON array text.
        String audioFrameDatas = "";
        if (recordMessage != null &&
                recordMessage.getAudioFrameDatas() != null &&
                recordMessage.getAudioFrameDatas().size() > 0) {
            audioFrameDatas = new Gson().toJson(recordMessage.getAudioFrameDatas());
        }
        return audioFrameDatas;
    }

    /**
     * 上传录音文件
     */
    @Override
    public OSSAsyncTask uploadRecordFile(OSS upload, RecordMessage recordMessage, String recordPath, boolean isTemporary, OSSProgressCallback progressCallback, OSSCompletedCallback callback) {
        LoginModel loginModel = getLoginModel();
        // The object key is the uid and the client id joined by a slash, e.g. uid 42 and client id
        // 7 give "42/7.mp3", in a fixed bucket. The file at recordPath is what gets uploaded, so
        // uploading again with the same client id replaces the same object.
        PutObjectRequest request = new PutObjectRequest("voicepen", loginModel.getUid() + "/" + recordMessage.getCliendId() + ".mp3", recordPath);
        ObjectMetadata metadata = new ObjectMetadata();
        // A generic binary content type is set regardless of the .mp3 name.
        metadata.setContentType("application/octet-stream");
        request.setMetadata(metadata);
        request.setCallbackParam(new HashMap<String, String>() {
            {
                put("callbackUrl", ApiConfig.UPLOAD_CALLBACK);
                put("callbackBodyType", "application/json");
                // After the upload, the storage service fills ${object} and ${size} with the
                // stored key and byte count and each ${x:name} with the matching callback variable
                // below. It then posts the result as JSON to UPLOAD_CALLBACK. Every ${x:...}
                // placeholder here needs an entry in the map below.
                put("callbackBody", "{\"object\":${object},\"size\":${size},\"uid\":${x:uid},\"token\":${x:token}," +
                        "\"lang\":${x:lang},\"title\":${x:title},\"createtime\":${x:createtime}," +
                        "\"place\":${x:place},\"filesize\":${x:filesize},\"timelength\":${x:timelength}," +
                        "\"fromble\":${x:fromble},\"id\":${x:id},\"isTemporary\":${x:isTemporary}," +
                        "\"type\":${x:type},\"audioFrameDatas\":${x:audioFrameDatas}," +
                        "\"isconvert\":${x:isconvert}}");
            }
        });
        // The callback variables are filled in when the request is built, so they hold the login
        // and message state of that moment.
        request.setCallbackVars(new HashMap<String, String>() {
            {
                String language = PrefsHelper.getString("askSpName", "defaultLanguage");
                put("x:uid", loginModel.getUid() + "");
                put("x:token", loginModel.getToken());
                put("x:lang", language);
                put("x:title", recordMessage.getName());
                put("x:createtime", recordMessage.getCreateTime());
                put("x:place", recordMessage.getAddress());
                // The size comes from the local file when the request is built;
                // java.io.File.length gives 0 if the file does not exist.
                File file = new File(recordPath);
                put("x:filesize", file.length() + "");
                put("x:timelength", recordMessage.getSeconds() + "");
                put("x:fromble", recordMessage.getFromBle() + "");
                put("x:id", recordMessage.getCliendId() + "");
                put("x:isconvert", recordMessage.getIsConvert() + "");
                // The frames go in as JSON array text, or as an empty string when there are none.
                put("x:audioFrameDatas", getAudioFrameDatas(recordMessage));
                // isTemporary true is sent as "0" and false as "1", the same coding foreverSave
                // uses for permanent saving.
                if (isTemporary) {
                    put("x:isTemporary", "0");
                } else {
                    put("x:isTemporary", "1");
                }
                put("x:type", recordMessage.getType() + "");
            }
        });
        Objects.toString(request.getCallbackParam());
        Objects.toString(request.getCallbackVars());
        // The upload starts only when a progress callback is given, and the returned task lets the
        // caller track or cancel it; without one, nothing is sent and null is returned, so callers
        // must handle null.
        if (progressCallback != null) {
            request.setProgressCallback(progressCallback);
            return upload.asyncPutObject(request, callback);
        }
        return null;
    }
}
