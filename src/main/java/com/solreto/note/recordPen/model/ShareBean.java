/*
 * Carries shareable text for one file in three groups: conspectus, content and summary. Each group
 * has a plain string plus markdown, html, txt and docx variants, alongside an audio link, a title
 * and a file id. All fields are independent Strings reached through one getter and one setter
 * each. No variant is converted from or checked against another, so filling one format leaves the
 * others null until they are set separately.
 */
package com.solreto.note.recordPen.model;

public class ShareBean {
    /**
     * The conspectus group: the base field and its four format variants are separate values that
     * the caller fills.
     */
    private String conspectus;
    private String conspectus_markdown;
    private String conspectus_html;
    private String conspectus_txt;
    private String conspectus_docx;

    /**
     * The content group follows the same five-field layout as conspectus and summary. Keeping the
     * three groups parallel lets code pick a format by the same suffix in each group.
     */
    private String content;
    private String content_markdown;
    private String content_html;
    private String content_txt;
    private String content_docx;

    /**
     * The summary group, again one base string and four format variants, with no link to content
     * or conspectus.
     */
    private String summary;
    private String summary_markdown;
    private String summary_html;
    private String summary_txt;
    private String summary_docx;

    /**
     * These three fields apply to the whole share rather than to one text group.
     */
    private String audioLink; // 音频文件Url
    private String title; // 标题
    private String fileId; // 文件Id

    public String getAudioLink() {
        return audioLink;
    }

    public String getConspectus() {
        return conspectus;
    }

    public String getConspectus_markdown() {
        return conspectus_markdown;
    }

    public String getConspectus_html() {
        return conspectus_html;
    }

    public String getConspectus_txt() {
        return conspectus_txt;
    }

    public String getContent() {
        return content;
    }

    public String getContent_markdown() {
        return content_markdown;
    }

    public String getContent_html() {
        return content_html;
    }

    public String getContent_txt() {
        return content_txt;
    }

    public String getFileId() {
        return fileId;
    }

    public String getSummary() {
        return summary;
    }

    public String getSummary_markdown() {
        return summary_markdown;
    }

    public String getSummary_html() {
        return summary_html;
    }

    public String getSummary_txt() {
        return summary_txt;
    }

    public String getTitle() {
        return title;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }

    public void setConspectus(String conspectus) {
        this.conspectus = conspectus;
    }

    public void setConspectus_markdown(String conspectus_markdown) {
        this.conspectus_markdown = conspectus_markdown;
    }

    public void setConspectus_html(String conspectus_html) {
        this.conspectus_html = conspectus_html;
    }

    public void setConspectus_txt(String conspectus_txt) {
        this.conspectus_txt = conspectus_txt;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_markdown(String content_markdown) {
        this.content_markdown = content_markdown;
    }

    public void setContent_html(String content_html) {
        this.content_html = content_html;
    }

    public void setContent_txt(String content_txt) {
        this.content_txt = content_txt;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSummary_markdown(String summary_markdown) {
        this.summary_markdown = summary_markdown;
    }

    public void setSummary_html(String summary_html) {
        this.summary_html = summary_html;
    }

    public void setSummary_txt(String summary_txt) {
        this.summary_txt = summary_txt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The docx accessors sit apart from the other formats but follow the same naming. Their names
     * mirror the underscored field names, so renaming a field means renaming its getter and setter
     * pair to keep them matched.
     */
    public String getConspectus_docx() {
        return conspectus_docx;
    }

    public String getContent_docx() {
        return content_docx;
    }

    public String getSummary_docx() {
        return summary_docx;
    }

    public void setConspectus_docx(String conspectus_docx) {
        this.conspectus_docx = conspectus_docx;
    }

    public void setContent_docx(String content_docx) {
        this.content_docx = content_docx;
    }

    public void setSummary_docx(String summary_docx) {
        this.summary_docx = summary_docx;
    }
}
