/*
 * Shows the progress of an incoming nearby transfer and switches to a finished state when the
 * transfer reports its result. A send listener is registered with the NearbyTransferManager
 * singleton while the view exists and is removed in onDestroyView. Its callbacks only post
 * messages to a Handler, and the Handler updates the progress ring, buttons and title. When the
 * transfer is finished, the done button posts event bus events, finishes the activity and opens
 * the gallery.
 */
package com.renbenix.camera360.nearbytransfer.receiver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.nearbytransfer.NearbyTransferManager;
import com.renbenix.camera360.nearbytransfer.event.FinishMyCenterEvent;
import com.renbenix.camera360.nearbytransfer.event.FinishNbtfActivityEvent;
import com.renbenix.camera360.nearbytransfer.view.CloudCircleProgressView;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.eventbus.PGEventBus;

import java.util.List;

import mineRio.Android.Camera360.R;

public class NbtfReceiverTransFragment extends NbtfReceiveBaseFragment implements View.OnClickListener {

    private static final String TAG = NbtfReceiverTransFragment.class.getSimpleName();

    private static final int MSG_PROGRESS = 100;
    private static final int MSG_START = 101;
    private static final int MSG_ONE_RESULT = 102;
    private static final int MSG_RESULT = 103;
    private static final int MSG_RESULT_SUCCESS = 104;
    private static final int MSG_RESULT_FAILURE = 105;

    private View mStopReceiveBtn;
    private View mReceiveDoneBtn;

    private CloudCircleProgressView mCircleProgressView;

    private TitleView mTitleView;

    /**
     * The listener registered with the manager. onDestroyView removes whatever instance this field
     * holds, so it must stay the one that was passed to addReceiveListener.
     */
    private INearbyTransferWrapper.NbtfSendListener mReceiveListener;

    /**
     * Created in onCreate, before the listener is registered, so callbacks always have a handler
     * to post to.
     */
    private Handler mHandler;

    private View mReceiveInfoLayout;
    private View mReceiveSuccessTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = getHandler();
        mReceiveListener = getReceiveListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A fresh listener replaces the one made in onCreate, and this instance is the one
        // registered, so the field matches the registration when it is removed later.
        mReceiveListener = getReceiveListener();
        NearbyTransferManager.getInstance().addReceiveListener(mReceiveListener);

