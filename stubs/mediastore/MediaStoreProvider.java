// Stand-in for the device's MediaStore content provider (authority "media"), which Robolectric
// lacks: a plain in-memory table of the rows apps insert, each with its own file in the app's cache
// folder. Only what the app's downloads use: insert a row, write and read its file (openFile),
// update its columns (IS_PENDING), query one row's columns; delete and getType answer nothing.
// Tests and the start install it as the host would, e.g.
// Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Adds a row and returns its uri, e.g. content://media/external/file/1. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, id);
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(idOf(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /** The projection's columns of one item uri's row, or null. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        ContentValues row = rows.get(idOf(uri));
        if (row == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder values = cursor.newRow();
        for (String column : projection) {
            values.add(row.get(column));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The row's file, created on first write. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = idOf(uri);
        synchronized (this) {
            if (!rows.containsKey(id)) {
                throw new FileNotFoundException("No media row for " + uri);
            }
        }
        File file = fileOf(id);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private File fileOf(long id) {
        return new File(new File(getContext().getCacheDir(), "mediastore"), String.valueOf(id));
    }

    /** The trailing number of an item uri, or -1 for a collection uri. */
    private static long idOf(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return -1;
        }
    }
}
