/*
 * Checks the member card portrait loading of PhotoTask. loadPhoto runs in an Rx chain on an io
 * thread with its key taken from the member, and delivers to the task's callbacks on the main
 * thread. The listener stores whether a result arrived and the bitmap it brought. The tests check
 * the server calls, the bitmap and the cached file under portrait/ in a temporary data directory.
 */
package app.store.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import app.member.MemberInfo;
import app.net.LocalHttps;
import app.net.LocalHttpsTestBase;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer.Call;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The members card portrait as RenteNorActivity.displayPhoto loads it from S3. (Robolectric's
 * legacy graphics decode any file, so the undecodable-file branch is not reached here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoTaskTest extends LocalHttpsTestBase {

    private static final String KEY = "uploads/portraits/abc.jpeg";
    /** A 1x1 BMP whose bytes are all ASCII, so it passes the text body of LocalHttps unchanged. */
    private static final String BMP = new String(new byte[]{'B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,
            40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 16, 32, 48, 0}, StandardCharsets.US_ASCII);

    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    private final PhotoTask task = new PhotoTask();
    private boolean loaded;
    private Bitmap photo;

    @Before
    public void setUp() throws Exception {
        // Records that a result arrived and keeps the bitmap, which may be null.
        task.listener = bitmap -> {
            loaded = true;
            photo = bitmap;
        };
    }

    private void display(String key) throws Exception {
        MemberInfo member = new MemberInfo();
        // The portrait key is passed through member.lastName; a null key is also tried, in
        // memberWithoutPortraitGetsNoPhoto.
        member.lastName = key;
        loaded = false;
        // Set by hand before the chain starts; the wait below needs it false again, so a path that
        // delivers without clearing it would hang.
        task.requesting = true;
        String dir = dataDir.getRoot().getPath();
        Observable.create(emitter -> PhotoTask.loadPhoto(context, dir, member, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(task::deliverResult, task::deliverError, task::onComplete, PhotoTask::onSubscribe);
        LocalHttps.idleUntil(() -> loaded && !task.requesting);
        assertTrue(loaded);
    }

    @Test
    public void portraitIsDownloadedOnceAndKept() throws Exception {
        server.reply("/" + KEY, 200, "image/bmp", BMP);

        display(KEY);
        assertNotNull(photo);
        Call get = server.last("/" + KEY);
        assertEquals("GET", get.method);
        assertEquals("portrait-members-production.s3.amazonaws.com", get.host);
        // The downloaded object is kept under portrait/ under the object's file name, abc.jpeg
        // here.
        assertTrue(new File(dataDir.getRoot(), "portrait/abc.jpeg").isFile());

        display(KEY);
        assertNotNull(photo);
        // The second display is served from the cached file, so the server still has only the one
        // GET.
        assertEquals(1, server.received.size());
    }

    @Test
    public void memberWithoutPortraitGetsNoPhoto() throws Exception {
        // A member with no key yields a null photo without any request.
        display(null);

        assertNull(photo);
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void missingObjectGivesNoPhotoAndNoCache() throws Exception {
        // No reply is queued for the key, so the download fails; the result is null with
        // requesting cleared and no file cached.
        display(KEY);

        assertNull(photo);
        assertFalse(task.requesting);
        assertFalse(new File(dataDir.getRoot(), "portrait/abc.jpeg").exists());
    }
}
