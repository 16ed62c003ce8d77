package com.solreto.note.user.presenter;

/**
 * Gives the list of app languages to the caller's list callback under requestCode.
 */
public interface ILanguagePresenter {
    void getLanguage(int requestCode);
}
