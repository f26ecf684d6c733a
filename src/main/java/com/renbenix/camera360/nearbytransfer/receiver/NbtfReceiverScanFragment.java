/*
 * Shows the receiver's scanning screen: the user's avatar and nickname, or the device model when
 * there is no user info, sit at the centre of a radar view. An underlined guide link shows or
 * hides a help text. The title bar's back button hands off to the container activity's back
 * handling.
 */
package com.renbenix.camera360.nearbytransfer.receiver;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.camera360.lib.ui.RoundImageView;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.nearbytransfer.view.RadarSurfaceView;
import com.renbenix.camera360.ui.TitleView;

import mineRio.Android.Camera360.R;

public class NbtfReceiverScanFragment extends NbtfReceiveBaseFragment implements View.OnClickListener {

    /**
     * Help text whose visibility the guide link toggles. It is looked up in onViewCreated, so
     * onClick relies on that having run first.
     */
    private View mGuideTipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nbtf_layout_scan, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleView scanTitleView = (TitleView) view.findViewById(R.id.title_view_scan);
        scanTitleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onBackClick() {
                getContainerActviity().onBackPressed();
            }
        });
        scanTitleView.setTiTleText(R.string.nbtf_wiatting);

        mGuideTipView = view.findViewById(R.id.tv_nbtf_receive_guide_content);
        view.findViewById(R.id.tv_nbtf_receive_guide).setOnClickListener(this);

        RoundImageView iconView = (RoundImageView) view.findViewById(R.id.iv_scan_icon);
        iconView.setDefaultImage(R.drawable.nbtf_default_avatar_ic);
        TextView deviceNameTV = (TextView) view.findViewById(R.id.tv_device_name);

        // With no user info, the avatar keeps the default image set just above, and the name falls
        // back to the hardware model string from Build.MODEL.
        User.Info userInfo = User.create(getActivity()).getInfo();
        if (userInfo != null) {
            iconView.setImageUrl(userInfo.avatar);
            deviceNameTV.setText(userInfo.nickname);
        } else {
            deviceNameTV.setText(android.os.Build.MODEL);
        }

        RadarSurfaceView radarSurfaceView = (RadarSurfaceView) view.findViewById(R.id.rsv_scan);
        // The radar is aligned to the avatar view, the same view the user image is loaded into, so
        // it centres on the user's icon.
        radarSurfaceView.setAlignView(iconView);

        TextView guideTV = (TextView) view.findViewById(R.id.tv_nbtf_receive_guide);
        guideTV.setOnClickListener(this);
        // Setting the flags this way replaces any paint flags the view had with just underline and
        // antialiasing, so the guide text looks like a link.
        guideTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nbtf_receive_guide:
                // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so each tap
                // ends with the tip either VISIBLE or GONE.
                if (mGuideTipView.getVisibility() == View.VISIBLE) {
                    mGuideTipView.setVisibility(View.GONE);
                } else {
                    mGuideTipView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
