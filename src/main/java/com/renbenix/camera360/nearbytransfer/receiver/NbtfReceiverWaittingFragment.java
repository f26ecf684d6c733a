/*
 * Shows the screen that waits while connecting to a sender. The title is built from the sender's
 * name, with a connecting message and a rotating loading icon below it, and the back button defers
 * to the container activity.
 */
package com.renbenix.camera360.nearbytransfer.receiver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renbenix.camera360.ui.TitleView;

import mineRio.Android.Camera360.R;

public class NbtfReceiverWaittingFragment extends NbtfReceiveBaseFragment {

    private static final String TAG = NbtfReceiverWaittingFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nbtf_layout_waitting, null);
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

        // The sender name comes from the container activity and is appended to both the title and
        // the status text. This is plain concatenation, so the resource strings must end with any
        // spacing they need.
        String fromName = getContainerActviity().getSenderName();
        titleView.setTiTleText(getString(R.string.nbtf_from) + fromName);

        TextView statusTV = (TextView) view.findViewById(R.id.tv_waitting_info);
        statusTV.setText(getString(R.string.nbtf_connecting) + fromName);

        View loadingIV = view.findViewById(R.id.iv_waitting_loading);
        // The rotate animation is loaded from resources and started right away. Nothing here stops
        // it, so it runs for as long as the view is shown.
        loadingIV.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate));
    }

}
