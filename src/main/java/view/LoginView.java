package view;

import com.solreto.note.core.ResultCallback;

/**
 * A screen that logs in or registers: it gives the presenters what the user typed and takes the
 * user home once the account is ready. LoginPresenterImp passes it on as the request callback.
 * Members that only some screens offer have defaults, so each screen overrides what it has.
 */
public interface LoginView extends ResultCallback {

    /** The typed password. */
    String getPassword();

    /** The typed account name (email or phone). */
    default String getUsername() {
        return null;
    }

    /** The account name, as the login hub calls it. */
    default String getAccount() {
        return null;
    }

    /** The phone country code, when the screen has one. */
    default String getCountryCode() {
        return null;
    }

    /** Opens the home screen once logged in or registered. */
    default void navigateToHome() {
    }

    /** Opens the home screen, as the login hub calls it. */
    default void goToHome() {
    }

    /** The IM login steps report back without a text of their own. */
    default void showMessage() {
    }
}
