/*
 * Serializable holder for one language entry: its display name and UI texts, a set of per-engine
 * language codes and voice names, and a flag marking the current selection. Every value is a plain
 * string except the selection flag. The only logic is the getter that turns a null playback name
 * into an empty string.
 */
package com.solreto.note.translate.model;

import java.io.Serializable;

/**
 * 常用语言model(实体类)
 *
 */
public class BaiduLanModel implements Serializable {
    /**
     * Each code and translator-code field holds the identifier that one translation, recognition
     * or OCR engine uses for this language; nothing in this class checks or converts these values.
     */
    private String baiduCode;//百度语言Code
    private String countryCode;//国家语言Code
    /**
     * Flags such as del_flag and isLingYun are kept as strings, so callers decide how to compare
     * them.
     */
    private String del_flag;
    private String isLingYun;//是否是陵云语言
    /**
     * The next three fields describe speech support for this language; keda_canHear and
     * keda_canPalySound hold string values, not booleans.
     */
    private String keda_PalyName;//科大讯飞 TTS播放语音名称
    private String keda_canHear;//科大讯飞 是否可以听说
    private String keda_canPalySound;//科大讯飞 是否可以播放语音
    private String microsoft_code;//微软语言Code
    private String microsoft_translator_code;//微软翻译引擎 Code
    /**
     * This field and the next hold a female and a male voice identifier; tts_female_capkey and
     * tts_man_capkey below are a second such pair.
     */
    private String microsoft_tts_female;//微软女声 capkey
    private String microsoft_tts_man;//微软男声 capkey
    private String name;//语言名称
    private String nuance_code;//Nuance语言Code
    private String rooboLanguage;//Roobo 引擎语言
    private String rooboSpeaker;//Roobo 发音人
    /**
     * The show fields hold texts shown in the UI for this language, such as input prompts, hints
     * and tips.
     */
    private String showInputText;//显示 短语未输入
    private String showInputTextHint;//显示 短语输入提示
    private String showInputVoice;//显示 短语输入语音开始
    private String showName;//展示的名称
    private String showSayLanguageTips;//展示请说xxx
    private String showSayText;//显示 短语未输入 对方说
    /**
     * Although named as a resource id, this value is stored as a String and returned unchanged.
     */
    private String showSayTextResouceId;//显示 短语未输入 对方说
    private String sogou_translator_code;//搜狗引擎Code
    private String sysLang;
    private String tts_female_capkey;//tts女声
    private String tts_man_capkey;//tts男声
    private String youdao_ocr_code;//youdao_ocr_code
    private String youdao_translator_code;//有道翻译引擎 Code
    private String yunyi_translator_code;//云译翻译引擎 Code

    /**
     * The only non-string field; it defaults to false and is read and written through isSelected()
     * and setSelected().
     */
    private boolean isSelected;//是否是当前选中项

