package com.lenovo.channel.base;

import com.lenovo.channel.exception.TransmitException;

import java.util.Collection;

/**
 * Receive-side twin of IShareSendListener: onReceived announces the records a peer is about to
 * send; onResult also tells whether the sender cancelled the record.
 */
public interface IShareReceiveListener {
    public void onReceived(Collection<ShareRecord> shares);

    public void onProgress(ShareRecord record, long receivedBytes, long totalBytes);

    public void onResult(ShareRecord record, boolean successful, TransmitException error,
            boolean isSenderCanceled);
}
