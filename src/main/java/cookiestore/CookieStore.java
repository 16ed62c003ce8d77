/*
 * Holds the cookies of the HTTP client in a map in memory that is mirrored to SharedPreferences as
 * Gson JSON, keyed by key(). The constructor loads the stored entries and removes bad or expired
 * ones. add merges in the cookies a response set, and get selects those for a url. Both add and
 * get drop expired cookies from the map and from the stored prefs together.
 */
package cookiestore;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The cookies the server set, one per name, domain and path. Persistent cookies are also kept in
 * the app's SharedPreferences ("cookie_store") and read back at construction; session cookies
 * live until the process ends. Expired cookies are dropped.
 */
public class CookieStore {

    private static final String PREFS_NAME = "cookie_store";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    /**
     * Insertion order is kept, so get returns cookies in the order they were first added; putting
     * an existing key replaces the value but keeps its place.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public CookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        // Every stored entry is checked: a value that is not a String, or that cannot be parsed,
        // or that has expired is removed. All removals go out in the single apply at the end.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = null;
            if (entry.getValue() instanceof String) {
                try {
                    cookie = gson.fromJson((String) entry.getValue(), StoredCookie.class).toCookie();
                } catch (RuntimeException ignored) {
                    // An unreadable entry is dropped below.
                }
            }
            // The comparison is strict, so a cookie whose expiry equals the current millisecond is
            // still kept.
            if (cookie == null || cookie.expiresAt() < now) {
                editor.remove(entry.getKey());
            } else {
                cookies.put(entry.getKey(), cookie);
            }
        }
        editor.apply();
    }

    /** Keeps the cookies a response set; an expired one removes the cookie it replaces. */
    public synchronized void add(List<Cookie> newCookies) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : newCookies) {
            String key = key(cookie);
            // A server deletes a cookie by sending it with a past expiry, so the entry under the
            // same key is removed instead of stored.
            if (cookie.expiresAt() < now) {
                cookies.remove(key);
                editor.remove(key);
                continue;
            }
            cookies.put(key, cookie);
            if (cookie.persistent()) {
                editor.putString(key, gson.toJson(new StoredCookie(cookie)));
            } else {
                // A session cookie that replaces a persistent one also removes the stored copy;
                // otherwise the old value would come back after a restart.
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** The unexpired cookies that go with a request to url. */
    public synchronized List<Cookie> get(HttpUrl url) {
        long now = System.currentTimeMillis();
        List<Cookie> matching = new ArrayList<>();
        // The editor is created only when something expired, so a request with nothing to prune
        // writes nothing to prefs.
        SharedPreferences.Editor editor = null;
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> entry = it.next();
            Cookie cookie = entry.getValue();
            if (cookie.expiresAt() < now) {
                it.remove();
                if (editor == null) {
                    editor = prefs.edit();
                }
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        if (editor != null) {
            editor.apply();
        }
        return matching;
    }

    private static String key(Cookie cookie) {
        // For example, domain "d", path "/p" and name "n" give "d/p|n". Cookies with the same name
        // but a different domain or path are therefore kept apart.
        return cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    /** The stored form of a persistent cookie. */
    private static final class StoredCookie {
        String name;
        String value;
        String domain;
        String path;
        long expiresAt;
        boolean secure;
        boolean httpOnly;
        boolean hostOnly;

        /**
         * Gson builds instances through this no-argument constructor and then fills in the fields.
         */
        StoredCookie() {
        }

        StoredCookie(Cookie cookie) {
            name = cookie.name();
            value = cookie.value();
            domain = cookie.domain();
            path = cookie.path();
            expiresAt = cookie.expiresAt();
            secure = cookie.secure();
            httpOnly = cookie.httpOnly();
            hostOnly = cookie.hostOnly();
        }

        Cookie toCookie() {
            // If a stored field is null the builder throws a RuntimeException, and the constructor
            // drops that entry as unreadable.
            Cookie.Builder builder = new Cookie.Builder().name(name).value(value).path(path).expiresAt(expiresAt);
            if (hostOnly) {
                // hostOnlyDomain restores the host-only flag; domain() would instead make the
                // cookie match subdomains as well.
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            if (secure) {
                builder.secure();
            }
            if (httpOnly) {
                builder.httpOnly();
            }
            return builder.build();
        }
    }
}
