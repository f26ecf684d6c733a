/*
 * Implements INearbyTransferFileStore with every method returning null, so neither its getters nor
 * createTempFileName yield a File. Code that uses it must handle null before touching the result.
 */
package com.renbenix.camera360.nearbytransfer.wrapper;

import java.io.File;

public class NearbyTransferFileStoreWrapper implements INearbyTransferFileStore {
    @Override
    public File getExternalTempDir() {
        return null;
    }

    @Override
    public File createTempFileName(String desiredName) {
        return null;
    }

    @Override
    public File getRemoteItemDir(NearbyTransferFileType type, String desiredName) {
        return null;
    }

    @Override
    public File getRemoteItemDir(NearbyTransferFileType type, String track, String album) {
        return null;
    }

    @Override
    public File getRemoteItemThumbnail(String uri, NearbyTransferFileType type, String mime) {
        return null;
    }

    @Override
    public File getThumbnailDir() {
        return null;
    }

    @Override
    public File getExternalStorage() {
        return null;
    }
}
