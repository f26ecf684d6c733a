/*
 * Runs the receiving side of a nearby transfer. onCreate names this phone, sets up the shared
 * NearbyTransferManager, registers a user listener and a receive listener, and starts hosting. SDK
 * callbacks are posted to mHandler, so onSenderChanged and onReceiveResult run on the main thread
 * and share the fields mSender, mAcceptedSender and mReceiveDone there. The flow is: a pending
 * sender shows the prompt, accepting swaps in the transfer screen before admitting the sender, and
 * the final result sends the received files to NbtfService. onDestroy unregisters, stops hosting
 * and destroys the SDK, then clears mSdk so late callbacks do nothing.
 */
package com.renbenix.camera360.nearbytransfer.receiver;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.channel.base.IUserListener.UserEventType;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.nearbytransfer.NbtfActiviy;
import com.renbenix.camera360.nearbytransfer.NbtfService;
import com.renbenix.camera360.nearbytransfer.NearbyTransferManager;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.DeviceInfo;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.NbtfException;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.NbtfSendListener;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.NearbyTransferListener;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;

import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * Receiver screen. It runs as host so that a nearby sender finds this phone, asks the user whether
 * to take a sender's photos, and swaps the scan, waiting and transfer screens in R.id.container.
 * Received files go to NbtfService, which puts them in the album. A rejection finishes with
 * result_code CODE_REJECT for NbtfActiviy.
 */
public class NbtfReceiverActivity extends FragmentActivity {
    private static final String TAG = "NbtfReceiverActivity";

    /**
     * Set in onCreate and nulled in onDestroy; onSenderChanged and onReceiveResult return early
     * while it is null, so a runnable posted just before teardown does nothing.
     */
    private NearbyTransferManager mSdk;
    /**
     * Created in onCreate on the main thread before any listener is registered, so every SDK
     * callback finds it set and its runnables run on the main thread.
     */
    private Handler mHandler;
    private NearbyTransferListener mNearbyTransferListener;
    private NbtfSendListener mReceiveListener;
    private BSAlertDialog mAcceptDialog;
    /** The sender asking or sending now; null while scanning. */
    private DeviceInfo mSender;
    /** The sender whose files are received, kept after it leaves. */
    private DeviceInfo mAcceptedSender;
    /**
     * Set once the final result arrives; after that a sender going offline leaves the transfer
     * screen in place instead of going back to scanning.
     */
    private boolean mReceiveDone;

    /**
     * Empty string, not null, while no sender is held.
     */
    public String getSenderName() {
        return mSender != null ? mSender.getName() : "";
    }

