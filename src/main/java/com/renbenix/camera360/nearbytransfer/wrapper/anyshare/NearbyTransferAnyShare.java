/*
 * Adapts the ShareWrapper SDK singleton to the INearbyTransferWrapper interface, turning its user,
 * network, send and receive callbacks into this app's listener calls. init creates the singleton
 * and registers four SDK listeners: MyListener for user and network events, plus the send and
 * receive listeners built in the constructor. Every other call except add, stopTask and the
 * listener-list methods forwards to ShareWrapper.getInstance() and does nothing while that is
 * null. The send and receive callbacks keep per-device byte counters in two maps keyed by device
 * id and fan progress and results out to NbtfSendListener lists. Those lists and the
 * NearbyTransferListener list are changed under the instance lock and read through snapshot
 * copies. destroy unregisters everything, clears all state and destroys the singleton, so init
 * must be called again before further use.
 */
package com.renbenix.camera360.nearbytransfer.wrapper.anyshare;

import android.content.Context;
import android.util.Log;

import com.lenovo.channel.base.IShareReceiveListener;
import com.lenovo.channel.base.IShareSendListener;
import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.network.base.Device;
import com.lenovo.network.base.INetworkStatusListener;
import com.lenovo.sharesdk.ShareWrapper;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper;
import com.renbenix.camera360.nearbytransfer.wrapper.NearbyTransferTask;
import com.renbenix.camera360.nearbytransfer.wrapper.NearbyTransferWrapperUtils;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NearbyTransferAnyShare implements INearbyTransferWrapper {

    public final static String TAG = NearbyTransferAnyShare.class.getSimpleName();

    /**
     * Holds one pending task; startTask sends whatever add stored last, so a second add before
     * startTask replaces the first.
     */
    private NearbyTransferTask mTask;

    /**
     * Running byte counters for one remote device in one direction. total grows by every file size
     * announced for the device, completed by each successful file, failedSize by each failed one,
     * and the device counts as finished once completed + failedSize >= total. Entries are only
     * removed by destroy, so the counters add up across batches.
     */
    class UserTransferInfo {
        String deviceId;
        long total;
        long completed;
        long failedSize;
        /**
         * Byte progress of the file currently in flight, replaced on each progress callback and
         * added to completed to give overall progress.
         */
        long progressForOne;
        List<String> successFiles = new ArrayList<>();
        List<String> failFiles =  new ArrayList<>();


        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public void incTotal(long size) {
            total += size;
        }

        public long getCompleted() {
            return completed;
        }

        public void incCompleted(long size) {
            completed += size;
        }

        public List<String> getSuccessFiles() {
            return successFiles;
        }

        /**
         * List.contains keeps a path only once, at the cost of a linear scan; callers still add
         * the file size to the counters each time.
         */
        public void addSuccessFile(String path) {
            if(successFiles.contains(path)) {
                return;
            }
            successFiles.add(path);
        }

        public List<String> getFailFiles() {
            return failFiles;
        }

        public void addFailFile(String path) {
            if(failFiles.contains(path)){
                return;
            }
            failFiles.add(path);
        }

        public long getProgressForOne() {
            return progressForOne;
        }

        public void setProgressForOne(long progressForOne) {
            this.progressForOne = progressForOne;
        }
    }

    private Context mContext;
    /**
     * The three listener lists are modified only under synchronized(this), the same monitor
     * copyListeners uses for its snapshots.
     */
    private LinkedList<NearbyTransferListener> mListenerList = new LinkedList<>();
    private List<NbtfSendListener> mReceiveListeners;
    private List<NbtfSendListener> mSendListeners = new LinkedList<>();
    /**
     * Created as ConcurrentHashMap at the end of the constructor; the SDK callbacks below read
     * them, so they must exist before init registers those callbacks.
     */
    private Map<String, UserTransferInfo> mSendUserTransferInfoMap;
    private Map<String, UserTransferInfo> mReceiveUserTransferInfoMap;
    private MyListener mListener;
    private IShareSendListener mSendListener;
    private IShareReceiveListener mReceiveListener;

    public NearbyTransferAnyShare() {
        mReceiveListeners = new LinkedList<>();
        mListener = new MyListener();
        // Send-side callbacks: onSent registers the announced sizes, onProgress reports partial
        // bytes, onResult settles one file and may report the device as finished.
        mSendListener = new IShareSendListener() {

            @Override
            public void onStarted(ShareRecord shareRecord, long size) {
            }

            @Override
            public void onSent(Collection<ShareRecord> result) {
                // Adds each record's size to its device's total, creating the entry on first
                // sight. Example: records of 3 and 5 bytes for device A give total 8; if A already
                // had 10 from an earlier batch, its total becomes 18.
                for (Iterator<ShareRecord> iterator = result.iterator(); iterator != null && iterator.hasNext(); ) {
                    ShareRecord shareRecord = iterator.next();
                    String id = shareRecord.getDeviceId();
                    long size = shareRecord.getSize();
                    if (!mSendUserTransferInfoMap.containsKey(id)) {
                        UserTransferInfo userTransferInfo = new UserTransferInfo();
                        userTransferInfo.setDeviceId(id);
                        userTransferInfo.incTotal(size);
                        mSendUserTransferInfoMap.put(id, userTransferInfo);
                    } else {
                        mSendUserTransferInfoMap.get(id).incTotal(size);
                    }
                }

                // Calls onStart for every device in the map, not only those in this batch, each
                // with its cumulative total.
                for (Iterator<Map.Entry<String, UserTransferInfo>> iterator = mSendUserTransferInfoMap.entrySet().iterator();
                     iterator != null && mSendListeners != null && iterator.hasNext(); ) {
                    UserTransferInfo userTransferInfo = iterator.next().getValue();
                    String id = userTransferInfo.getDeviceId();
                    long size = userTransferInfo.getTotal();
                    for (NbtfSendListener listener : copyListeners(mSendListeners)) {
                        listener.onStart(id, size);
                    }

                }

            }

            @Override
            public void onProgress(ShareRecord shareRecord, long result, long process) {
                String id = shareRecord.getDeviceId();
                if (!mSendUserTransferInfoMap.containsKey(id)) {
                    GLogger.e(TAG, "onProgress can not find user in mSendUserTransferInfoMap, SharedRecord = " + shareRecord.toString());
                    return;
                }

                UserTransferInfo info = mSendUserTransferInfoMap.get(id);
                info.setProgressForOne(process);
                if(mSendListeners == null) {
                    return;
                }

                for (NbtfSendListener l : copyListeners(mSendListeners)) {
                    l.onProgress(id, info.getProgressForOne() + info.getCompleted() , info.getTotal());
                }
            }

            @Override
            public void onResult(ShareRecord shareRecord, boolean result, TransmitException process) {
                String id = shareRecord.getDeviceId();
                if(!mSendUserTransferInfoMap.containsKey(id)) {
                    GLogger.e(TAG, "onResult can not find user in mSendUserTransferInfoMap, SharedRecord = "+shareRecord.toString());
                    return;
                }

                UserTransferInfo info = mSendUserTransferInfoMap.get(id);
                String filePath = shareRecord.getItem().getFilePath();
                if(result) {
                    info.addSuccessFile(filePath);
                    info.incCompleted(shareRecord.getSize());
                } else{
                    info.addFailFile(filePath);
                    info.failedSize += shareRecord.getSize();
                }

                if(mSendListeners == null) {
                    return;
                }

                // For each listener the order is onProgress, then onOneResult, then onResult once
                // the device is finished. Example: total 18, completed 8, and a second file of 10
                // bytes fails, so 8 + 10 >= 18 and onResult receives the success and fail lists.
                for(NbtfSendListener l : copyListeners(mSendListeners)) {
                    l.onProgress(id, info.getCompleted(), info.getTotal());
                    // Only onOneResult is wrapped; an exception from onProgress or onResult leaves
                    // this loop and skips the remaining listeners.
                    try {
                        l.onOneResult(id, filePath, result, null);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(info.getCompleted() + info.failedSize >= info.getTotal()) {
                        l.onResult(id, info.getSuccessFiles(), info.getFailFiles());
                    }
                }
            }
        };
        // Receive-side callbacks mirror the send side on mReceiveUserTransferInfoMap and
        // mReceiveListeners, adding logging and sender-cancel handling.
        mReceiveListener = new IShareReceiveListener() {

            @Override
            public void onReceived(Collection<ShareRecord> result) {
                // Same totalling as onSent: sizes add up per device id, and every known device
                // then gets onStart with its cumulative total.
                for (Iterator<ShareRecord> iterator = result.iterator(); iterator != null && iterator.hasNext(); ) {
                    ShareRecord shareRecord = iterator.next();
                    String id = shareRecord.getDeviceId();
                    long size = shareRecord.getSize();
                    if (!mReceiveUserTransferInfoMap.containsKey(id)) {
                        UserTransferInfo userTransferInfo = new UserTransferInfo();
                        userTransferInfo.setDeviceId(id);
                        userTransferInfo.incTotal(size);
                        mReceiveUserTransferInfoMap.put(id, userTransferInfo);
                    } else {
                        mReceiveUserTransferInfoMap.get(id).incTotal(size);
                    }
                }

                for (Iterator<Map.Entry<String, UserTransferInfo>> iterator = mReceiveUserTransferInfoMap.entrySet().iterator();
                     iterator != null && mReceiveListeners != null && iterator.hasNext(); ) {
                    UserTransferInfo userTransferInfo = iterator.next().getValue();
                    String id = userTransferInfo.getDeviceId();
                    long size = userTransferInfo.getTotal();
                    Log.i(TAG, "onReceived id = " + id + " size = " + size);
                    for (NbtfSendListener listener : copyListeners(mReceiveListeners)) {
                        listener.onStart(id, size);
                    }

                }

            }

            @Override
            public void onProgress(ShareRecord shareRecord, long result, long process) {
                // Overall progress is completed + the current file's bytes, as on the send side;
                // unknown devices are logged and dropped.
                String id = shareRecord.getDeviceId();
                if (!mReceiveUserTransferInfoMap.containsKey(id)) {
                    GLogger.e(TAG, "onProgress can not find user in mSendUserTransferInfoMap, SharedRecord = " + shareRecord.toString());
                    return;
                }

                UserTransferInfo info = mReceiveUserTransferInfoMap.get(id);
                info.setProgressForOne(process);
                if(mReceiveListeners == null) {
                    return;
                }

                for(NbtfSendListener l : copyListeners(mReceiveListeners)) {
                    l.onProgress(id, info.getProgressForOne() + info.getCompleted() , info.getTotal());
                }
            }

            @Override
            public void onResult(ShareRecord shareRecord, boolean result, TransmitException process, boolean isSenderCanceled) {
                String id = shareRecord.getDeviceId();
                if (!mReceiveUserTransferInfoMap.containsKey(id)) {
                    GLogger.e(TAG, "onResult can not find user in mSendUserTransferInfoMap, SharedRecord = " + shareRecord.toString());
                    return;
                }

                // A file cancelled by the sender is recorded as failed. It lands in the fail
                // list and does not count toward completed.
                if (isSenderCanceled) {
                    result = false;
                }

                UserTransferInfo info = mReceiveUserTransferInfoMap.get(id);
                String filePath = shareRecord.getItem().getFilePath();
                if(result) {
                    info.addSuccessFile(filePath);
                    info.incCompleted(shareRecord.getSize());
                } else{
                    info.addFailFile(filePath);
                    info.failedSize += shareRecord.getSize();
                }


                Log.i(TAG, "onResult complete size = " + info.getCompleted());
                Log.i(TAG, "onResult total size = " + info.getTotal());
                if(mReceiveListeners == null) {
                    return;
                }

                // Unlike the send side, onResult is called before onOneResult here, so a listener
                // sees the device finished before the last file's own result.
                for(NbtfSendListener l : copyListeners(mReceiveListeners)) {
                    l.onProgress(id, info.getCompleted(), info.getTotal());
                    if(info.getCompleted() + info.failedSize >= info.getTotal()) {
                        l.onResult(id, info.getSuccessFiles(), info.getFailFiles());
                    }
                    try {
                        l.onOneResult(id, filePath, result, null);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mSendUserTransferInfoMap = new ConcurrentHashMap<>();
        mReceiveUserTransferInfoMap = new ConcurrentHashMap<>();
    }

    @Override
    public void acceptUser(String shared, boolean join) {
        Log.i(TAG, "acceptUser : userId = " + shared + ", accept = " + join);

        if(ShareWrapper.getInstance() == null) {
            return;
        }

        ShareWrapper.getInstance().acceptUser(shared, join);
    }

    @Override
    public void add(NearbyTransferTask t) {
        Log.i(TAG, "add : task = " + t);
        mTask = t;
    }

    @Override
    public void addNearbyTransferListener(NearbyTransferListener l) {
        // Null and already-present listeners are ignored, so each listener is notified at most
        // once per event.
        synchronized (this) {
            Log.i(TAG, "addNearbyTransferListener");
            if (l == null || mListenerList.contains(l)) {
                return;
            }

            mListenerList.add(l);
        }
    }

    @Override
    public void addReceiveListener(NbtfSendListener l) {
        // contains compares with equals, so an equal listener added twice is stored once.
        synchronized (this) {
            if (mReceiveListeners == null) {
                return;
            }

            if (mReceiveListeners.contains(l)) {
                return;
            }

            mReceiveListeners.add(l);
        }
    }

    @Override
    public void addSendListener(NbtfSendListener l) {
        synchronized (this) {
            if(mSendListeners == null) {
                return;
            }

            if(mSendListeners.contains(l)) {
                return;
            }
            mSendListeners.add(l);
        }
    }

    @Override
    public void asClient(int flag) {
        Log.i(TAG, "asClient : flag = " + flag);
        if(ShareWrapper.getInstance() == null) {
            return;
        }

        ShareWrapper.getInstance().startClient(flag == 100 ? true : false);
    }

    @Override
    public boolean asHost(int flag) {
        Log.i(TAG, "asHost : flag = " + flag);
        if(ShareWrapper.getInstance() == null) {
            return false;
        }

        if(ShareWrapper.getInstance().isSupportAP() == false) {
            Log.e(TAG, "not SupportAP");
            return false;
        } else {
            Log.i(TAG, "SupportAP");
        }

        ShareWrapper.getInstance().startHost(flag == 100 ? true : false);
        return true;
    }

    @Override
    public void connect(String ssid) {
        Log.i(TAG, "connect : ssid = " + ssid);
        if(ShareWrapper.getInstance() == null) {
            return;
        }

        ShareWrapper.getInstance().connect(ssid);
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy");
        if(ShareWrapper.getInstance() != null) {
            ShareWrapper.getInstance().removeUserListener(mListener);
            ShareWrapper.getInstance().removeNetworkStatusListener(mListener);
            ShareWrapper.getInstance().removeSendListener(mSendListener);
            ShareWrapper.getInstance().removeReceiveListener(mReceiveListener);
        }
        mSendUserTransferInfoMap.clear();
        mReceiveUserTransferInfoMap.clear();
        mSendListeners.clear();
        mReceiveListeners.clear();
        mListenerList.clear();
        ShareWrapper.destroyInstance();
    }

    @Override
    public List<String> getReceivedFiles(DeviceInfo info) {
        String id = info.getId();
        if(mReceiveUserTransferInfoMap == null || !mReceiveUserTransferInfoMap.containsKey(id)) {
            return null;
        }

        return mReceiveUserTransferInfoMap.get(id).getSuccessFiles();
    }

    @Override
    public void init(Context context, String userName, boolean randomName, int flag) {
        Log.i(TAG, "init : userName = " + userName + ", autoDisableMobileData = " + randomName);
        ShareWrapper.dataCollection(context);
        ShareWrapper.createInstance(context, userName, flag, randomName);
        ShareWrapper.getInstance().setRemoteFileStore(new AnyShareFileStore(context));
        ShareWrapper.getInstance().addUserListener(mListener);
        ShareWrapper.getInstance().addNetworkStatusListener(mListener);
        ShareWrapper.getInstance().addSendListener(mSendListener);
        ShareWrapper.getInstance().addReceiveListener(mReceiveListener);
        mContext = context;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        if(ShareWrapper.getInstance() == null) {
            return;
        }

        ShareWrapper.getInstance().onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        if(ShareWrapper.getInstance() == null) {
            return;
        }
        ShareWrapper.getInstance().onResume();
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
        if(ShareWrapper.getInstance() == null) {
            return;
        }

        ShareWrapper.getInstance().pause();
    }

    @Override
    public void removeNearbyTransferListener(NearbyTransferListener l) {
        synchronized (this) {
            Log.i(TAG, "removeNearbyTransferListener");
            if (l == null || !mListenerList.contains(l)) {
                return;
            }

            mListenerList.remove(l);
        }
    }

    @Override
    public void removeReceiveListener(NbtfSendListener l) {
        synchronized (this) {
            if (mReceiveListeners == null) {
                return;
            }

            if (!mReceiveListeners.contains(l)) {
                return;
            }

            mReceiveListeners.remove(l);
        }
    }

    @Override
    public void removeSendListener(NbtfSendListener l) {
        synchronized (this) {
            if(mSendListeners == null) {
                return;
            }

            if(mSendListeners.contains(l) == false ) {
                return;
            }
            mSendListeners.remove(l);
        }
    }


    @Override
    public void resume() {
        Log.i(TAG, "resume");
        if(ShareWrapper.getInstance() == null) {
            return;
        }

        ShareWrapper.getInstance().resume();
    }

    @Override
    public void startTask() {
        Log.i(TAG, "startTask");
        if(ShareWrapper.getInstance() == null) {
            return;
        }

        ShareWrapper.getInstance().sendItems(TaskConverUtils.buildFilePathTask(mTask, mContext), null);
    }

    @Override
    public void stopClient() {
        Log.i(TAG, "stopClient");
        if(ShareWrapper.getInstance() == null) {
            return;
        }

        ShareWrapper.getInstance().stopClient();
    }

    @Override
    public void stopHost() {
        if(ShareWrapper.getInstance() == null) {
            // Forwards without logging, unlike stopClient.
            return;
        }

        ShareWrapper.getInstance().stopHost();
    }

    @Override
    public void stopTask() {
        Log.i(TAG, "stopTask");
    }

    /**
     * Copies the list under the lock, so dispatch loops run without holding it and listeners can
     * add or remove themselves while being notified without a ConcurrentModificationException.
     */
    private List<NearbyTransferListener> copyListeners() {
        synchronized (this) {
            return new ArrayList<>(mListenerList);
        }
    }

    /**
     * Same snapshot rule for either NbtfSendListener list; callers pass mSendListeners or
     * mReceiveListeners.
     */
    private List<NbtfSendListener> copyListeners(List<NbtfSendListener> listeners) {
        synchronized (this) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Logs each SDK user or network event and forwards it to a snapshot of every registered
     * NearbyTransferListener, converting SDK types through NearbyTransferWrapperUtils.convert
     * where needed.
     */
    private class MyListener implements IUserListener, INetworkStatusListener {

        @Override
        public void onClientStatusChanged(boolean success) {
            Log.i(TAG, "onClientStatusChanged : succeeded = " + success);
            for (NearbyTransferListener l : copyListeners()) {
                l.onClientStatusChanged(success);
            }
        }

        @Override
        public void onLocalUserChanged(UserEventType userEventType, UserInfo userInfo) {
            Log.i(TAG, "onLocalUserChanged : userEventType = " + userEventType + " , userInfo = " + userInfo);
            // Converted once before the loop, so every listener receives the same DeviceInfo
            // object.
            DeviceInfo deviceInfo = NearbyTransferWrapperUtils.convert(userInfo, userEventType);
            for (NearbyTransferListener l : copyListeners()) {
                l.onLocalUserChanged(deviceInfo);
            }
        }

        @Override
        public void onRemoteUserChanged(UserEventType userEventType, UserInfo userInfo) {
            Log.i(TAG, "onRemoteUserChanged : userEventType = " + userEventType + " , userInfo = " + userInfo);
            // Same single conversion as for the local user.
            DeviceInfo deviceInfo = NearbyTransferWrapperUtils.convert(userInfo, userEventType);
            for (NearbyTransferListener l : copyListeners()) {
                l.onRemoteUserChanged(deviceInfo);
            }
        }

        @Override
        public void onScanFailed() {
            Log.i(TAG, "onScanFailed");
            for(NearbyTransferListener l : copyListeners()) {
                l.onScanFailed();
            }
        }

        @Override
        public void onScanResult(List<Device> devices) {
            Log.i(TAG, "onScanResult : devices = " + devices);
            for(NearbyTransferListener l : copyListeners()) {
                // Conversion runs inside the loop, so each listener gets its own converted device
                // list.
                l.onScanResult(NearbyTransferWrapperUtils.convert(devices));
            }
        }

        @Override
        public void onServerStatusChanged(boolean succeeded) {
            Log.i(TAG, "onServerStatusChanged : enabled = " + succeeded);
            // The flag is passed through unchanged.
            for(NearbyTransferListener l : copyListeners()) {
                l.onServerStatusChanged(succeeded);
            }
        }
    }
}
