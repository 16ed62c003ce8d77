package com.solreto.note.user.model;

import java.io.Serializable;

/**
 * One entry of the app language list; its code (e.g. "en_US") is saved as "defaultLanguage".
 */
public class LanguageModel implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }
}
