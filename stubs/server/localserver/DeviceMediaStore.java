package localserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's media store (a stand-in for the platform's MediaStore provider, which Robolectric
 * lacks): an inserted picture gets a content Uri and its row, and its file is written under that
 * Uri to a folder of the app's files. Only what the app calls: insert, the file's output stream,
 * update and delete (no query, no type).
 */
public class DeviceMediaStore extends ContentProvider {

    /** The rows inserted, by Uri. */
    public final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
    private long next;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, ++next);
        rows.put(row, new ContentValues(values));
        // its file, written through the resolver (the host's resolver opens no provider's files)
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
            try {
                return new FileOutputStream(file(row));
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!rows.containsKey(uri)) {
            return 0;
        }
        rows.get(uri).putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        file(uri).delete();
        return rows.remove(uri) == null ? 0 : 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public File file(Uri uri) {
        File dir = new File(getContext().getFilesDir(), "media");
        dir.mkdirs();
        return new File(dir, uri.getLastPathSegment() + ".jpg");
    }
}
