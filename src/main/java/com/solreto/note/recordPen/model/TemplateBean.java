/*
 * Groups per-file processing options: an int aiModel, the file id, a speaker-recognition flag,
 * language text and code, and a template id. These are held in a bean with plain getters and
 * setters.
 */
package com.solreto.note.recordPen.model;

public class TemplateBean {

    private int aiModel;
    private String fileId; // 文件 Id
    /**
     * An int flag rather than a boolean, and its values are not checked here.
     */
    private int isSpeaker; // 是否说话人识别
    /**
     * languages and languagesCode are separate strings, and nothing keeps them consistent with
     * each other.
     */
    private String languages;
    private String languagesCode;
    private int templateId; // 模板 id

    public int getAiModel() {
        return aiModel;
    }

    public String getFileId() {
        return fileId;
    }

    public int getIsSpeaker() {
        return isSpeaker;
    }

    public String getLanguages() {
        return languages;
    }

    public String getLanguagesCode() {
        return languagesCode;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setAiModel(int aiModel) {
        this.aiModel = aiModel;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setIsSpeaker(int isSpeaker) {
        this.isSpeaker = isSpeaker;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public void setLanguagesCode(String languagesCode) {
        this.languagesCode = languagesCode;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }
}
