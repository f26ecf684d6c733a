/*
 * Process-wide singleton that forwards every INearbyTransferWrapper call to one backing
 * implementation chosen by build. build must run with type 1 before any other call, since that is
 * the only type that sets the wrapper; until then each forwarding method throws
 * NullPointerException. Other type values leave the current wrapper in place.
 */
package com.renbenix.camera360.nearbytransfer;

import android.content.Context;

import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper;
import com.renbenix.camera360.nearbytransfer.wrapper.NearbyTransferTask;
import com.renbenix.camera360.nearbytransfer.wrapper.anyshare.NearbyTransferAnyShare;

import java.util.List;

public class NearbyTransferManager implements INearbyTransferWrapper {

    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static NearbyTransferManager sTransferService = new NearbyTransferManager();

    private INearbyTransferWrapper mWrapper;

    public static NearbyTransferManager getInstance() {
        return sTransferService;
    }

    /**
     * Only type 1 is recognised, and it selects the AnyShare-backed wrapper. Calling it again with
     * 1 swaps in a new wrapper instance.
     */
    public void build(int type) {
        if (type == 1) {
            mWrapper = new NearbyTransferAnyShare();
        }
    }

    @Override
    public void init(Context context, String appkey, boolean isDebug, int hostType) {
        mWrapper.init(context, appkey, isDebug, hostType);
    }

    /**
     * onResume/onPause and resume/pause are separate wrapper calls. This class passes each one
     * through and keeps no transfer state of its own.
     */
    @Override
    public void onResume() {
        mWrapper.onResume();
    }

    @Override
    public void onPause() {
        mWrapper.onPause();
    }

    @Override
    public void resume() {
        mWrapper.resume();
    }

    @Override
    public void pause() {
        mWrapper.pause();
    }

    @Override
    public void destroy() {
        mWrapper.destroy();
    }

    @Override
    public void addSendListener(NbtfSendListener listener) {
        mWrapper.addSendListener(listener);
    }

    @Override
    public void removeSendListener(NbtfSendListener listener) {
        mWrapper.removeSendListener(listener);
    }

    @Override
    public void addReceiveListener(NbtfSendListener listener) {
        mWrapper.addReceiveListener(listener);
    }

    @Override
    public void removeReceiveListener(NbtfSendListener listener) {
        mWrapper.removeReceiveListener(listener);
    }

    @Override
    public void addNearbyTransferListener(NearbyTransferListener listener) {
        mWrapper.addNearbyTransferListener(listener);
    }

    @Override
    public void removeNearbyTransferListener(NearbyTransferListener listener) {
        mWrapper.removeNearbyTransferListener(listener);
    }

    @Override
    public boolean asHost(int connectTimeout) {
        // Returns the wrapper's result unchanged.
        return mWrapper.asHost(connectTimeout);
    }

    @Override
    public void stopHost() {
        mWrapper.stopHost();
    }

    @Override
    public void asClient(int connectTimeout) {
        mWrapper.asClient(connectTimeout);
    }

    @Override
    public void stopClient() {
        mWrapper.stopClient();
    }

    @Override
    public void startTask() {
        mWrapper.startTask();
    }

    @Override
    public void stopTask() {
        mWrapper.stopTask();
    }

    @Override
    public List<String> getReceivedFiles(DeviceInfo deviceInfo) {
        return mWrapper.getReceivedFiles(deviceInfo);
    }

    @Override
    public void add(NearbyTransferTask task) {
        mWrapper.add(task);
    }

    @Override
    public void acceptUser(String userId, boolean accept) {
        mWrapper.acceptUser(userId, accept);
    }

    @Override
    public void connect(String mac) {
        mWrapper.connect(mac);
    }

    public void startClient() {
        // Shortcut for asClient with a connect timeout of 0; what 0 means is decided by the
        // wrapper.
        mWrapper.asClient(0);
    }

}
