package com.solreto.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.login.presenter.impl.LoginPresenterImp;
import com.solreto.note.login.presenter.impl.NewRegisterPresenterImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import view.LoginView;

/**
 * The network layer as the presenters use it: a reply with result or status 1 reaches onSuccess2
 * with its data; any other reaches onFailure2 with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final localserver.LocalServer server = AppHost.server;

    /**
     * A login screen that records what the presenters report.
     */
    static class Screen implements LoginView {
        final List<String> events = new ArrayList<>();
        final String email;
        String password;
        BaseModel model;

        Screen(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        public String getUsername() {
            return email;
        }

        @Override
        public String getPassword() {
            return password;
        }

        @Override
        public void onError(int requestId) {
            events.add("error " + requestId);
        }

        @Override
        public void onFinish2() {
        }

        @Override
        public void onFailure2(int errorCode, String msg, int requestId) {
            events.add("failure " + errorCode + " " + msg + " " + requestId);
        }

        @Override
        public void onSuccess2(BaseModel model, int requestId) {
            this.model = model;
            events.add("success " + requestId);
        }

        @Override
        public String getErrorMessage(int resId) {
            return "";
        }

        String next() {
            int size = events.size();
            AppHost.await(() -> events.size() > size);
            return events.get(size);
        }
    }

    @Test
    public void repliesReachSuccessOrFailureWithTheServersMessage() {
        server.settings().emailVerify = false;
        Screen screen = new Screen("net@example.com", "secret1");
        new NewRegisterPresenterImp(screen).registerByEmail("1", 1, screen.email, screen.password);
        assertEquals("success 1", screen.next());

        new LoginPresenterImp(screen).login(2);
        assertEquals("success 2", screen.next());
        LoginModel login = (LoginModel) screen.model.getData();
        assertTrue(login.getUid() > 0 && login.getToken().length() > 0);

        screen.password = "wrong-password";
        new LoginPresenterImp(screen).login(3);
        assertEquals("failure 0 Wrong password. 3", screen.next());
    }
}
