/*
 * Contract for querying offline time length and user information, request-tagged.
 */
package com.solreto.note.recordPen.presenter;

public interface IUserInformationDurationPresenter {

    void getUserOfflineTimeLength(int requestCode);

    void getUserInfo(int requestCode);

    void queryUserInfo(int requestCode);

}
