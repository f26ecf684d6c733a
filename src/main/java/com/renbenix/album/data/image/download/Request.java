/*
 * Describes one image download as a source uri plus a target file path, with a result code and a
 * cancel flag, and travels in intents as a Parcelable. Identity is the uri and path pair, so a
 * copy rebuilt from a parcel equals the instance held by the queue.
 */
package com.renbenix.album.data.image.download;

import android.os.Parcel;
import android.os.Parcelable;

public class Request implements Parcelable {
    private static final String TAG = "Request";
    public interface Code {
        public static final int NONE = 0;
        public static final int SUCCESS = 200;
        public static final int CANCEL = 100;
        public static final int ERROR_NO_NETWORK = 500;
        public static final int ERROR_SERVER = 501;
        public static final int ERROR_IO = 510;
        public static final int ERROR_CREATE_FILE = 511;
        public static final int ERROR_FILE_NOT_FOUND = 512;
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel parcel) {
            return new Request(parcel);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    /**
     * Not written to the parcel, so a copy received through an intent starts uncancelled;
     * cancelling goes through the queue, which flags its own equal instance.
     */
    private boolean mCanceled = false;
    public int resultCode = Code.NONE;
    public String saveFilePath;
    public String uri;

    /**
     * Must read in the order writeToParcel writes: a two-slot string array with uri first, then
     * the result code.
     */
    private Request(Parcel parcel) {
        String[] array = new String[2];
        parcel.readStringArray(array);
        this.uri = array[0];
        this.saveFilePath = array[1];
        this.resultCode = parcel.readInt();
    }

    public Request(String uri, String saveFilePath) {
        this.uri = uri;
        this.saveFilePath = saveFilePath;
    }

    public void cancel() {
        mCanceled = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Request request = (Request) o;

        if (!saveFilePath.equals(request.saveFilePath)) {
            return false;
        }
        if (!uri.equals(request.uri)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = uri.hashCode();
        result = 31 * result + saveFilePath.hashCode();
        return result;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        String[] array = new String[] { uri, saveFilePath };
        parcel.writeStringArray(array);
        parcel.writeInt(resultCode);
    }
}
