/*
 * Describes one selectable language. It holds separate codes and voice names for several engines
 * (Google, Baidu, keda and Microsoft), display texts, a common-language flag, parent and child
 * ids, and whether offline use is supported. Three transient fields hold runtime state: selection,
 * the linked offline resource and whether that offline package can be used. All members are plain
 * accessors; no code converts one engine's code into another's.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape. Changing the
 * fields can make older serialized instances unreadable.
 */
public class TranslateLanModel implements Serializable {

    private int id;
    private String name;
    private String region;
    private String flagCode;
    /**
     * Each Google field is independent: machine translation, speech recognition and speech
     * synthesis codes, plus male and female voice names, may all differ for the same language.
     */
    private String googleMtCode;
    private String googleAsrCode;
    private String googleTtsCode;
    private String googleTtsMan;
    private String googleTtsFemale;

    //百度翻译代码
    private String baiduMtCode;

    //百度识别代码
    private int baiduAsrCode;

    //离线翻译代码
    private String kedaOffMtCode;

    //离线识别代码
    private int kedaOffAsrCode;

    //在线识别代码
    private String kedaAsrCode;

    private String microsoftMtCode;
    private String microsoftAsrCode;
    private String microsoftTtsMan;
    private String microsoftTtsFemale;

    private String showName; // 显示名字
    private String showInputTextHint; // 输入提示

    private boolean isCommon; // 是否常用语言
    /**
     * Primitive ints that read 0 when unset. An id of 0 therefore cannot be told apart from a
     * missing parent or child.
     */
    private int parentId; // 父语言
    private int childId; // 子语言

    /**
     * Serialized, unlike offlineCanUse. Whether a language supports offline use survives
     * serialization, but whether its package is usable does not.
     */
    private boolean supportOffline; //是否支持离线, true为支持

    /**
     * The transient fields are skipped by Java serialization. After deserializing, isSelected and
     * offlineCanUse are false and resourceInfoBean is null until set again.
     */
    private transient boolean isSelected;

    /**
     * Being transient, this reference is not written out, so the referenced type need not be
     * Serializable for this object to serialize.
     */
    private transient PurchaseDownloadMode.ResourceInfoBean resourceInfoBean; //离线包引用

    private transient boolean offlineCanUse; //离线包是否可用, true 是可用

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public String getFlagCode() {
        return flagCode;
    }

    public String getGoogleMtCode() {
        return googleMtCode;
    }

    public String getGoogleAsrCode() {
        return googleAsrCode;
    }

    public String getGoogleTtsCode() {
        return googleTtsCode;
    }

    public String getGoogleTtsMan() {
        return googleTtsMan;
    }

    public String getGoogleTtsFemale() {
        return googleTtsFemale;
    }


    public String getBaiduMtCode() {
        return baiduMtCode;
    }


    /**
     * baiduAsrCode and kedaOffAsrCode are ints while the other codes are Strings. Unset, they read
     * 0 rather than null, so a missing code cannot be told apart from code 0.
     */
    public int getBaiduAsrCode() {
        return baiduAsrCode;
    }

    public String getKedaOffMtCode() {
        return kedaOffMtCode;
    }

    public int getKedaOffAsrCode() {
        return kedaOffAsrCode;
    }

    public String getKedaAsrCode() {
        return kedaAsrCode;
    }

    public String getMicrosoftMtCode() {
        return microsoftMtCode;
    }

    public String getMicrosoftAsrCode() {
        return microsoftAsrCode;
    }

    public String getMicrosoftTtsMan() {
        return microsoftTtsMan;
    }

    public String getMicrosoftTtsFemale() {
        return microsoftTtsFemale;
    }

    public String getShowName() {
        return showName;
    }

    public String getShowInputTextHint() {
        return showInputTextHint;
    }

    /**
     * The field isCommon gets the accessors isCommon and setCommon. Tools that read accessors see
     * a property named common, while tools that read fields see isCommon. The same split applies
     * to isSelected.
     */
    public boolean isCommon() {
        return isCommon;
    }

    public int getParentId() {
        return parentId;
    }

    public int getChildId() {
        return childId;
    }

    public boolean isSupportOffline() {
        return supportOffline;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public PurchaseDownloadMode.ResourceInfoBean getResourceInfoBean() {
        return resourceInfoBean;
    }

    public boolean isOfflineCanUse() {
        return offlineCanUse;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setFlagCode(String flagCode) {
        this.flagCode = flagCode;
    }

    public void setGoogleMtCode(String googleMtCode) {
        this.googleMtCode = googleMtCode;
    }

    public void setGoogleAsrCode(String googleAsrCode) {
        this.googleAsrCode = googleAsrCode;
    }

    public void setGoogleTtsCode(String googleTtsCode) {
        this.googleTtsCode = googleTtsCode;
    }

    public void setGoogleTtsMan(String googleTtsMan) {
        this.googleTtsMan = googleTtsMan;
    }

    public void setGoogleTtsFemale(String googleTtsFemale) {
        this.googleTtsFemale = googleTtsFemale;
    }


    public void setBaiduMtCode(String baiduMtCode) {
        this.baiduMtCode = baiduMtCode;
    }


    public void setBaiduAsrCode(int baiduAsrCode) {
        this.baiduAsrCode = baiduAsrCode;
    }

    public void setKedaOffMtCode(String kedaOffMtCode) {
        this.kedaOffMtCode = kedaOffMtCode;
    }

    public void setKedaOffAsrCode(int kedaOffAsrCode) {
        this.kedaOffAsrCode = kedaOffAsrCode;
    }

    public void setKedaAsrCode(String kedaAsrCode) {
        this.kedaAsrCode = kedaAsrCode;
    }

    public void setMicrosoftMtCode(String microsoftMtCode) {
        this.microsoftMtCode = microsoftMtCode;
    }

    public void setMicrosoftAsrCode(String microsoftAsrCode) {
        this.microsoftAsrCode = microsoftAsrCode;
    }

    public void setMicrosoftTtsMan(String microsoftTtsMan) {
        this.microsoftTtsMan = microsoftTtsMan;
    }

    public void setMicrosoftTtsFemale(String microsoftTtsFemale) {
        this.microsoftTtsFemale = microsoftTtsFemale;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setShowInputTextHint(String showInputTextHint) {
        this.showInputTextHint = showInputTextHint;
    }

    /**
     * The field is assigned without this, because the parameter name common differs from the field
     * name.
     */
    public void setCommon(boolean common) {
        isCommon = common;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public void setSupportOffline(boolean supportOffline) {
        this.supportOffline = supportOffline;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setResourceInfoBean(PurchaseDownloadMode.ResourceInfoBean resourceInfoBean) {
        this.resourceInfoBean = resourceInfoBean;
    }

    public void setOfflineCanUse(boolean offlineCanUse) {
        this.offlineCanUse = offlineCanUse;
    }
}
