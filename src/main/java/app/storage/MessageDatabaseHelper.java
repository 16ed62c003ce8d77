/*
 * Stores recording messages in one SQLite table named message and maps its rows to and from
 * RecordMessage objects. Every read and write gets its connection from the overridden
 * getWritableDatabase, which serializes opening across all helper instances through a shared lock.
 * Rows are found in three ways: by the integer primary key _id for local edits, by clientId alone
 * for device-side updates, and by clientId plus user_id for cloud sync, where saveMessageList
 * upserts a server list inside one transaction. onCreate builds the base table and then runs every
 * column-adding method, so a fresh file ends with the same columns that onUpgrade adds step by
 * step to older ones. loadMessages also reads live RecordPenService state to decide which rows to
 * hide.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.recordPen.model.OnlineRecordMessage;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.service.RecordPenService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;
import app.util.IdGenerator;
import app.util.CommonUtil;

public class MessageDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name and schema version 9 are fixed here; opening a file stored at a lower version
     * runs onUpgrade, and opening one at a higher version runs onDowngrade.
     */
    public MessageDatabaseHelper(Context context) {
        super(context, "MessageReader.db", null, 9);
    }

    /** The screens and the service each keep a helper: one opens (and first creates) the file at a time. */
    private static final Object OPEN_LOCK = new Object();

    /**
     * Every query and update in this class gets its connection here, reads included, so the first
     * caller from any instance creates or upgrades the schema while the others wait on the lock
     * instead of opening the same file at the same moment.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (OPEN_LOCK) {
            return super.getWritableDatabase();
        }
    }

    /**
     * 查询数据秒数
     * @param clientId 客户端id
     * @return 秒数，无记录时为0
     */
    public long querySecondsByClientId(String clientId) {
        // Matches on clientId only, not user_id, so when several users hold the same clientId, the
        // first row the cursor returns decides the result.
        String sql = "select seconds from message where clientId =? ";
        String[] selectionArgs = new String[]{clientId};
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(sql, selectionArgs);
        long s = 0;
        // Only the first row is read; with no match s stays 0, which the caller cannot tell apart
        // from a stored length of 0.
        if (c.moveToNext()) {
            s = c.getLong(0);
        }
        c.close();
        return s;
    }

    /**
     * Merges a server file list into the table for one user. Each bean is converted to a
     * RecordMessage and looked up by clientId plus uid: a match is updated in place, otherwise a
     * new row tagged with uid is inserted. All beans share one transaction, so an exception on any
     * of them prints the trace, rolls back the whole batch and returns normally.
     */
    public void saveMessageList(List<OnlineRecordMessage.FilelistBean> saveMessages, String uid){
        SQLiteDatabase db = this.getWritableDatabase();
        // hasMessage runs on this same helper and thread inside the open transaction, so it sees
        // rows inserted earlier in the loop; a clientId repeated in the list is therefore inserted
        // once and then updated.
        db.beginTransaction();

        try{
            for (OnlineRecordMessage.FilelistBean filelistBean : saveMessages) {
                RecordMessage recordMessage = filelistBean.convertLocal(filelistBean);

                if(hasMessage(recordMessage.getCliendId(), uid)){
                    // The update branch leaves type, content, transContent, voiceFileSize,
                    // totalSize, columnFromBleVersion and user_id as they are stored locally; the
                    // server text goes only to less_content, so a locally edited content survives
                    // a resync.
                    ContentValues values = new ContentValues();
                    values.put("from_cloud", recordMessage.getFromCloud());
                    values.put("state", recordMessage.getState());
                    values.put("cloud_file_size", recordMessage.getCloudFileSize());
                    values.put("clientId", recordMessage.getCliendId());
                    values.put("new", recordMessage.getIsNew());
                    values.put("less_content", recordMessage.getContent());
                    values.put("seconds", recordMessage.getSeconds());
                    values.put("address", recordMessage.getAddress());
                    values.put("name", recordMessage.getName());
                    values.put("download_url", recordMessage.getDownloadUrl());
                    values.put("COLUMN_TASK_ID", recordMessage.getTaskId());
                    values.put("column_is_convert", recordMessage.getIsConvert());
                    values.put("is_temporary", recordMessage.getIsTemporary());
                    values.put("upload_time", recordMessage.getUploadTime());
                    values.put("updateTime", recordMessage.getUpdateTime());
                    values.put("createTime", recordMessage.getCreateTime());
                    values.put("overdue_time", recordMessage.getOverdueTime());

                    List<Integer> audioFrameDatas = recordMessage.getAudioFrameDatas();
                    // Frame data is written only when the list is non-empty, so an empty or
                    // missing list from the server keeps whatever waveform is already stored.
                    if(audioFrameDatas != null && audioFrameDatas.size() > 0){
                        values.put("column_audio_frame_datas", new Gson().toJson(audioFrameDatas));
                    }

                    db.update("message", values, "clientId =?  and user_id =? ", new String[]{recordMessage.getCliendId(),uid});
                }else{
                    // A new row copies the server text into both content and less_content, and
                    // records uid in user_id so that hasMessage finds it on the next sync.
                    ContentValues values = new ContentValues();
                    values.put("type", recordMessage.getType());
                    values.put("state", recordMessage.getState());
                    values.put("content", recordMessage.getContent());
                    values.put("transContent", recordMessage.getTransContent());
                    values.put("name", recordMessage.getName());
                    values.put("voiceFileSize", recordMessage.getVoiceFileSize());
                    values.put("address", recordMessage.getAddress());
                    values.put("clientId", recordMessage.getCliendId());
                    values.put("new", recordMessage.getIsNew());
                    values.put("seconds", recordMessage.getSeconds());
                    values.put("totalSize", recordMessage.getTotalSize());
                    values.put("columnFromBleVersion", recordMessage.getFromBle());
                    values.put("user_id", uid);
                    values.put("download_url", recordMessage.getDownloadUrl());

                    values.put("from_cloud", recordMessage.getFromCloud());
                    values.put("cloud_file_size", recordMessage.getCloudFileSize());
                    values.put("less_content", recordMessage.getContent());
                    values.put("column_is_convert", recordMessage.getIsConvert());
                    values.put("COLUMN_TASK_ID", recordMessage.getTaskId());
                    values.put("is_temporary", recordMessage.getIsTemporary());
                    values.put("upload_time", recordMessage.getUploadTime());

                    values.put("type", recordMessage.getType());
                    values.put("updateTime", recordMessage.getUpdateTime());
                    values.put("createTime", recordMessage.getCreateTime());
                    values.put("overdue_time", recordMessage.getOverdueTime());

                    List<Integer> audioFrameDatas = recordMessage.getAudioFrameDatas();
                    if(audioFrameDatas != null && audioFrameDatas.size() > 0){
                        values.put("column_audio_frame_datas", new Gson().toJson(audioFrameDatas));
                    }

                    db.insert("message", null, values);
                }
            }

            // Success is marked only after every bean is written; an exception skips this line, so
            // endTransaction rolls the batch back.
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts a locally recorded message and writes the generated row id back into the object,
     * which later _id-keyed updates such as updateMessage and updateContent rely on. The stored
     * times are taken at insert time; any createTime already on the object is ignored.
     */
    public void insertMessage(RecordMessage message) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("type", message.getType());
        values.put("state", message.getState());
        values.put("createTime", IdGenerator.getCurrentTime());
        values.put("updateTime", IdGenerator.getCurrentTime());
        values.put("seconds", message.getSeconds());
        values.put("voicePath", message.getVoicePath());
        values.put("content", message.getContent());
        values.put("transContent", message.getTransContent());
        values.put("name", message.getName());
        values.put("voiceFileSize", message.getVoiceFileSize());
        values.put("address", message.getAddress());
        values.put("clientId", message.getCliendId());
        values.put("new", message.getIsNew());
        values.put("totalSize", message.getTotalSize());
        values.put("columnFromBleVersion", message.getFromBle());
        values.put("user_id", message.getUid());
        values.put("column_is_convert", message.getIsConvert());

        // Inserting Row
        long id = db.insert("message", null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, and that value is
        // stored as the id unchanged.
        message.setId(id);
    }

    /**
     * Returns true as soon as one row matches both clientId and uid. A failure while stepping the
     * cursor is printed and counted as not found, and the cursor is closed in finally.
     */
    public boolean hasMessage(String clientId, String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor =null;

        String[] selectionArgs = null;
        String sql = "select * from message where clientId =?  and user_id =? ";
        selectionArgs = new String[]{clientId,uid};

        cursor = db.rawQuery(sql, selectionArgs);

        boolean result = false;
        try {
            while (cursor!=null&&cursor.moveToNext()) {
                result = true;
                break;
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 根据客户端id获取录音消息
     *
     * @param clientId 客户端id
     * @return RecordMessage
     */
    public RecordMessage findByClientId(String clientId) {
        // Matches by clientId across all users. The loop replaces recordMessage on every row, so
        // with several matches the last row returned wins, and with no match the result is null.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        RecordMessage recordMessage = null;

        String sql = "select * from message where clientId=? ";
        String[] selectionArgs = new String[]{clientId};
        c = db.rawQuery(sql, selectionArgs);

        while (c.moveToNext()) {
            recordMessage = new RecordMessage();
            recordMessage.setId(c.getLong(c.getColumnIndex("_id")));
            recordMessage.setType(c.getInt(c.getColumnIndex("type")));
            recordMessage.setState(c.getInt(c.getColumnIndex("state")));
            recordMessage.setContent(c.getString(c.getColumnIndex("content")));
            recordMessage.setSeconds(c.getLong(c.getColumnIndex("seconds")));
            recordMessage.setTransContent(c.getString(c.getColumnIndex("transContent")));
            recordMessage.setVoicePath(c.getString(c.getColumnIndex("voicePath")));
            recordMessage.setCreateTime(c.getString(c.getColumnIndex("createTime")));
            recordMessage.setUpdateTime(c.getString(c.getColumnIndex("updateTime")));
            recordMessage.setName(c.getString(c.getColumnIndex("name")));
            recordMessage.setAddress(c.getString(c.getColumnIndex("address")));
            recordMessage.setVoiceFileSize(c.getString(c.getColumnIndex("voiceFileSize")));
            recordMessage.setCliendId(c.getString(c.getColumnIndex("clientId")));
            recordMessage.setFromBle(c.getInt(c.getColumnIndex("columnFromBleVersion")));
            recordMessage.setSegmentsContent(c.getString(c.getColumnIndex("segmentsContent")));
            recordMessage.setSummary(c.getString(c.getColumnIndex("summary")));
            recordMessage.setConspectus(c.getString(c.getColumnIndex("conspectus")));
            recordMessage.setTaskId(c.getString(c.getColumnIndex("COLUMN_TASK_ID")));
            recordMessage.setCompletedTaskId(c.getString(c.getColumnIndex("last_task_id")));
            recordMessage.setDownloadUrl(c.getString(c.getColumnIndex("download_url")));

            // audio_volume_data is text parsed by CommonUtil.parseIntegerList; a parse failure is
            // printed and leaves the volume unset rather than failing the lookup.
            String audioVolume = c.getString(c.getColumnIndex("audio_volume_data"));
            if(!TextUtils.isEmpty(audioVolume)){
                try{
                    recordMessage.setAudioVolume(CommonUtil.parseIntegerList(audioVolume));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // If reading totalSize throws, the size falls back to 0 instead of aborting the whole
            // row.
            try {
                recordMessage.setTotalSize(c.getLong(c.getColumnIndex("totalSize")));
            } catch (Exception e) {
                recordMessage.setTotalSize(0);
            }

        }
        c.close();
        return recordMessage;
    }


    /**
     * 加载录音消息
     *
     * @return 录音列表
     */
    public List<RecordMessage> loadMessages(String uid, int deviceType) {
        // Builds the list shown for one user. Rows in recording state are hidden unless a
        // recording is running, and rows whose files fail validation are shown as unknown or
        // dropped, depending on the pen connection. Rows still in recording state go to the front.
        List<RecordMessage> messageList = new ArrayList<>();
        String sql = null;
        String[] selectionArgs = new String[]{uid};

        SQLiteDatabase db = this.getWritableDatabase();
        // clientId is a TEXT column, so desc sorts by character order, not numerically.
        sql = "select * from message " +
                "where user_id=?  order by clientId desc";

        Cursor c = db.rawQuery(sql, selectionArgs);
        while (c.moveToNext()) {
            RecordMessage recordMessage = new RecordMessage();
            recordMessage.setId(c.getLong(c.getColumnIndex("_id")));
            recordMessage.setType(c.getInt(c.getColumnIndex("type")));
            recordMessage.setState(c.getInt(c.getColumnIndex("state")));
            recordMessage.setContent(c.getString(c.getColumnIndex("content")));
            recordMessage.setSeconds(c.getLong(c.getColumnIndex("seconds")));
            recordMessage.setTransContent(c.getString(c.getColumnIndex("transContent")));
            recordMessage.setVoicePath(c.getString(c.getColumnIndex("voicePath")));
            recordMessage.setCreateTime(c.getString(c.getColumnIndex("createTime")));
            recordMessage.setUpdateTime(c.getString(c.getColumnIndex("updateTime")));
            recordMessage.setName(c.getString(c.getColumnIndex("name")));
            recordMessage.setAddress(c.getString(c.getColumnIndex("address")));
            recordMessage.setVoiceFileSize(c.getString(c.getColumnIndex("voiceFileSize")));
            recordMessage.setCliendId(c.getString(c.getColumnIndex("clientId")));
            recordMessage.setIsNew(c.getString(c.getColumnIndex("new")));
            recordMessage.setFromBle(c.getInt(c.getColumnIndex("columnFromBleVersion")));
            recordMessage.setCloudFileSize(c.getLong(c.getColumnIndex("cloud_file_size")));
            recordMessage.setDownloadUrl(c.getString(c.getColumnIndex("download_url")));
            recordMessage.setFromCloud(c.getInt(c.getColumnIndex("from_cloud")));
            recordMessage.setLessContent(c.getString(c.getColumnIndex("less_content")));
            try {
                recordMessage.setTotalSize(c.getLong(c.getColumnIndex("totalSize")));
            } catch (Exception e) {
                recordMessage.setTotalSize(0);
            }

            // The fallbacks below, -1 for upload_time, DEFAULT_VALUE_AS_TEMPORARY (1) for
            // is_temporary and 0 for column_is_convert, equal the DEFAULT clauses in the
            // add-column methods, so a failed read yields the value a fresh row would hold.
            try {
                recordMessage.setUploadTime(c.getLong(c.getColumnIndex("upload_time")));
            } catch (Exception e) {
                recordMessage.setUploadTime(-1);
            }
            try {
                recordMessage.setIsTemporary(c.getInt(c.getColumnIndex("is_temporary")));
            } catch (Exception e) {
                recordMessage.setIsTemporary(DEFAULT_VALUE_AS_TEMPORARY);
            }
            try {
                recordMessage.setIsConvert(c.getInt(c.getColumnIndex("column_is_convert")));
            } catch (Exception e) {
                recordMessage.setIsConvert(0);
            }
            recordMessage.setTaskId(c.getString(c.getColumnIndex("COLUMN_TASK_ID")));
            recordMessage.setCompletedTaskId(c.getString(c.getColumnIndex("last_task_id")));
            recordMessage.setOverdueTime(c.getString(c.getColumnIndex("overdue_time")));

            // 未在录制时跳过状态为4的记录
            if (!RecordPenService.recording && recordMessage.getState() == RecordMessage.MSG_STATE_RECORDING) {
                continue;
            }
            // A row that fails FileUtils.isValid is shown in unknown state. It is dropped only
            // when the pen service exists and is connected, is not syncing, does not list the
            // clientId in pendingClientIds, and the row has no content; a pending or transcribed
            // entry stays visible.
            if(!FileUtils.isValid(recordMessage)){
                recordMessage.setState(RecordMessage.MSG_STATE_UNKNOWN);
                if (null != RecordPenService.getInstance() && RecordPenService.getInstance().isConnected()) {
                    if (!RecordPenService.getInstance().syncing && !RecordPenService.getInstance().pendingClientIds.contains(recordMessage.getCliendId()) && TextUtils.isEmpty(recordMessage.getContent())) {
                        continue;
                    }
                }
            }
            // A recording-state row reaches here only while RecordPenService.recording is true and
            // its file passed isValid, since a failed check has just reset its state to unknown.
            // Adding at index 0 each time means that with several such rows the last one read ends
            // up first.
            if(recordMessage.getState()== RecordMessage.MSG_STATE_RECORDING){
                // 状态为4的记录排在最前
                messageList.add(0, recordMessage);
            }else{
                messageList.add(recordMessage);
            }

            //录音音频幅值数据
            try{
                // The message is already in messageList, so attaching frame data after the add
                // still updates the listed object; malformed JSON is printed and leaves the frames
                // unset.
                String audioFrameDatas = c.getString(c.getColumnIndex("column_audio_frame_datas"));
                if(!TextUtils.isEmpty(audioFrameDatas)){
                    // The anonymous TypeToken subclass keeps the List<Integer> element type, so
                    // Gson builds Integer elements instead of its default number type.
                    Type type = new TypeToken<List<Integer>>(){}.getType();
                    List<Integer> datas = new Gson().fromJson(audioFrameDatas, type);
                    recordMessage.setAudioFrameDatas(datas);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        c.close();
        return messageList;
    }

    /**
     * 更新录音消息
     *
     * @param message 待更新的录音消息
     * @return 更新的行数
     */
    public long updateMessage(RecordMessage message) {
        // Rewrites the editable fields of the row whose _id is message.getId(); type, state,
        // seconds, clientId and user_id are left alone. An id that is not in the table changes 0
        // rows.
        ContentValues values = new ContentValues();
        values.put("updateTime", IdGenerator.getCurrentTime());
        values.put("content", message.getContent());
        values.put("name", message.getName());
        values.put("address", message.getAddress());
        values.put("COLUMN_TASK_ID", message.getTaskId());
        values.put("from_cloud", message.getFromCloud());
        values.put("is_temporary", message.getIsTemporary());
        values.put("upload_time", message.getUploadTime());
        values.put("conspectus", message.getConspectus());
        values.put("summary", message.getSummary());
        values.put("segmentsContent", message.getSegmentsContent());
        // last_task_id is written only when a completed task id is present, so a message without
        // one keeps the stored value instead of clearing it; the other fields here overwrite even
        // with null.
        if (!TextUtils.isEmpty(message.getCompletedTaskId())) {
            values.put("last_task_id", message.getCompletedTaskId());
        }
        values.put("overdue_time", message.getOverdueTime());

        return this.getWritableDatabase().update("message", values, "_id =? ", new String[]{message.getId() + ""});
    }

    /**
     * 单独更新录音幅值数据
     * @param message 录音消息
     */
    public void updateAudioFrameDatas(RecordMessage message){
        // Does nothing for a null or empty list, so it never clears stored frame data; otherwise
        // the list is stored as a JSON array, for example [3,7,2].
        List<Integer> audioFrameDatas = message.getAudioFrameDatas();
        if(audioFrameDatas != null && audioFrameDatas.size() > 0){
            ContentValues values = new ContentValues();
            values.put("column_audio_frame_datas", new Gson().toJson(audioFrameDatas));
            this.getWritableDatabase().update("message", values, "_id =? ", new String[]{message.getId() + ""});
        }
    }

    /**
     * 更新录音消息的内容
     *
     * @param id      id
     * @param content 待更新的内容
     * @return 更新的行数
     */
    public long updateContent(Long id, String content) {
        // Keyed by _id; a null id becomes the text "null" through string concatenation and matches
        // no integer key.
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("updateTime", IdGenerator.getCurrentTime());

        return this.getWritableDatabase().update("message", values, "_id =? ", new String[]{id + ""});
    }

    /**
     * 根据id修改消息
     */
    public long updateById(ContentValues values, String id) {
        // Applies caller-built ContentValues to one row by _id, so every key must be a column
        // created by onCreate or an add-column method; an unknown key makes update throw.
        return this.getWritableDatabase().update("message", values, "_id =? ", new String[]{id});
    }

    /**
     * 更新录音消息字段
     *
     * @param id    id
     * @param key   列
     * @param value 值
     * @return 更新的行数
     */
    public long updateField(Long id, String key, String value) {
        // The value is always stored as text; in an INTEGER column such as state, SQLite type
        // affinity turns numeric text like "2" back into the integer 2.
        ContentValues values = new ContentValues();
        values.put(key, value);

        return this.getWritableDatabase().update("message", values, "_id =? ", new String[]{id + ""});
    }

    public long updateTotalSize(String clientId,long totalSize){
        ContentValues values = new ContentValues();
        // totalSize is passed as text, for example "1048576", and the column's INTEGER affinity
        // stores it as a number. The row is found by clientId alone, so every user's row with that
        // clientId is updated.
        values.put("totalSize",String.valueOf(totalSize));
        return this.getWritableDatabase().update("message",values,"clientId =? ",new String[]{clientId});
    }

    public long updateNameAndAddress(Long id, String name, String add) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("address", add);
        values.put("updateTime", IdGenerator.getCurrentTime());

        return this.getWritableDatabase().update("message", values, "_id =? ", new String[]{id + ""});
    }

    /**
     * Writes the text "0" into the TEXT column new for every row with this clientId, whatever its
     * user.
     */
    public long markAsRead(String clientId) {
        ContentValues values = new ContentValues();
        values.put("new", "0");
        return this.getWritableDatabase().update("message", values, "clientId =? ", new String[]{clientId});
    }

    /**
     * Refreshes length, file size and state by clientId rather than _id, so it works for a message
     * whose row id was never set on the object; a null clientId becomes the text "null" through
     * concatenation.
     */
    public long updateVoiceInfo(RecordMessage message) {
        ContentValues values = new ContentValues();
        values.put("seconds", message.getSeconds());
        values.put("voiceFileSize", message.getVoiceFileSize());
        values.put("state", message.getState());
        values.put("updateTime", IdGenerator.getCurrentTime());

        return this.getWritableDatabase().update("message", values, "clientId =? ", new String[]{message.getCliendId() + ""});
    }

    /**
     * 录音是否之前已导入到本地（sql）
     *
     * @param clientId 客户端id
     * @param uid      用户id
     * @return 是否存在
     */
    public boolean isStored(String clientId, String uid) {
        // Same match as hasMessage, but it selects only clientId and lets a query exception reach
        // the caller.
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "select clientId from message where clientId =? and user_id =?";
        String[] selectionArgs = new String[]{clientId,uid};
        Cursor c = db.rawQuery(sql, selectionArgs);

        boolean result = false;
        while (c.moveToNext()) {
            result = true;
            break;
        }
        c.close();
        return result;
    }


    /**
     * Reuses the upgrade steps, each of which runs only when oldVersion is at or below its
     * threshold, so opening a file at version 10 with version 9 runs none of them and keeps its
     * schema. Overriding also replaces the default behaviour of throwing on a version decrease.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * The base table lacks every column added by the add-column methods; running all of them
     * afterwards gives a fresh file the same columns as one brought up through onUpgrade. Each
     * ALTER adds a column that must not exist yet, so running a method twice on the same table
     * throws a duplicate column error.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE message ("
                + "_id INTEGER PRIMARY KEY,"
                + "type INTEGER,"
                + "state INTEGER,"
                + "fromUserName TEXT,"
                + "fromUserAvatar TEXT,"
                + "toUserName TEXT,"
                + "toUserAvatar TEXT,"
                + "content TEXT,"
                + "transContent TEXT,"
                + "name TEXT,"
                + "address TEXT,"
                + "isSend INTEGER,"
                + "sendSuccess INTEGER,"
                + "createTime TEXT,"
                + "updateTime TEXT,"
                + "clientId TEXT,"
                + "voiceFileSize TEXT,"
                + "seconds INTEGER,"
                + "receiveSize INTEGER,"
                + "totalSize INTEGER,"
                + "latitude INTEGER,"
                + "longitude INTEGER,"
                + "micsoftCode TEXT,"
                + "nuanceCode TEXT,"
                + "microsoftTranslatorCode TEXT,"
                + "micsoftCodeTo TEXT,"
                + "nuanceCodeTo TEXT,"
                + "microsoftTranslatorCodeTo TEXT,"
                + "new TEXT,"
                + "column_transcribe_results_list TEXT,"
                + "column_audio_frame_datas TEXT," // 录音幅值
                + "voicePath TEXT "
                + ")");
        // The call order only sets column position; rows are read through getColumnIndex by name,
        // so no read depends on that position.
        addFromBleVersionColumn(sqLiteDatabase);
        addConvertColumns(sqLiteDatabase);
        addUserIdColumn(sqLiteDatabase);
        addFromCloudColumn(sqLiteDatabase);
        addDownloadUrlColumn(sqLiteDatabase);
        addCloudFileSizeColumn(sqLiteDatabase);
        addIsDeleteColumn(sqLiteDatabase);
        addTaskIdColumn(sqLiteDatabase);
        addLessContentColumn(sqLiteDatabase);
        addCompletedTaskIdColumn(sqLiteDatabase);
        addUploadTimeColumn(sqLiteDatabase);
        addIsTemporaryColumn(sqLiteDatabase);
        addLastTaskIdColumn(sqLiteDatabase);
        addOverdueTimeColumn(sqLiteDatabase);
        addConspectusColumn(sqLiteDatabase);
        addSummaryColumn(sqLiteDatabase);
        addSegmentsContentColumn(sqLiteDatabase);
        addAudioVolumeColumn(sqLiteDatabase);
    }

    public final void addUserIdColumn(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("alter table message add column user_id TEXT ");
    }

    /**
     * New and existing rows get 1 through the DEFAULT clause, the same value as
     * DEFAULT_VALUE_AS_TEMPORARY.
     */
    public final void addIsTemporaryColumn(SQLiteDatabase db) {
        db.execSQL("alter table message add column is_temporary integer DEFAULT 1 ");
    }

    public final void addUploadTimeColumn(SQLiteDatabase db) {
        db.execSQL("alter table message add column upload_time integer DEFAULT -1 ");
    }

    public final void addCompletedTaskIdColumn(SQLiteDatabase db) {
        db.execSQL("alter table message add column completed_task_id TEXT  ");
    }

    public final void addFromCloudColumn(SQLiteDatabase db) {
        db.execSQL("alter table message add column from_cloud integer DEFAULT 0 ");
    }
    public final void addConspectusColumn(SQLiteDatabase db) {
        db.execSQL("alter table message add column conspectus TEXT ");
    }
    public final void addSummaryColumn(SQLiteDatabase db) {
        db.execSQL("alter table message add column summary TEXT ");
    }
    public final void addSegmentsContentColumn(SQLiteDatabase db) {
        db.execSQL("alter table message add column segmentsContent TEXT ");
    }

    public final void addAudioVolumeColumn(SQLiteDatabase db){
        db.execSQL("alter table message add column audio_volume_data TEXT ");
    }

    public final void addDownloadUrlColumn(SQLiteDatabase msgDb) {
        msgDb.execSQL("alter table " + "message" + " add column download_url TEXT ");
    }
    public final void addLastTaskIdColumn(SQLiteDatabase msgDb){
        msgDb.execSQL("alter table message add column last_task_id TEXT ");
    }
    public final void addCloudFileSizeColumn(SQLiteDatabase msgDb) {
        msgDb.execSQL("alter table message add column cloud_file_size integer DEFAULT 0 ");
    }
    public final void addIsDeleteColumn(SQLiteDatabase db) {
        db.execSQL("alter table message add column COLUMN_IS_DELETE integer DEFAULT 0 ");
    }
    public final void addTaskIdColumn(SQLiteDatabase db) {
        db.execSQL("alter table message add column COLUMN_TASK_ID TEXT  ");
    }
    public final void addLessContentColumn(SQLiteDatabase db) {
        db.execSQL("alter table message add column less_content TEXT  ");
    }
    public final void addOverdueTimeColumn(SQLiteDatabase db) {
        db.execSQL("alter table message add column overdue_time TEXT ");
    }

    /**
     * Two columns are added in one call, so onCreate and the version-4 upgrade block each gain
     * both.
     */
    public final void addConvertColumns(SQLiteDatabase db) {
        db.execSQL("alter table message add column column_convert_lang TEXT ");
        db.execSQL("alter table message add column column_is_convert integer DEFAULT 0 ");
    }


    /**
     * 添加列(columnFromBleVersion)
     */
    public final void addFromBleVersionColumn(SQLiteDatabase db) {
        // Rows that existed before this column get 1 through the DEFAULT clause; insertMessage and
        // saveMessageList overwrite it with getFromBle() for the rows they insert.
        db.execSQL("alter table message add column columnFromBleVersion integer DEFAULT 1");
    }

    /**
     * The checks are not chained with else, so an older file runs every block from its version
     * onward. From version 5, for example, 5 <= 4 fails, then 5 <= 5, 6, 7 and 8 all hold, adding
     * upload_time, is_temporary, last_task_id, overdue_time, conspectus, summary, segmentsContent
     * and audio_volume_data. From version 8 only audio_volume_data is added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each threshold is the last schema number lacking that block's columns; a new column
        // needs its own block keyed on the version being left, a matching call in onCreate and a
        // higher version in the constructor.
        if (oldVersion <= VERSION_2) {
            addFromBleVersionColumn(db);
            addConvertColumns(db);
            addUserIdColumn(db);
            addFromCloudColumn(db);
            addDownloadUrlColumn(db);
            addCloudFileSizeColumn(db);
            addIsDeleteColumn(db);
            addTaskIdColumn(db);
            addLessContentColumn(db);
            addCompletedTaskIdColumn(db);
        }
        if(oldVersion <= VERSION_3){
            addUploadTimeColumn(db);
            addIsTemporaryColumn(db);
            addLastTaskIdColumn(db);
        }
        if(oldVersion <= VERSION_4){
            addOverdueTimeColumn(db);
        }
        if(oldVersion <= VERSION_5){
            addConspectusColumn(db);
            addSummaryColumn(db);
            addSegmentsContentColumn(db);
        }
        if(oldVersion <= VERSION_6){
            addAudioVolumeColumn(db);
        }

    }


    /**
     * The names differ from their values: VERSION_2 is schema 4, and so on up to VERSION_6, which
     * is schema 8, one below the current 9.
     */
    private static final int VERSION_2 = 4;
    private static final int VERSION_3 = 5;
    private static final int VERSION_4 = 6;
    private static final int VERSION_5 = 7;
    private static final int VERSION_6 = 8;
    /**
     * Fallback for is_temporary when loadMessages cannot read that column.
     */
    private static final int DEFAULT_VALUE_AS_TEMPORARY = 1;

    /**
     * Counts rows in state 1 whose clientId is in the list, across all users. The IN clause gets
     * one placeholder per id, so three ids give " in (?,?,?)" with args bound in list order. Any
     * exception from the query yields 0.
     */
    public int countByClientIds(List<String> markedClientIds) {
        String sql = "select count(1) from message where state =  1 and clientId";
        String[] args = new String[markedClientIds.size()];
        StringBuilder argIn = new StringBuilder(" in (");
        for (int i = 0; i < markedClientIds.size(); i++) {
            args[i] = markedClientIds.get(i);
            if (i != markedClientIds.size() - 1) {
                argIn.append("?,");
            } else {
                argIn.append("?");
            }
        }
        sql = sql + argIn.append(")").toString();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery(sql, args);
            int result = 0;
            while (c.moveToNext()) {
                result = c.getInt(0);
                break;
            }
            c.close();
            return result;
        } catch (Exception e){
            return 0;
        }
    }


    /**
     * Removes every row whose state is 4, for all users at once; this method runs only SQL and
     * touches no files.
     */
    public void deleteFinishedMessages() {
        String sql = "DELETE FROM message WHERE state=" + 4;
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * Deletes rows in state 0 whose content is null or empty, keeping those whose clientId is in
     * the list; two ids end the statement with " not in (?,?)". An empty list would leave " not in
     * ()", so the statement is replaced by the unfiltered form and run without bind args, which
     * deletes every empty state-0 row of all users.
     */
    public void deleteEmptyExcept(List<String> markedClientIds) {
        String sql = "DELETE FROM message WHERE state=0 and (content is null OR content = '')  and clientId";
        String[] args = new String[markedClientIds.size()];
        StringBuilder argIn = new StringBuilder(" not in (");
        for (int i = 0; i < markedClientIds.size(); i++) {
            args[i] = markedClientIds.get(i);
            if (i != markedClientIds.size() - 1) {
                argIn.append("?,");
            } else {
                argIn.append("?");
            }
        }
        sql = sql + argIn.append(")").toString();
        if (markedClientIds.size() == 0) {
            sql = "DELETE FROM message WHERE state=0 and (content is null OR content = '') ";
        }
        if (markedClientIds.size() == 0) {
            this.getWritableDatabase().execSQL(sql);
        } else {
            this.getWritableDatabase().execSQL(sql, args);
        }

    }

    /**
     * 删除消息
     *
     * @param selectedMessageList 待删除的录音消息
     * @return 删除的行数
     */
    public int deleteMessages(List<RecordMessage> selectedMessageList) {
        // Deletes by clientId, not by _id or user, so every row sharing a selected clientId is
        // removed and the returned count can exceed the list size.
        if (selectedMessageList == null || selectedMessageList.isEmpty()) {
            return 0;
        }

        int i = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        // 构建待删除的客户端ID列表
        List<String> clientIds = new ArrayList<>();
        // Null messages and null clientIds are skipped, so a list holding only such entries
        // returns 0 without running a delete.
        for (RecordMessage message : selectedMessageList) {
            if (message != null && message.getCliendId() != null) {
                clientIds.add(message.getCliendId());
            }
        }

        if (clientIds.isEmpty()) {
            return i;
        }

        // 构建WHERE子句
        StringBuilder whereClause = new StringBuilder();
        // One placeholder per id: three ids give "?,?,?" and the clause clientId IN (?,?,?).
        for (int j = 0; j < clientIds.size(); j++) {
            whereClause.append("?");
            if (j < clientIds.size() - 1) {
                whereClause.append(",");
            }
        }

        // 执行删除操作
        String[] whereArgs = clientIds.toArray(new String[0]);
        // The transaction makes the delete all or nothing; if it throws, the trace is printed,
        // nothing is committed and i stays 0.
        db.beginTransaction();
        try {
            i = db.delete("message", "clientId IN (" + whereClause + ")", whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return i;
    }

    /**
     * %d writes the long straight into the statement, so id 42 gives DELETE FROM message WHERE _ID
     * IN (42). SQLite matches column names without regard to case, so _ID names the _id column.
     */
    public void deleteById(long id) {
        String sql = String.format("DELETE FROM message WHERE _ID IN (%d)", id);
        this.getWritableDatabase().execSQL(sql);
    }

}
