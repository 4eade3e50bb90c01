package app.store.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;

import app.listener.PhotoListener;
import app.member.MemberInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import n.a.a;

/**
 * Loads the member's portrait for the members card. The portrait is the S3 object whose key the
 * CRM keeps in c_self_photo_uri (MemberInfo.lastName; MemberProfileApi uploads it). It is read
 * with the same Cognito identity pool credentials as the upload and kept in the app's data folder
 * (&lt;dataDir&gt;/portrait/&lt;file name of the key&gt;), so it is downloaded again only when the
 * key changes.
 *
 * loadPhoto runs off the main thread inside Observable.create; deliverResult, deliverError and
 * onComplete run on the main thread.
 */
public class PhotoTask {

    public static final String BUCKET = "portrait-members-production";
    public static final String IDENTITY_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";

    /** Emitted when the member has no portrait (RxJava refuses null items). */
    public static final Object NO_PHOTO = new Object();

    /** The card that shows the portrait; replaced on every display, null after release. */
    public PhotoListener listener;

    /** True from the start of a load until it completes or fails. */
    public boolean requesting;

    /** Emits the portrait as a Bitmap, or NO_PHOTO when the member has none. */
    public static void loadPhoto(Context context, String dataDir, MemberInfo memberInfo, ObservableEmitter emitter) {
        String key = memberInfo != null ? memberInfo.lastName : null;
        if (TextUtils.isEmpty(key)) {
            a.a("loadPhoto: no portrait");
            emitter.onNext(NO_PHOTO);
            emitter.onComplete();
            return;
        }
        try {
            File dir = new File(dataDir, "portrait");
            File file = new File(dir, key.substring(key.lastIndexOf('/') + 1));
            if (!file.exists()) {
                download(context, key, dir, file);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                // An unreadable file is dropped so the next display downloads it again.
                file.delete();
                throw new IOException("cannot decode " + file);
            }
            emitter.onNext(bitmap);
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /** Replaces the cached portrait in dir by the S3 object key. */
    public static void download(Context context, String key, File dir, File file) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        a.a("loadPhoto: download " + key);
        CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(
                context, IDENTITY_POOL_ID, Regions.AP_NORTHEAST_1);
        AmazonS3 s3Client = new AmazonS3Client(provider);
        File part = new File(dir, file.getName() + ".part");
        S3Object object = s3Client.getObject(BUCKET, key);
        try (InputStream in = object.getObjectContent();
             OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot store " + file);
        }
    }

    /** Hands the portrait (null for NO_PHOTO) to the card. */
    public void deliverResult(Object result) {
        a.a("loadPhoto onNext()");
        if (listener != null) {
            listener.onPhotoLoaded(result instanceof Bitmap ? (Bitmap) result : null);
        }
    }

    /** The card keeps its current picture. */
    public void deliverError(Throwable error) {
        a.b("loadPhoto onError,, err=" + error);
        requesting = false;
        if (listener != null) {
            listener.onPhotoLoaded(null);
        }
    }

    public void onComplete() {
        a.a("loadPhoto onCompleted()");
        requesting = false;
    }

    public static void onSubscribe(Disposable disposable) {
        a.a("loadPhoto onSubscribe()");
    }
}
