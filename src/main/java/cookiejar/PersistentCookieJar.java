package cookiejar;

import java.util.List;

import cookiestore.CookieStore;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** The OkHttp cookie jar of the app's client, kept in a CookieStore so cookies outlive the process. */
public class PersistentCookieJar implements CookieJar {

    private final CookieStore store;

    public PersistentCookieJar(CookieStore store) {
        this.store = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        store.add(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.get(url);
    }
}