    /**
     * Skipped while finishing. commitAllowingStateLoss lets a swap posted from an SDK callback go
     * through after the state is saved, where commit would throw IllegalStateException.
     */
    private void enterFragment(Fragment fragment) {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Only onRemoteUserChanged acts; the other callbacks are deliberately empty for the receiver.
     */
    private NearbyTransferListener getNearbyTransferListener() {
        return new NearbyTransferListener() {
            @Override
            public void onScanFailed() {
            }

            @Override
            public void onScanResult(List<DeviceInfo> devices) {
            }

            @Override
            public void onClientStatusChanged(boolean running) {
            }

            @Override
            public void onServerStatusChanged(boolean running) {
                Log.i(TAG, "onServerStatusChanged running = " + running);
            }

            @Override
            public void onLocalUserChanged(DeviceInfo device) {
            }

            @Override
            public void onRemoteUserChanged(final DeviceInfo device) {
                Log.i(TAG, "onRemoteUserChanged " + device);
                // Hops to the main thread so the sender fields and fragment swaps are only touched
                // there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSenderChanged(device);
                    }
                });
            }
        };
    }

    private NbtfSendListener getReceiveListener() {
        return new NbtfSendListener() {
            @Override
            public void onStart(String uuid, long total) {
            }

            @Override
            public void onProgress(String uuid, long progress, long total) {
            }

            @Override
            public void onOneResult(String uuid, String uri, boolean isSuccess, NbtfException exception) {
            }

            // Only the final per-transfer result matters here; start, progress and per-file
            // results are ignored.
            @Override
            public void onResult(String uuid, List<String> successUri, final List<String> failUri) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onReceiveResult(failUri);
                    }
                });
            }
        };
    }

    /**
     * A sender asking to join gets the accept prompt over the waiting screen; one more while a
     * sender is being served is turned away. When the sender leaves before the files are in, the
     * scan screen comes back.
     */
    private void onSenderChanged(DeviceInfo device) {
        if (mSdk == null) {
            return;
        }
        // Only a pending ONLINE event is a join request. While one sender is held, a second is
        // refused and mSender is not replaced: if A is prompting and B asks, B is turned away and
        // A stays.
        if (device.mEventType == UserEventType.ONLINE && device.isPending()) {
            if (mSender != null) {
                mSdk.acceptUser(device.getId(), false);
                return;
            }
            mSender = device;
            enterFragment(new NbtfReceiverWaittingFragment());
            showAcceptDialog();
        } else if (device.mEventType == UserEventType.OFFLINE && mSender != null
                && TextUtils.equals(device.getId(), mSender.getId())) {
            mSender = null;
            if (mAcceptDialog != null && mAcceptDialog.isShowing()) {
                mAcceptDialog.dismiss();
            }
            if (!mReceiveDone) {
                enterFragment(new NbtfReceiverScanFragment());
            }
        }
    }

    private void showAcceptDialog() {
        // The dialog cannot be cancelled by back or an outside touch, so only the two buttons
        // close it; each one dismisses and then acts.
        mAcceptDialog = BSDialogUtils.showDialogNoTitle(this,
                getString(R.string.nbtf_dialog_if_accept, mSender.getName()),
                R.string.nbtf_accept,
                R.string.nbtf_reject,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        acceptSender();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        rejectSender();
                    }
                });
        mAcceptDialog.setCanceledOnTouchOutside(false);
        mAcceptDialog.setCancelable(false);
    }

    private void acceptSender() {
        if (mSender == null) {
            return;
        }
        // Kept separately because an OFFLINE event clears mSender, but onReceiveResult still needs
        // this sender to look up its files.
        mAcceptedSender = mSender;
        // The transfer screen listens before the sender is let in, so it sees every callback.
        enterFragment(new NbtfReceiverTransFragment());
        // A commit by itself is asynchronous; this runs the replace now, so the fragment is
        // attached before acceptUser can trigger callbacks.
        getSupportFragmentManager().executePendingTransactions();
        mSdk.acceptUser(mSender.getId(), true);
    }

    private void rejectSender() {
        if (mSender != null) {
            mSdk.acceptUser(mSender.getId(), false);
        }
        // Runs even when mSender is already null, so a rejection always finishes with the
        // CODE_REJECT extra; the result code itself is RESULT_OK.
        Intent data = new Intent();
        data.putExtra(NbtfActiviy.RESULT_CODE, NbtfActiviy.CODE_REJECT);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The files that came in are put in the album, whatever failed beside them.
     */
    private void onReceiveResult(List<String> failList) {
        // A result that arrives before any sender was accepted is ignored, and mReceiveDone stays
        // false.
        if (mSdk == null || mAcceptedSender == null) {
            return;
        }
        mReceiveDone = true;
        // A null or empty list starts no service. The list is copied into an ArrayList because
        // putStringArrayListExtra takes only that type.
        List<String> files = mSdk.getReceivedFiles(mAcceptedSender);
        if (files != null && files.size() > 0) {
            Intent intent = new Intent(this, NbtfService.class);
            intent.setAction(NbtfService.ACTION_INSERT_TO_C360PhotoDB);
            intent.putStringArrayListExtra(NbtfService.EXTRA_FILE_LIST, new ArrayList<String>(files));
            startService(intent);
        }
        // A success is counted only when nothing failed; a null fail list also counts as a full
        // success.
        if (failList == null || failList.isEmpty()) {
            UmengStatistics.Gallery.galleryNearByReceiverSuccess();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nbtf_layout_receive);
        mHandler = new Handler();

        // Named as the sender names itself: nickname, else the model, else the serial, cut to 20
        // bytes.
        User.Info userInfo = User.create(this).getInfo();
        String userName = null;
        if (userInfo != null) {
            userName = userInfo.nickname;
        }
        if (TextUtils.isEmpty(userName)) {
            userName = Build.MODEL;
            if (TextUtils.isEmpty(userName)) {
                userName = Build.SERIAL;
            }
        }
        userName = NbtfActiviy.subStringByByteCount(userName, 20);

        mSdk = NearbyTransferManager.getInstance();
        mSdk.build(INearbyTransferWrapper.SDK_TYPE_ANY_SHARE);
        mSdk.init(getApplicationContext(), userName, true, 2);
        mNearbyTransferListener = getNearbyTransferListener();
        mSdk.addNearbyTransferListener(mNearbyTransferListener);
        mReceiveListener = getReceiveListener();
        mSdk.addReceiveListener(mReceiveListener);
        // When hosting fails, the activity finishes before any screen is shown. The listeners are
        // already registered, and mSdk is set, so onDestroy still removes them and destroys the
        // SDK.
        if (!mSdk.asHost(-1)) {
            Log.e(TAG, "can not run as host");
            finish();
            return;
        }
        enterFragment(new NbtfReceiverScanFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSdk != null) {
            // Passes the activity's resume and pause on to the SDK; both calls are guarded because
            // mSdk is null after destroy.
            mSdk.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSdk != null) {
            mSdk.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (mAcceptDialog != null && mAcceptDialog.isShowing()) {
            mAcceptDialog.dismiss();
        }
        if (mSdk != null) {
            // The listeners go first so no callback posts work during stopHost and destroy.
            // Nulling mSdk then makes any runnable already queued return early.
            mSdk.removeNearbyTransferListener(mNearbyTransferListener);
            mSdk.removeReceiveListener(mReceiveListener);
            mSdk.stopHost();
            mSdk.destroy();
            mSdk = null;
        }
        super.onDestroy();
    }
}
