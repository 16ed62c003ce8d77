/*
 * Mutable, serializable model of one recording entry. It combines local playback and
 * list-selection state with transfer and cloud-side data such as task ids, text content and file
 * sizes. Values are set and read through plain accessors, apart from the public progress field,
 * and no field is derived from another. Four getters (address, content, name, voicePath) return ""
 * in place of null, so callers can use their result without a null check; the other getters return
 * the field unchanged and may yield null.
 */
package com.solreto.note.recordPen.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class RecordMessage implements Serializable {

    //待定，未知，空传输任务
    public static final int MSG_STATE_UNKNOWN = 0;
    //传输成功
    public static final int MSG_STATE_SUCCESS = 1;
    //传输暂停
    public static final int MSG_STATE_SUSPEND = 2;
    //传输中
    public static final int MSG_STATE_RECORDING = 4;


    private Long id;

    /**
     * type starts at 1. The no-argument constructor leaves it there, while the four-argument
     * constructor replaces it with its type argument.
     */
    private int type = 1;

    /**
     * state is a plain int. Neither setState nor the constructor checks it, so any value is
     * accepted, not just the MSG_STATE_ constants.
     */
    private int state;

    /**
     * uid is a String here, but RecordDetailService and RecordSummarizeDetail hold uid as an int,
     * so copying between them needs a conversion such as String.valueOf.
     */
    private String uid;

    //文件的创建日期
    private String createTime;
    private String updateTime;

    // 录音的秒数
    private long seconds;

    // 录音文件路径
    private String voicePath;

    // 上传时间
    private long uploadTime;
    /**
     * progress is the only public instance field and is read and written directly, with no
     * accessor. It is not transient, so it is written out when the object is serialized.
     */
    public long progress;

    // 是否正在播放
    private boolean isPlaying;

    /**
     * isConvert stays 0 after either constructor, since neither one assigns it.
     */
    private int isConvert = 0;

    private String downloadUrl;

    //文件大小
    private long totalSize;

    //任务id
    private String taskId;

    private String lessContent;

    //总结的内容
    private String conspectus;

    private String completedTaskId;

    //转化的内容
    private String segmentsContent;
    private String address;

    //翻译
    private String transContent;

    //总结内容
    private String summary;

    //是否是新数据
    private String isNew;

    private String content;

    //客户端的id
    private String cliendId;
    // 过期时间的字符串
    private String overdueTime;

    //判断是否是临时文件
    private int isTemporary;
    //是否来自设备
    private int fromBle;
    //云存储中的数据
    private int fromCloud;

    //录音文件的大小
    private String voiceFileSize;

    /**
     * The declared type List is not itself Serializable. Serializing this object works only if the
     * list assigned here is a serializable implementation such as ArrayList; otherwise writeObject
     * throws NotSerializableException. The same holds for audioVolume.
     */
    private List<Integer> audioFrameDatas;

    private List<Integer> audioVolume;

    //云端存储的文件大小
    private long cloudFileSize;

    // 是否选中
    private boolean isSelected;

    /**
     * Leaves every field at its initial value, so type is 1 and isConvert is 0. voicePath stays
     * null, but getVoicePath still returns "".
     */
    public RecordMessage() {

    }

    /**
     * Stores the four arguments, then sets seconds to 0, voicePath to "" and isPlaying to false.
     * Only voicePath ends up different from the no-argument constructor ("" instead of null), and
     * getVoicePath reports both cases as "".
     */
    public RecordMessage(int type, int state, String uid, String createTime) {
        this.type = type;
        this.state = state;
        this.uid = uid;
        this.createTime = createTime;
        this.seconds = 0L;
        this.voicePath = "";
        this.isPlaying = false;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a missing address reads as "", never
     * null.
     */
    public String getAddress() {
        if(TextUtils.isEmpty(address)) {
            return "";
        }
        return address;
    }

    public List<Integer> getAudioFrameDatas(){
        return audioFrameDatas;
    }

    public List<Integer> getAudioVolume(){
        return audioVolume;
    }

    public String getCliendId() {
        return cliendId;
    }

    public long getCloudFileSize() {
        return cloudFileSize;
    }

    public String getCompletedTaskId() {
        return completedTaskId;
    }

    public String getConspectus() {
        return conspectus;
    }

    /**
     * content follows the same null-to-"" rule. getLessContent, getSegmentsContent and
     * getTransContent have no such guard and can return null.
     */
    public String getContent() {
        if( TextUtils.isEmpty(content)){
            return "";
        }
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getFromBle() {
        return fromBle;
    }

    public int getFromCloud() {
        return fromCloud;
    }

    public Long getId() {
        return id;
    }

    public int getIsConvert() {
        return isConvert;
    }

    public String getIsNew() {
        return isNew;
    }

    public int getIsTemporary() {
        return isTemporary;
    }

    public String getLessContent() {
        return lessContent;
    }

    /**
     * Reads the name field declared just below; where a field sits in the class body has no effect
     * in Java. A null or "" name comes back as "".
     */
    public String getName() {
        if( TextUtils.isEmpty(name)){
            return "";
        }
        return name;
    }

    //名字单独拿变量来保存
    private String name;

    public String getOverdueTime() {
        return overdueTime;
    }

    public long getSeconds() {
        return seconds;
    }

    public String getSegmentsContent() {
        return segmentsContent;
    }

    public int getState() {
        return state;
    }

    public String getSummary() {
        return summary;
    }

    public String getTaskId() {
        return taskId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getTransContent() {
        return transContent;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public String getVoiceFileSize() {
        return voiceFileSize;
    }

    /**
     * Checks only for null. An empty path is returned as is, which gives the same "" result.
     */
    public String getVoicePath() {
        if (voicePath == null){
            return "";
        }
        return voicePath;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAudioFrameDatas(List<Integer> audioFrameDatas) {
        this.audioFrameDatas = audioFrameDatas;
    }

    public void setAudioVolume(List<Integer> audioVolume) {
        this.audioVolume = audioVolume;
    }

    public void setCliendId(String cliendId) {
        this.cliendId = cliendId;
    }

    /**
     * This overload takes a boxed Long and unboxes it into the long field, so the argument must be
     * non-null; passing null throws NullPointerException. A primitive long argument binds to the
     * setCloudFileSize(long) overload at the end of the class instead.
     */
    public void setCloudFileSize(Long cloudFileSize) {
        this.cloudFileSize = cloudFileSize;
    }

    public void setCompletedTaskId(String completedTaskId) {
        this.completedTaskId = completedTaskId;
    }

    public void setConspectus(String conspectus) {
        this.conspectus = conspectus;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFromBle(int fromBle) {
        this.fromBle = fromBle;
    }

    public void setFromCloud(int fromCloud) {
        this.fromCloud = fromCloud;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsConvert(int isConvert) {
        this.isConvert = isConvert;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public void setIsTemporary(int isTemporary) {
        this.isTemporary = isTemporary;
    }

    public void setLessContent(String lessContent) {
        this.lessContent = lessContent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverdueTime(String overdueTime) {
        this.overdueTime = overdueTime;
    }

    /**
     * The setters for the two boolean flags drop the is prefix (setPlaying, setSelected), while
     * their getters keep it (isPlaying, isSelected).
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public void setSegmentsContent(String segmentsContent) {
        this.segmentsContent = segmentsContent;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setTransContent(String transContent) {
        this.transContent = transContent;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setVoiceFileSize(String voiceFileSize) {
        this.voiceFileSize = voiceFileSize;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    /**
     * Primitive overload. Calls passing a long variable or literal bind here, and a Long argument
     * binds to the boxed overload above.
     */
    public void setCloudFileSize(long cloudFileSize) {
        this.cloudFileSize = cloudFileSize;
    }
}
