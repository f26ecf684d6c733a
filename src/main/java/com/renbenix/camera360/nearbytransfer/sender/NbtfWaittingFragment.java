/*
 * Shows the waiting screen while the sender connects to a chosen receiver, and gives up after one
 * minute. onCreateView starts a 60-second timer that asks the container activity to handle a
 * connect timeout, and onDestroyView cancels it. Backing out, from the system or the title bar,
 * stops the client and pops this fragment off the back stack. setName must be called before the
 * view is built for the receiver's nickname to show in the status text.
 */
package com.renbenix.camera360.nearbytransfer.sender;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.ui.TitleView;

import mineRio.Android.Camera360.R;

public class NbtfWaittingFragment extends NbtfSendBaseFragment {
    private static final String TAG = NbtfWaittingFragment.class.getSimpleName();

    /**
     * Created on the thread that builds the fragment, so the timeout runnable runs on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();

    private String mReceiverNickname;

    /**
     * Posted once per view; it fires only if the view still exists 60 seconds later.
     */
    private Runnable mConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showTimeoutDialog();
        }
    };

    private void showTimeoutDialog() {
        PGLog.i(TAG, "showTimeoutDialog");
        getContainerActivity().onConnectRemoteTimeout();
    }

    @Override
    public boolean onBackPressed() {
        // The client is stopped before popping, so the connection attempt ends even if the pop
        // throws.
        getContainerActivity().stopClient();
        try {
            getContainerActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always reports the back press as handled, whether or not the pop succeeded.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Starts the 60-second timeout each time a view is created; onDestroyView removes it, so
        // the callback cannot reach the activity after the view is gone.
        mHandler.postDelayed(mConnectTimeoutRunnable, 60000L);
        return inflater.inflate(R.layout.nbtf_layout_waitting, null);
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mConnectTimeoutRunnable);
        PGLog.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // titleView
        TitleView tTitleView = (TitleView) view.findViewById(R.id.title_view_if_accept);
        tTitleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {

            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onBackClick() {
                // The title bar's back button follows the same path as the system back key.
                onBackPressed();
            }
        });
        tTitleView.setTiTleText(getString(R.string.nearby_transfer_searching));

        // show waitting text
        TextView tTextView = (TextView) view.findViewById(R.id.tv_waitting_info);
        // The nickname is read here, so a later setName call does not change text already shown.
        tTextView.setText(new StringBuilder().append(getString(R.string.nbtf_connecting))
                .append(mReceiverNickname).toString());

        // rotate image
        Animation tAnimation = AnimationUtils
                .loadAnimation(getActivity(), R.anim.anim_rotate);
        view.findViewById(R.id.iv_waitting_loading).startAnimation(tAnimation);
    }

    public void setName(String name) {
        mReceiverNickname = name;
    }
}
