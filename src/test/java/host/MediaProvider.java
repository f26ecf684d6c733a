/*
 * A content provider that backs each media type with its own table in an in-memory SQLite
 * database, created in onCreate. The second path segment of a URI chooses the table and the
 * fourth, when numeric, chooses the row id; where() folds that id into the selection. insert
 * derives the system's columns from _data, adds any unknown column before writing, and notifies
 * the resolver of the new row. install registers the provider at most once per application and can
 * fill it from a folder named by -Dsdcard.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The device's media store (authority "media"), as the system keeps it: images, video and audio
 * rows with the columns that apps insert, and the ones the system fills in (_id, bucket_id,
 * bucket_display_name, _display_name, date_added). The host installs it before the app runs.
 */
public class MediaProvider extends ContentProvider {

    /**
     * "files" also serves URIs that have fewer than two path segments and the "file" type word.
     */
    private static final String[] TABLES = {"images", "video", "audio", "files"};
    private SQLiteDatabase mDb;

    public static void install() {
        // the device keeps its media store across starts of the app: once per test
        android.content.ContentProviderClient client = org.robolectric.RuntimeEnvironment.getApplication()
                .getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        if (client != null) {
            // If the media authority already resolves to this class, its rows are kept and nothing
            // is mounted again.
            boolean installed = client.getLocalContentProvider() instanceof MediaProvider;
            client.close();
            if (installed) {
                return;
            }
        }
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        if (System.getProperty("sdcard") != null) {
            mount(new File(System.getProperty("sdcard")), android.os.Environment.getExternalStorageDirectory());
        }
    }

    /**
     * The pictures already on the phone (the start's -Dsdcard=folder): the folder's files go onto
     * the SD card, each sub-folder an album, and the system's scanner lists the pictures as the card
     * is mounted (taken at the file's time).
     */
    private static void mount(File from, File to) {
        File[] files = from.listFiles();
        // listFiles returns null when the path is not a readable folder.
        if (files == null) {
            throw new IllegalArgumentException("-Dsdcard: no folder " + from);
        }
        for (File f : files) {
            File on = new File(to, f.getName());
            if (f.isDirectory()) {
                // A sub-folder is mirrored under the same name, so its pictures get their parent's
                // bucket, which makes it an album of its own.
                mount(f, on);
                continue;
            }
            try {
                to.mkdirs();
                java.nio.file.Files.copy(f.toPath(), on.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            String name = f.getName().toLowerCase(Locale.ROOT);
            // Only .png, .jpg and .jpeg files, in any letter case, get image rows; other files are
            // copied but not listed.
            String mime = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : null;
            if (mime != null) {
                ContentValues v = new ContentValues();
                v.put(MediaStore.Images.Media.DATA, on.getPath());
                v.put(MediaStore.Images.Media.DATE_TAKEN, f.lastModified());
                v.put(MediaStore.Images.Media.MIME_TYPE, mime);
                // Going through the resolver runs insert below, which fills in bucket, display
                // name, size and date_added from the copied path.
                org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            }
        }
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so the rows last only as long as this provider
        // instance.
        mDb = SQLiteDatabase.create(null);
        for (String t : TABLES) {
            // All four tables get the same columns; insert and update add others on demand.
            mDb.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " title TEXT, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER,"
                    + " date_modified INTEGER, datetaken INTEGER, _size INTEGER, width INTEGER, height INTEGER,"
                    + " orientation INTEGER, duration INTEGER, description TEXT, latitude REAL, longitude REAL)");
        }
        return true;
    }

    /** content://media/external/images/media[/id] → images (thumbnails and others by their type word). */
    private static String table(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String type = seg.size() > 1 ? seg.get(1) : "files";
        if (type.equals("file")) {
            return "files";
        }
        return type;
    }

    private static long id(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() > 3) {
            try {
                // A non-numeric fourth segment gives -1, and the URI is then treated as a whole
                // table.
                return Long.parseLong(seg.get(3));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    private String where(Uri uri, String selection) {
        long id = id(uri);
        if (id < 0) {
            // the system's query builder puts the app's selection in brackets (apps rely on it,
            // e.g. "1) GROUP BY (bucket_id" for a bucket list)
            return selection == null || selection.isEmpty() ? selection : "(" + selection + ")";
        }
        // With id 7 and selection "mime_type=?", the result is "_id=7 AND (mime_type=?)".
        return "_id=" + id + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
    }

    private void addColumns(String table, ContentValues values) {
        // the table's columns as they are now (a SELECT's column names stay those of its cached statement)
        Cursor c = mDb.rawQuery("SELECT name FROM pragma_table_info(?)", new String[]{table});
        java.util.Set<String> columns = new java.util.TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        try {
            while (c.moveToNext()) {
                columns.add(c.getString(0));
            }
            for (String key : values.keySet()) {
                // The set ignores letter case, so add returns false for a known column in any
                // case; a new key becomes a column without a declared type.
                if (columns.add(key)) {
                    mDb.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key + "\"");
                }
            }
        } finally {
            c.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        String data = v.getAsString("_data");
        if (data != null) {
            File f = new File(data);
            File parent = f.getParentFile();
            if (!v.containsKey("_display_name")) {
                v.put("_display_name", f.getName());
            }
            if (parent != null) {
                // The bucket is the hash of the lower-cased absolute folder path, so files in one
                // folder share a bucket_id whatever the case of their paths.
                v.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
                v.put("bucket_display_name", parent.getName());
            }
            if (!v.containsKey("_size")) {
                // File.length() is 0 for a file that does not exist.
                v.put("_size", f.length());
            }
        }
        if (!v.containsKey("date_added")) {
            // date_added is in seconds, while datetaken from mount is in milliseconds.
            v.put("date_added", System.currentTimeMillis() / 1000);
        }
        addColumns(table, v);
        long id = mDb.insert(table, null, v);
        // SQLiteDatabase.insert returns -1 when the row could not be written.
        if (id < 0) {
            return null;
        }
        Uri base = uri;
        if (id(uri) >= 0) {
            // When the URI already ends in an id, such as .../images/media/5, that id is cut off
            // so the new row's id takes its place.
            base = uri.buildUpon().path(uri.getPath().substring(0, uri.getPath().lastIndexOf('/'))).build();
        }
        Uri row = ContentUris.withAppendedId(base, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        Cursor c = mDb.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        // Lets observers of the cursor hear of inserts, updates and deletes notified under this
        // URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        addColumns(table, values);
        int n = mDb.update(table, values, where(uri, selection), selectionArgs);
        // Only a change that touched rows is notified; delete below does the same.
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mDb.delete(table(uri), where(uri, selection), selectionArgs);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        String table = table(uri);
        // .../images/media/5 gives vnd.android.cursor.item/images; .../images/media gives
        // vnd.android.cursor.dir/images.
        return (id(uri) >= 0 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + table;
    }
}
