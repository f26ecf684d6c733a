/*
 * Shows the send-progress screen. It registers its own send listener on the NearbyTransferManager
 * singleton, turns progress callbacks into percent messages for a circle view, and on the result
 * either stops the cloud animation or switches the layout to a success state. Callbacks become
 * messages on mHandler, so views change only inside handleMessage. The listener is built in
 * onCreate, added in onViewCreated and removed in onDestroyView.
 */
package com.renbenix.camera360.nearbytransfer.sender;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.nearbytransfer.NearbyTransferManager;
import com.renbenix.camera360.nearbytransfer.view.CloudCircleProgressView;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.NbtfException;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.NbtfSendListener;
import com.renbenix.camera360.ui.TitleView;

import java.util.List;

import mineRio.Android.Camera360.R;

public class NbtfTransFragment extends NbtfSendBaseFragment implements View.OnClickListener {
    private static final String TAG = NbtfTransFragment.class.getSimpleName();

    /**
     * Used only by this fragment's handler; they are separate from the activity's MSG_SEND_*
     * codes.
     */
    private static final int MSG_PROGRESS = 100;
    private static final int MSG_RESULT_SUCCESS = 104;
    private static final int MSG_RESULT_FAILURE = 105;

    private Handler mHandler;
    private NbtfSendListener mSendListener;

    private CloudCircleProgressView mCircleProgressView;
    private TitleView mTitleView;
    private View mStopSendBtn;
    private View mSendDoneBtn;
    private View mSendInfoLayout;
    private View mSendSuccessTV;

    /**
     * Each call returns a new handler; onCreate keeps one in mHandler.
     */
    private Handler getHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_PROGRESS:
                        // Progress may arrive when the view is not there, so this case checks for
                        // null.
                        if (mCircleProgressView != null) {
                            mCircleProgressView.setProgress(msg.arg1);
                        }
                        break;
                    case MSG_RESULT_FAILURE:
                        // Failure only stops the animation here; the activity's own send listener
                        // shows the failure dialog.
                        mCircleProgressView.stopCloud();
                        break;
                    case MSG_RESULT_SUCCESS:
                        // Swaps the stop button for the done button and the info block for the
                        // success text, then retitles the screen.
                        mStopSendBtn.setVisibility(View.GONE);
                        mSendDoneBtn.setVisibility(View.VISIBLE);
                        mSendInfoLayout.setVisibility(View.GONE);
                        mSendSuccessTV.setVisibility(View.VISIBLE);
                        mTitleView.setTiTleText(R.string.nbtf_send_success);
                        UmengStatistics.Gallery.galleryNearBySendSuccess();
                        break;
                }
            }
        };
    }

    private NbtfSendListener getSendListener() {
        return new NbtfSendListener() {
            @Override
            public void onStart(String taskId, long count) {
            }

            @Override
            public void onProgress(String path, long count, long total) {
                Log.i(TAG, path + "|" + String.format("%s/%s", count, total));

                // A zero or negative total is skipped so the division below never divides by zero.
                if(total <= 0) {
                    return;
                }
                // 100L makes the math use long, so 100 * count cannot overflow int. Example: count
                // 3 and total 8 give 300 / 8 = 37.
                int progress = (int) (100L * count / total);
                Message progressMsg = mHandler.obtainMessage(MSG_PROGRESS);
                progressMsg.arg1 = progress;
                mHandler.sendMessage(progressMsg);
            }

            @Override
            public void onOneResult(String s, String s2, boolean b, NbtfException e) {

            }

            @Override
            public void onResult(String taskId, List<String> successPathList, List<String> failPathList) {
                // As in the activity, any failed path counts as failure, and a null or empty list
                // counts as success.
                if(failPathList != null && failPathList.size() > 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_FAILURE));
                    return;
                }
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_SUCCESS));
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View v = inflater.inflate(R.layout.nbtf_layout_send, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleView = (TitleView) view.findViewById(R.id.titleview_nbtf_send);
        mTitleView.setTiTleText(R.string.nbtf_sending);
        mTitleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onBackClick() {
                // Goes through the activity's onFragmentBackPressed, which finishes rather than
                // popping the back stack in the remaining states.
                getContainerActivity().onFragmentBackPressed();
            }

            @Override
            public void onRightBtnClick() {
            }
        });

        mCircleProgressView = (CloudCircleProgressView) view.findViewById(R.id.ccpv_nbtf_send);
        mCircleProgressView.startCloud();

        mStopSendBtn = view.findViewById(R.id.btn_nbtf_send_stop);
        mSendDoneBtn = view.findViewById(R.id.btn_nbtf_send_done);
        mStopSendBtn.setOnClickListener(this);
        mSendDoneBtn.setOnClickListener(this);

        mStopSendBtn.setVisibility(View.VISIBLE);
        mSendDoneBtn.setVisibility(View.GONE);

        mSendInfoLayout = view.findViewById(R.id.layout_nbtf_send_info);
        mSendSuccessTV = view.findViewById(R.id.tv_nbtf_send_success);

        mSendInfoLayout.setVisibility(View.VISIBLE);
        mSendSuccessTV.setVisibility(View.GONE);

        // The activity runs executePendingTransactions before starting the task, so this
        // registration comes first and the first progress callbacks reach this fragment.
        NearbyTransferManager.getInstance().addSendListener(mSendListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nbtf_send_stop:
                // Reuses the activity's back handling. This fragment does not consume back, so
                // during SENDING it shows the stop confirmation.
                getContainerActivity().onBackPressed();
                break;
            case R.id.btn_nbtf_send_done:
                // Done leaves the whole flow, closing the photo picker too.
                getContainerActivity().back2MainActivity();
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = getHandler();
        // Built here so it exists before onViewCreated adds it and stays the same instance that
        // onDestroyView removes.
        mSendListener = getSendListener();
    }

    @Override
    public void onDestroyView() {
        // Removed with the view so that later callbacks stop posting work that touches these
        // views.
        NearbyTransferManager.getInstance().removeSendListener(mSendListener);
        super.onDestroyView();
    }
}
