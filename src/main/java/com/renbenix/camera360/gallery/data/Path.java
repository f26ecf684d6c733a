package com.renbenix.camera360.gallery.data;

import java.lang.ref.WeakReference;

/**
 * Names a media object: its type (DataManager.MEDIA_TYPE_*), an id within the type (a file path
 * for photos, a bucket id for albums, a fixed name for the two top sets) and, for photos, the
 * taken time. Two paths are equal when type and id are.
 */
public class Path {
    private final int mType;
    private final String mPathId;
    private final long mTokenMills;
    private WeakReference<MediaObject> mObject;

    public Path(int type, String pathId) {
        this(type, pathId, 0);
    }

    public Path(int type, String pathId, long tokenMills) {
        mType = type;
        mPathId = pathId;
        mTokenMills = tokenMills;
    }

    public int getType() {
        return mType;
    }

    public String getPathId() {
        return mPathId;
    }

    public long getTokenMills() {
        return mTokenMills;
    }

    public MediaObject getObject() {
        synchronized (this) {
            return mObject == null ? null : mObject.get();
        }
    }

    void setObject(MediaObject object) {
        synchronized (this) {
            mObject = new WeakReference<MediaObject>(object);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Path)) return false;
        Path other = (Path) o;
        return mType == other.mType
                && (mPathId == null ? other.mPathId == null : mPathId.equals(other.mPathId));
    }

    @Override
    public int hashCode() {
        return 31 * mType + (mPathId == null ? 0 : mPathId.hashCode());
    }

    @Override
    public String toString() {
        return mType + "/" + mPathId;
    }
}
