package com.renbenix.camera360.camera.activity;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileNotFoundException;

/**
 * The media store as a device has it: Robolectric's fake media provider, except that a delete on a
 * whole collection with a selection removes the matching rows (the fake only deletes single items
 * and throws when nothing matched; a device returns the count, 0 included).
 */
final class DeviceMediaStore extends ContentProvider {

    private final ContentProvider mFake;

    private DeviceMediaStore(ContentProvider fake) {
        mFake = fake;
    }

    /** Puts it in place of the fake for the running test. */
    static void install() {
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        ContentProvider fake = client.getLocalContentProvider();
        client.close();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceMediaStore(fake));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mFake.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return mFake.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return mFake.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            return mFake.delete(uri, selection, selectionArgs);
        }
        int count = 0;
        Cursor c = mFake.query(uri, new String[]{MediaStore.MediaColumns._ID}, selection, selectionArgs, null);
        if (c != null) {
            while (c.moveToNext()) {
                count += mFake.delete(ContentUris.withAppendedId(uri, c.getLong(0)), null, null);
            }
            c.close();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mFake.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return mFake.openFile(uri, mode);
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }
}
