/*
 * Drives the sending side of a nearby photo transfer: onCreate starts the NearbyTransferManager
 * singleton as a client, the container then moves from a device picker to a waiting screen to a
 * progress screen, and onDestroy tears the client down. One field, mSenderState, moves through
 * STOPED, STARTED, REQUEST_CONNECTING, CONNECTED, SENDING and SEND_END, and it decides what SDK
 * callbacks, timeouts and back presses do. Two listeners receive SDK events, and most of them
 * reach the UI through mHandler posts or MSG_SEND_* messages before any fragment or dialog
 * changes. connectDevice asks for a connection, and when onRemoteUserChanged reports that device
 * online, a task carrying the intent's paths is queued and started.
 */
package com.renbenix.camera360.nearbytransfer.sender;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager.BadTokenException;

import com.lenovo.channel.base.IUserListener.UserEventType;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.nearbytransfer.NbtfActiviy;
import com.renbenix.camera360.nearbytransfer.NearbyTransferManager;
import com.renbenix.camera360.nearbytransfer.event.FinishPickPhtotsActivityEvent;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.DeviceInfo;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.NbtfException;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.NbtfSendListener;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.NearbyTransferListener;
import com.renbenix.camera360.nearbytransfer.wrapper.NearbyTransferTask;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.lib.eventbus.PGEventBus;

import java.util.List;

import mineRio.Android.Camera360.R;

public class NbtfSendActivity extends FragmentActivity {
    private static final String TAG = "NbtfSendActivity";

    /**
     * Sent by the send listener's onResult and handled in getHandler's handleMessage; the two
     * values only need to differ from each other within that handler.
     */
    private static final int MSG_SEND_FAIL = 102;
    private static final int MSG_SEND_SUCCESS = 103;
    /**
     * Read from the "paths" intent extra in onCreate and handed unchanged to the transfer task
     * once a device connects.
     */
    private List<String> mPaths;
    /**
     * Listed in the order a normal run goes through. stopClient resets to STOPED from any state,
     * and startClient restarts only from STOPED or SEND_END.
     */
    public static enum SenderState {
        STOPED, STARTED, REQUEST_CONNECTING, CONNECTED, SENDING, SEND_END,
    }

    /**
     * Holds the manager singleton only between startClient and stopClient, and is null after
     * stopClient. The lifecycle methods test the state rather than this field.
     */
    private NearbyTransferManager mSdk;
    /**
     * Starts at STOPED so that the startClient call in onCreate goes ahead.
     */
    private SenderState mSenderState = SenderState.STOPED;

    /**
     * Passed to the SDK's init. onCreate computes it before calling startClient, which reads it.
     */
    private String mSenderName;
    /**
     * Set while the stop-confirmation dialog may be showing. The send-end handlers dismiss it so
     * it cannot outlive the transfer.
     */
    private BSAlertDialog mStopSendDialog;

    private NearbyTransferListener mNearbyTransferListener;
    private NbtfSendListener mSendListener;
    private Handler mHandler;
    /**
     * False from onCreate and true from onDestroy. Together with isFinishing, it stops fragment
     * switches from committing on a dead activity.
     */
    private boolean mActivityDestroyed;

    /**
     * The device chosen in connectDevice, replaced by the remote's DeviceInfo once it reports
     * online.
     */
    private DeviceInfo mPickedDevice;

    /**
     * Ignores a null device and repeat calls while a request is pending. REQUEST_CONNECTING is set
     * before connect so that callbacks arriving during the call see it. If connect or the fragment
     * switch throws, the earlier state comes back unless a callback has already moved it. Example:
     * from STARTED, a throwing connect leaves the state at STARTED and shows no waiting screen.
     */
    public void connectDevice(DeviceInfo device) {
        if (mSenderState == SenderState.REQUEST_CONNECTING || device == null) {
            return;
        }
        SenderState previousState = mSenderState;
        mSenderState = SenderState.REQUEST_CONNECTING;

        mPickedDevice = device;
        try {
            mSdk.connect(mPickedDevice.getSsid());
            enterWaittingFragment(mPickedDevice.getName());
        } catch(Exception e) {
            e.printStackTrace();
            if (mSenderState == SenderState.REQUEST_CONNECTING) {
                mSenderState = previousState;
            }
        }
    }

    /**
     * Added to the back stack so that the reject and connect-fail dialogs can popBackStack back to
     * the picker.
     */
    private void enterWaittingFragment(String name) {
        NbtfWaittingFragment frag = new NbtfWaittingFragment();
        frag.setName(name);
        getSupportFragmentManager().beginTransaction()
                .addToBackStack("")
                .replace(R.id.container, frag)
                .commitAllowingStateLoss();
    }