    public String getBaiduCode() {
        return baiduCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDel_flag() {
        return del_flag;
    }

    public String getIsLingYun() {
        return isLingYun;
    }

    /**
     * Unlike every other getter, this one never returns null. A null field is replaced by an empty
     * string and stored back, so later reads also see the empty string.
     */
    public String getKeda_PalyName() {
        if(keda_PalyName==null){
            keda_PalyName="";
        }
        return keda_PalyName;
    }

    public String getKeda_canHear() {
        return keda_canHear;
    }

    public String getKeda_canPalySound() {
        return keda_canPalySound;
    }

    public String getMicrosoft_code() {
        return microsoft_code;
    }

    public String getMicrosoft_translator_code() {
        return microsoft_translator_code;
    }

    public String getMicrosoft_tts_female() {
        return microsoft_tts_female;
    }

    public String getMicrosoft_tts_man() {
        return microsoft_tts_man;
    }

    public String getName() {
        return name;
    }

    public String getNuance_code() {
        return nuance_code;
    }

    public String getRooboLanguage() {
        return rooboLanguage;
    }

    public String getRooboSpeaker() {
        return rooboSpeaker;
    }

    public String getShowInputText() {
        return showInputText;
    }

    public String getShowInputTextHint() {
        return showInputTextHint;
    }

    public String getShowInputVoice() {
        return showInputVoice;
    }

    public String getShowName() {
        return showName;
    }

    public String getShowSayLanguageTips() {
        return showSayLanguageTips;
    }

    public String getShowSayText() {
        return showSayText;
    }

    public String getShowSayTextResouceId() {
        return showSayTextResouceId;
    }

    public String getSogou_translator_code() {
        return sogou_translator_code;
    }

    public String getSysLang() {
        return sysLang;
    }

    public String getTts_female_capkey() {
        return tts_female_capkey;
    }

    public String getTts_man_capkey() {
        return tts_man_capkey;
    }

    public String getYoudao_ocr_code() {
        return youdao_ocr_code;
    }

    public String getYoudao_translator_code() {
        return youdao_translator_code;
    }

    public String getYunyi_translator_code() {
        return yunyi_translator_code;
    }

    /**
     * This follows the bean pattern for booleans, so the property is exposed as selected while the
     * field is named isSelected.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setBaiduCode(String baiduCode) {
        this.baiduCode = baiduCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDel_flag(String del_flag) {
        this.del_flag = del_flag;
    }

    public void setIsLingYun(String isLingYun) {
        this.isLingYun = isLingYun;
    }

    /**
     * Null is accepted here; getKeda_PalyName converts it to an empty string on the next read.
     */
    public void setKeda_PalyName(String keda_PalyName) {
        this.keda_PalyName = keda_PalyName;
    }

    public void setKeda_canHear(String keda_canHear) {
        this.keda_canHear = keda_canHear;
    }

    public void setKeda_canPalySound(String keda_canPalySound) {
        this.keda_canPalySound = keda_canPalySound;
    }

    public void setMicrosoft_code(String microsoft_code) {
        this.microsoft_code = microsoft_code;
    }

    public void setMicrosoft_translator_code(String microsoft_translator_code) {
        this.microsoft_translator_code = microsoft_translator_code;
    }

    public void setMicrosoft_tts_female(String microsoft_tts_female) {
        this.microsoft_tts_female = microsoft_tts_female;
    }

    public void setMicrosoft_tts_man(String microsoft_tts_man) {
        this.microsoft_tts_man = microsoft_tts_man;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNuance_code(String nuance_code) {
        this.nuance_code = nuance_code;
    }

    public void setRooboLanguage(String rooboLanguage) {
        this.rooboLanguage = rooboLanguage;
    }

    public void setRooboSpeaker(String rooboSpeaker) {
        this.rooboSpeaker = rooboSpeaker;
    }

    /**
     * The parameter is named selected, and the assignment writes it to the isSelected field.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShowInputText(String showInputText) {
        this.showInputText = showInputText;
    }

    public void setShowInputTextHint(String showInputTextHint) {
        this.showInputTextHint = showInputTextHint;
    }

    public void setShowInputVoice(String showInputVoice) {
        this.showInputVoice = showInputVoice;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setShowSayLanguageTips(String showSayLanguageTips) {
        this.showSayLanguageTips = showSayLanguageTips;
    }

    public void setShowSayText(String showSayText) {
        this.showSayText = showSayText;
    }

    public void setShowSayTextResouceId(String showSayTextResouceId) {
        this.showSayTextResouceId = showSayTextResouceId;
    }

    public void setSogou_translator_code(String sogou_translator_code) {
        this.sogou_translator_code = sogou_translator_code;
    }

    public void setSysLang(String sysLang) {
        this.sysLang = sysLang;
    }

    public void setTts_female_capkey(String tts_female_capkey) {
        this.tts_female_capkey = tts_female_capkey;
    }

    public void setTts_man_capkey(String tts_man_capkey) {
        this.tts_man_capkey = tts_man_capkey;
    }

    public void setYoudao_ocr_code(String youdao_ocr_code) {
        this.youdao_ocr_code = youdao_ocr_code;
    }

    public void setYoudao_translator_code(String youdao_translator_code) {
        this.youdao_translator_code = youdao_translator_code;
    }

    public void setYunyi_translator_code(String yunyi_translator_code) {
        // Like the other setters, this stores the value as given, with no check for null or empty
        // input.
        this.yunyi_translator_code = yunyi_translator_code;
    }
}
