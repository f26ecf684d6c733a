/*
 * Callback contract for outgoing shares: start and progress report bytes per record, onResult
 * reports success or a TransmitException, and onSent receives a batch.
 */
package com.lenovo.channel.base;

import com.lenovo.channel.exception.TransmitException;

import java.util.Collection;

public interface IShareSendListener {
    public void onStarted(ShareRecord record, long totalBytes);

    public void onProgress(ShareRecord record, long sentBytes, long totalBytes);

    public void onResult(ShareRecord record, boolean successful, TransmitException error);

    public void onSent(Collection<ShareRecord> shares);
}