    /**
     * Replaces without a back-stack entry. commitAllowingStateLoss lets the switch run even after
     * the activity state is saved.
     */
    public void enterDevicePickerFragment() {
        if(!mActivityDestroyed && !isFinishing()) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new NbtfDevicePickerFragment())
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void enterSendFragment() {
        if(!mActivityDestroyed && !isFinishing()) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new NbtfTransFragment())
                        .commitAllowingStateLoss();
                // Runs the commit at once, so NbtfTransFragment's onViewCreated registers its send
                // listener before the posted runnable starts the task.
                getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the event for the photo-picking screen, then finishes this activity 100 ms later on
     * mHandler.
     */
    public void back2MainActivity() {
        PGEventBus.getInstance().post(new FinishPickPhtotsActivityEvent());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    //---------------------------------------------------------------------------------------------

    private Handler getHandler() {
        // Built once and cached; onCreate calls it on the main thread, so the handler uses that
        // thread's looper.
        if (mHandler != null) {
            return mHandler;
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND_SUCCESS:
                        onSendSuccess();
                        break;
                    case MSG_SEND_FAIL:
                        onSendFailure();
                        break;
                }
            }
        };

        mHandler = handler;
        return mHandler;
    }

    private NearbyTransferListener getNearbyTransferListener() {
        // Returns the cached listener if there is one. Otherwise it builds a new one, which
        // startClient stores so that stopClient can remove the same instance.
        if (mNearbyTransferListener != null) {
            return mNearbyTransferListener;
        }

        return new NearbyTransferListener() {
            @Override
            public void onServerStatusChanged(boolean succeeded) {
                Log.i(TAG, "onServerStatusChanged enabled = " + succeeded);
            }

            @Override
            public void onClientStatusChanged(boolean succeeded) {
                Log.i(TAG, "onClientStatusChanged succeeded = " + succeeded);
            }

            @Override
            public void onLocalUserChanged(DeviceInfo userInfo) {
                Log.i(TAG, "onLocalUserChanged " + userInfo);
                UserEventType eventType = userInfo.mEventType;
                // Only OFFLINE events act. In SENDING they mean the remote cancelled, in
                // REQUEST_CONNECTING they mean a rejection, and in CONNECTED they mean a failed
                // connection; other states ignore them.
                if (eventType == UserEventType.OFFLINE) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The state is read when the runnable runs on the handler's thread,
                            // not when the callback fired.
                            if (mSenderState == SenderState.SENDING) {
                                Log.i(TAG, "onLocalUserChanged onRemoteCancelReceive");
                                onRemoteCancelReceive();
                            } else if (mSenderState == SenderState.REQUEST_CONNECTING) {
                                Log.i(TAG, "onLocalUserChanged onRemoteReject");
                                onRemoteReject();
                            } else if (mSenderState == SenderState.CONNECTED) {
                                Log.i(TAG, "onLocalUserChanged onConnectFail");
                                onConnectFail();
                            }
                        }
                    });
                }
            }

            @Override
            public void onRemoteUserChanged(DeviceInfo userInfo) {
                Log.i(TAG, "onRemoteUserChanged userInfo isOnline = " + userInfo.isOnline());
                // Only the first online report during a pending request counts, because moving to
                // CONNECTED turns later reports into no-ops.
                if (userInfo.isOnline() && mSenderState == SenderState.REQUEST_CONNECTING) {
                    mSenderState = SenderState.CONNECTED;

                    // 连接远端视为连接成功，并准备启动传输模块
                    mPickedDevice = userInfo;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            enterSendFragment();

                            // Queues the whole path list for this device on the manager singleton,
                            // then starts it, once the progress screen listens.
                            NearbyTransferTask task = new NearbyTransferTask();
                            task.device = userInfo;
                            task.pathList = mPaths;
                            NearbyTransferManager.getInstance().add(task);
                            NearbyTransferManager.getInstance().startTask();
                        }
                    });
                }
            }

            @Override
            public void onScanResult(List<DeviceInfo> result) {
                Log.i(TAG, "onScanResult");
            }

            @Override
            public void onScanFailed() {
                Log.i(TAG, "onScanFailed");
            }
        };
    }

    /**
     * Each call returns a new listener; startClient keeps it in mSendListener for removal.
     */
    private NbtfSendListener getSendListener() {
        return new NbtfSendListener() {
            @Override
            public void onStart(String taskId, long count) {
                // The state is set on the callback thread, so a back press right after already
                // asks for stop confirmation.
                mSenderState = SenderState.SENDING;
            }

            @Override
            public void onProgress(String path, long count, long total) {
                Log.i(TAG, path + "|" + String.format("%s/%s", count, total));
            }

            @Override
            public void onOneResult(String path, String s, boolean b, NbtfException e) {

            }

            @Override
            public void onResult(String taskId, List<String> successPathList, List<String> failPathList) {
                // Any failed path makes the whole send a failure, and a null or empty fail list
                // means success. Example: 5 paths with 4 succeeding and 1 failing sends
                // MSG_SEND_FAIL.
                if (failPathList != null && failPathList.size() > 0) {
                    Handler sendHandler = mHandler;
                    sendHandler.sendMessage(sendHandler.obtainMessage(MSG_SEND_FAIL));
                } else {
                    Handler sendHandler = mHandler;
                    sendHandler.sendMessage(sendHandler.obtainMessage(MSG_SEND_SUCCESS));
                }
            }
        };
    }

    //---------------------------------------------------------------------------------------------

    private void onSendFailure() {
        // SEND_END makes a later back press return to the picker instead of asking to stop.
        mSenderState = SenderState.SEND_END;

        if(mStopSendDialog != null && mStopSendDialog.isShowing()) {
            mStopSendDialog.dismiss();
        }

        // 发送失败
        showSendFailDialog();
    }

    private void onSendSuccess() {
        // Success shows no dialog of its own here; NbtfTransFragment switches its layout to the
        // success state.
        mSenderState = SenderState.SEND_END;

        if(mStopSendDialog != null && mStopSendDialog.isShowing()) {
            mStopSendDialog.dismiss();
        }
    }

    /**
     * The client is stopped before the dialog, so the state is STOPED while the dialog shows.
     */
    private void onConnectFail() {
        stopClient();

        showConnectFailDialog();
    }

    /**
     * The dialog cannot be cancelled by touch or back; only its button cancels it, and that leaves
     * the flow through back2MainActivity.
     */
    private void onRemoteCancelReceive() {
        stopClient();
        BSAlertDialog cancelReceivePrompt = new BSAlertDialog(NbtfSendActivity.this);
        cancelReceivePrompt.setMessage(getString(R.string.nbtf_cancel_receive));
        cancelReceivePrompt.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        cancelReceivePrompt.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                back2MainActivity();
            }
        });
        cancelReceivePrompt.setCanceledOnTouchOutside(false);
        cancelReceivePrompt.setCancelable(false);
        cancelReceivePrompt.show();
    }

    /**
     * Stops the client, then pops the waiting screen once the dialog is cancelled, which uncovers
     * the picker.
     */
    private void onRemoteReject() {
        stopClient();

        BSAlertDialog dialog = new BSAlertDialog(NbtfSendActivity.this);
        dialog.setMessage(getString(R.string.nbtf_dialog_remote_reject));
        dialog.setButton(BSAlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    getSupportFragmentManager().popBackStack();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showConnectFailDialog() {
        BSAlertDialog dialog = new BSAlertDialog(NbtfSendActivity.this);
        dialog.setMessage(getString(R.string.nbtf_connect_fail));
        dialog.setButton(BSAlertDialog.BUTTON_NEGATIVE, getString(R.string.pgcommon_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    getSupportFragmentManager().popBackStack();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // show() throws BadTokenException if the activity window is no longer valid; in that case
        // the dialog is skipped.
        try {
            dialog.show();
        } catch (BadTokenException e) {
            e.printStackTrace();
        }
    }

    private void showSendFailDialog() {
        BSAlertDialog dialog = new BSAlertDialog(NbtfSendActivity.this);
        dialog.setMessage(getString(R.string.nbtf_dialog_send_fail));
        dialog.setButton(BSAlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                back2MainActivity();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sure stops the client and leaves the flow; cancel only dismisses. Both clear mStopSendDialog
     * so the send-end handlers do not dismiss it twice.
     */
    private void showStopSendDialog() {
        NbtfSendActivity activity = NbtfSendActivity.this;
        mStopSendDialog = BSDialogUtils.showDialogNoTitle(activity,
                activity.getString(R.string.nbtf_dialog_sure_stop),
                R.string.dialog_sure,
                R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopSend();
                        back2MainActivity();
                        mStopSendDialog = null;
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mStopSendDialog = null;
                    }
                });
        mStopSendDialog.setCanceledOnTouchOutside(false);
    }

    //---------------------------------------------------------------------------------------------

    private void stopSend() {
        // Stopping a send means stopping the whole client, listeners included.
        stopClient();
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance to consume the back press.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f!= null && f instanceof NbtfSendBaseFragment) {
            if (((NbtfSendBaseFragment) f).onBackPressed()) {
                return;
            }
        }

        // SENDING asks for stop confirmation, SEND_END returns to the picker for another round,
        // and any other state falls through to default back handling, which may pop the waiting
        // screen.
        if (mSenderState == SenderState.SENDING) {
            showStopSendDialog();
            return;
        } else if (mSenderState == SenderState.SEND_END) {
            enterDevicePickerFragment();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Works like onBackPressed for the title back button, but in the remaining states it finishes
     * instead of popping the back stack.
     */
    public void onFragmentBackPressed() {
        if (mSenderState == SenderState.SENDING) {
            showStopSendDialog();
            return;
        } else if (mSenderState == SenderState.SEND_END) {
            enterDevicePickerFragment();
            return;
        }
        finish();
    }

    public void back2PickPhotos() {
        finish();
    }

    public void onConnectRemoteTimeout() {
        // Acts only while a connection is pending or made but sending has not yet begun; in
        // SENDING a timeout is ignored.
        if (mSenderState == SenderState.REQUEST_CONNECTING ||
                mSenderState == SenderState.CONNECTED) {
            stopClient();
            showConnectFailDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nbtf_layout_receive);
        mHandler = getHandler();

        // The name is the nickname if set, else Build.MODEL, else Build.SERIAL, then cut to 20 by
        // subStringByByteCount.
        User user = User.create(this);
        User.Info userInfo = user.getInfo();
        String userName = null;
        if (userInfo != null) {
            userName = userInfo.nickname;
            String avatarPath = userInfo.avatar;
        }
        if (TextUtils.isEmpty(userName)) {
            userName = Build.MODEL;
            if (TextUtils.isEmpty(userName)) {
                userName = Build.SERIAL;
            }
        }
        userName = NbtfActiviy.subStringByByteCount(userName, 20);
        mSenderName = userName;

        // Must follow the name setup, because startClient passes mSenderName to init.
        startClient();
        mPaths = getIntent().getStringArrayListExtra("paths");
        // The intent must carry the paths extra; the count of paths is reported to statistics.
        UmengStatistics.Gallery.galleryNearBySendSum(mPaths.size());
        mActivityDestroyed = false;

        enterDevicePickerFragment();
    }

    @Override
    protected void onDestroy() {
        // Set before stopClient so that fragment switches still pending see the activity as gone.
        mActivityDestroyed = true;
        stopClient();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing to pause while the client is not running.
        if (mSenderState == SenderState.STOPED) {
            return;
        }

        try {
            if (mSdk != null) {
                mSdk.pause();
                mSdk.onPause();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when STOPED, which is also the only time mSdk is null.
        if(mSenderState == SenderState.STOPED) {
            return;
        }

        try {
            mSdk.resume();
            mSdk.onResume();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From SEND_END it stops first and then rebuilds; from any other running state it does
     * nothing. The order is build, init, asClient, and then the listeners, with the state set to
     * STARTED last.
     */
    public void startClient() {
        if (mSenderState == SenderState.SEND_END) {
            stopClient();
        }
        if (mSenderState != SenderState.STOPED) {
            return;
        }

        mSdk = NearbyTransferManager.getInstance();

        int senderRole = 1;
        mSdk.build(senderRole);

        int connectStatus = 2;
        mSdk.init(getApplicationContext(), mSenderName, true, connectStatus);

        int clientLimit = -1;
        mSdk.asClient(clientLimit);

        // Kept in fields so that stopClient removes the same instances it added.
        mNearbyTransferListener = getNearbyTransferListener();
        mSdk.addNearbyTransferListener(mNearbyTransferListener);

        mSendListener = getSendListener();
        mSdk.addSendListener(mSendListener);

        mSenderState = SenderState.STARTED;
    }

    /**
     * Does nothing if already STOPED. It sets STOPED first, removes both listeners before stopping
     * and destroying the SDK, and then drops the reference.
     */
    public void stopClient() {
        if(mSenderState == SenderState.STOPED) {
            return;
        }

        mSenderState = SenderState.STOPED;
        if (mSdk != null) {
            mSdk.removeSendListener(mSendListener);
            mSdk.removeNearbyTransferListener(mNearbyTransferListener);
            mSdk.stopClient();
            mSdk.destroy();
            mSdk = null;
            Log.i(TAG, "stopClient end");
        }
    }
}