        View view = inflater.inflate(R.layout.nbtf_layout_transing, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleView titleView = (TitleView) view.findViewById(R.id.title_view_if_accept);
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onBackClick() {
                getContainerActviity().onBackPressed();
            }
        });
        titleView.setTiTleText(R.string.nbtf_receiving);
        mTitleView = titleView;

        mCircleProgressView = (CloudCircleProgressView) view.findViewById(R.id.ccpv_nbtf_receive);
        // The cloud animation keeps running until a MSG_RESULT message stops it.
        mCircleProgressView.startCloud();

        mStopReceiveBtn = view.findViewById(R.id.btn_nbtf_receive_stop);
        mReceiveDoneBtn = view.findViewById(R.id.btn_nbtf_receive_done);

        mStopReceiveBtn.setOnClickListener(this);
        mReceiveDoneBtn.setOnClickListener(this);

        // Starting state: stop is offered, done is hidden and the progress info is shown; the
        // result messages swap these later.
        mStopReceiveBtn.setVisibility(View.VISIBLE);
        mReceiveDoneBtn.setVisibility(View.GONE);

        mReceiveInfoLayout = view.findViewById(R.id.layout_nbtf_receive_info);
        mReceiveSuccessTV = view.findViewById(R.id.tv_nbtf_receive_success);

        mReceiveInfoLayout.setVisibility(View.VISIBLE);
        mReceiveSuccessTV.setVisibility(View.GONE);
    }


    @Override
    public void onDestroyView() {
        // Unregistering before the base teardown means no further callbacks post view updates for
        // a view that is being destroyed.
        NearbyTransferManager.getInstance().removeReceiveListener(mReceiveListener);
        super.onDestroyView();
    }


    /**
     * The no-argument Handler constructor binds to the looper of the calling thread. Because it is
     * called from onCreate, that is the main thread, so every widget change below runs there
     * whatever thread calls the listener. Each case uses fields that are set in onViewCreated.
     */
    public Handler getHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case MSG_PROGRESS:
                        mCircleProgressView.setProgress(msg.arg1);
                        break;

                    // Sent first for every result, and messages are handled in the order they are
                    // sent, so the animation stops before the success or failure state is applied.
                    case MSG_RESULT:
                        mCircleProgressView.stopCloud();

                        break;

                    // Success swaps the info layout for the success text and changes the title,
                    // while failure only swaps the buttons.
                    case MSG_RESULT_SUCCESS:

                        mStopReceiveBtn.setVisibility(View.GONE);
                        mReceiveDoneBtn.setVisibility(View.VISIBLE);

                        mReceiveInfoLayout.setVisibility(View.GONE);
                        mReceiveSuccessTV.setVisibility(View.VISIBLE);

                        mTitleView.setTiTleText(R.string.nbtf_receive_success);
                        break;

                    case MSG_RESULT_FAILURE:
                        // The transfer has ended, so stopping is no longer offered.
                        mStopReceiveBtn.setVisibility(View.GONE);
                        mReceiveDoneBtn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
    }

    public INearbyTransferWrapper.NbtfSendListener getReceiveListener() {
        return new INearbyTransferWrapper.NbtfSendListener() {

            @Override
            public void onStart(String taskId, long total) {

                Log.i(TAG, "onStart");
            }

            @Override
            public void onResult(String taskId, List<String> successList, List<String> failList) {

                Log.i(TAG, "onResult");
                // Each result produces two messages: MSG_RESULT, then either success or failure.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT));

                // A null or empty fail list counts as success, even when the success list is empty
                // too.
                if (failList != null && failList.size() > 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_FAILURE));
                    Log.i(TAG, "onResult MSG_RESULT_FAILURE");
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_SUCCESS));
                    Log.i(TAG, "onResult MSG_RESULT_SUCCESS");
                }

            }

            @Override
            public void onProgress(String taskId, long completed, long total) {
                Log.i(TAG, "onProgress : " + String.format("%s/%s", completed, total));
                // Guards the division below; a total of zero or less sends no progress at all.
                if (total <= 0) {
                    return;
                }

                // The percentage is computed in long before narrowing. For example, 512 of 2048
                // gives 51200 / 2048 = 25. Integer division rounds down, so 100 is sent only when
                // completed reaches total.
                int progressValue = (int) (completed * 100 / total);

                Message progressMsg = mHandler.obtainMessage(MSG_PROGRESS);
                progressMsg.arg1 = progressValue;
                mHandler.sendMessage(progressMsg);
            }

            @Override
            public void onOneResult(String taskId, String filePath, boolean success,
                                    INearbyTransferWrapper.NbtfException exception) {

                // Per-file results are only logged; the screen changes only on the overall result.
                Log.i(TAG, "onOneResult");
            }
        };
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_nbtf_receive_stop:
                // Stopping is handled the same way as the back button and is left to the container
                // activity.
                getContainerActviity().onBackPressed();
                break;

            case R.id.btn_nbtf_receive_done:
                // Posts the two finish events to the event bus, then finishes this activity and
                // opens the gallery.
                PGEventBus.getInstance().post(new FinishNbtfActivityEvent());
                PGEventBus.getInstance().post(new FinishMyCenterEvent());

                getActivity().finish();

                Intent galaryIntent = new Intent(getActivity(), GalleryActivity.class);
                // CLEAR_TOP brings an existing GalleryActivity to the front and removes the
                // activities above it. With SINGLE_TOP, an instance already on top receives the
                // intent instead of being recreated.
                galaryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(galaryIntent);
                break;
        }
    }

}
