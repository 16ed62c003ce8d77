/*
 * Exercises four library pieces that need Android classes, under Robolectric, with inputs each
 * test builds itself. ffmpeg writes a real JPEG that is tagged with an EXIF orientation and read
 * back through the thumbnail opener over a hand-made cursor. The coroutine handler is invoked
 * while the thread's uncaught handler records what reaches it. An AppRequest sends one GET to the
 * local server and one to an unreachable port, and collects both replies. The inflater's result is
 * checked for parent and layout params.
 */
package com.solreto.note.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.core.AppRequest;
import com.solreto.note.core.model.BaseModel;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import exception.handler.PreHandlerExceptionHandler;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import media.thumb.ThumbStreamOpener;
import net.ellazo.NoteCallback;
import views.ViewInflaterKt;

/**
 * The Android parts other code calls: the thumbnail stream opener, the coroutine exception
 * handler, the request callback type and the view inflater.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidPartsTest {
    /**
     * The Robolectric application supplies the cache directory for the files and the content
     * resolver the opener is given.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thumbOpenerOpensTheRowsFileAndReadsItsOrientation() throws Exception {
        File jpeg = new File(app.getCacheDir(), "thumb.jpg");
        // Needs ffmpeg on the PATH. It writes a single red 16×8 frame as a JPEG, and exit code 0
        // means the file exists.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=16x8",
                "-frames:v", "1", jpeg.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // Saving a rotate-90 orientation into the JPEG gives getOrientation a value to find.
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // An empty file, reached by thumbnail id 2, for which openStream must return null.
        File empty = new File(app.getCacheDir(), "empty.jpg");
        empty.createNewFile();

        // The lambda answers the opener's query with a one-column "_data" cursor keyed on the
        // URI's last segment: "0" gives no rows, "1" gives the JPEG's path, and any other id gives
        // the empty file. So id 1 must stream the JPEG's bytes unchanged, while ids 2 and 0 give
        // null.
        ThumbStreamOpener opener = new ThumbStreamOpener(Collections.singletonList(new DefaultImageHeaderParser()), uri -> {
            MatrixCursor rows = new MatrixCursor(new String[] {"_data"});
            if (!uri.getLastPathSegment().equals("0")) {
                rows.addRow(new Object[] {uri.getLastPathSegment().equals("1") ? jpeg.getPath() : empty.getPath()});
            }
            return rows;
        }, new LruArrayPool(), app.getContentResolver());
        try (InputStream in = opener.openStream(Uri.parse("content://media/external/images/thumbnails/1"))) {
            // readFully demands exactly the JPEG's length, so a short stream fails here rather
            // than at the comparison.
            byte[] bytes = new byte[(int) jpeg.length()];
            new java.io.DataInputStream(in).readFully(bytes);
            assertArrayEquals(Files.readAllBytes(jpeg.toPath()), bytes);
        }
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, opener.getOrientation(Uri.fromFile(jpeg)));
        assertNull(opener.openStream(Uri.parse("content://media/external/images/thumbnails/2")));
        assertNull(opener.openStream(Uri.parse("content://media/external/images/thumbnails/0")));
        // For a file that does not exist, the orientation comes back as -1.
        assertEquals(-1, opener.getOrientation(Uri.fromFile(new File(app.getCacheDir(), "missing.jpg"))));
    }

    @Test
    public void handlerInAContextTakesTheCoroutinesException() {
        // The handler is its own entry under CoroutineExceptionHandler.Key, so a coroutine context
        // holding it finds it there.
        PreHandlerExceptionHandler handler = new PreHandlerExceptionHandler();
        assertSame(handler, handler.get(CoroutineExceptionHandler.Key));
        List<Throwable> uncaught = new ArrayList<>();
        // The thread's handler is swapped for one that records what reaches it, and restored in
        // finally so a failing call cannot leave the recorder installed. An empty list afterwards
        // means the handler took the exception itself.
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            CoroutineExceptionHandlerKt.handleCoroutineException(handler, new IllegalStateException("job failed"));
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        assertTrue(uncaught.isEmpty());
        // The JVM's Thread has no pre-handler: the lookup finds none, and keeps that answer.
        assertNull(handler.getPreHandler());
        assertNull(handler.getPreHandler());
    }

    /** Records the replies a request hands to its callback. */
    static class Replies implements NoteCallback {
        final List<String> got = new ArrayList<>();

        @Override
        public void onError(int requestId) {
            got.add("error " + requestId);
        }

        @Override
        public void onFinish2() {
        }

        @Override
        public void onFailure2(int errorCode, String msg, int requestId) {
            got.add("failure " + requestId);
        }

        @Override
        public void onSuccess2(BaseModel response, int requestId) {
            got.add("success " + requestId);
        }

        @Override
        public String getErrorMessage(int errorType) {
            return "";
        }
    }

    @Test
    public void noteCallbackTakesARequestsReplies() {
        Replies replies = new Replies();
        // The empty braces make an anonymous subclass of AppRequest around the recording callback.
        AppRequest request = new AppRequest(replies) {
        };
        // Request 7 goes to the local server's /settings and must succeed. Request 8 goes to
        // loopback port 1, which the test expects to end in onError. Both replies arrive later, so
        // the test awaits two entries and checks with contains, without assuming an order.
        request.doGetParamsNoLang(new TypeToken<BaseModel>() {
        }.getType(), AppHost.server.baseUrl() + "/settings", new HashMap<>(), replies, 7);
        request.doGetParamsNoLang(new TypeToken<BaseModel>() {
        }.getType(), "http://127.0.0.1:1/settings", new HashMap<>(), replies, 8);
        AppHost.await(() -> replies.got.size() == 2);
        assertTrue(replies.got.toString(), replies.got.contains("success 7") && replies.got.contains("error 8"));
    }

    @Test
    public void inflaterMakesAViewForTheParentWithoutAddingIt() {
        FrameLayout parent = new FrameLayout(app);
        // The parent gives the row FrameLayout layout params, but the row is not added: it has no
        // parent and the FrameLayout stays empty.
        View row = ViewInflaterKt.inflateView(parent, R.layout.test_item_ble_search);
        assertNull(row.getParent());
        assertEquals(0, parent.getChildCount());
        assertTrue(row.getLayoutParams() instanceof FrameLayout.LayoutParams);
        assertTrue(row.findViewById(R.id.tvName) instanceof TextView);
    }
}
