/*
 * Shows a radar-style screen where the user picks a nearby device to send to. Creating the view
 * starts the client and registers a scan listener with the shared NearbyTransferManager;
 * destroying the view unregisters it. The listener compares each scan result with the stored
 * device list and, when it differs, posts a message so that updateDevices redraws up to five
 * device slots on the handler's thread. Tapping a slot passes the device at the same index to the
 * send activity's connectDevice.
 */
package com.renbenix.camera360.nearbytransfer.sender;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.lib.ui.RoundImageView;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.nearbytransfer.NearbyTransferManager;
import com.renbenix.camera360.nearbytransfer.view.RadarSurfaceView;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.DeviceInfo;
import com.renbenix.camera360.nearbytransfer.wrapper.INearbyTransferWrapper.NearbyTransferListener;
import com.renbenix.camera360.ui.TitleView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mineRio.Android.Camera360.R;

public class NbtfDevicePickerFragment extends NbtfSendBaseFragment implements View.OnClickListener {
    private final static String TAG = NbtfDevicePickerFragment.class.getSimpleName();

    private static final int MSG_REFREASH_DEVCIES = 100;

    private List<View> mDeviceViews;
    private List<DeviceInfo> mDevices;
    private View mGuideView;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the scan listener can
     * call in from any thread while view updates run on this one.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_REFREASH_DEVCIES:
                    updateDevices();
                    break;

            }

        };
    };

    private NearbyTransferListener mListener = new NearbyTransferListener() {

        @Override
        public void onClientStatusChanged(boolean enabled) {
            Log.i(TAG, "onClientStatusChanged");
        }

        @Override
        public void onServerStatusChanged(boolean ready) {
            Log.i(TAG, "onServerStatusChanged :  enabled " + ready);
        }

        @Override
        public void onScanResult(final List<DeviceInfo> devices) {
            Log.i(TAG, "onScanResult : devices = " + devices);

            //如果不同的话，就需要刷新UI
            if (mDevices == null || mDevices.size() != devices.size()) {
                mDevices = devices;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_REFREASH_DEVCIES));

            } else {
                Set<DeviceInfo> deviceSet = new HashSet<DeviceInfo>(mDevices);
                //虽然长度一样，但有新设备时需要刷新UI
                for (DeviceInfo newDeviceInfo : devices) {
                    if (!deviceSet.contains(newDeviceInfo)) {
                        mDevices = devices;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_REFREASH_DEVCIES));
                        break;
                    }
                }
            }
        }

        @Override
        public void onScanFailed() {

        }

        @Override
        public void onLocalUserChanged(DeviceInfo localUser) {
            Log.i(TAG, "onLocalUserChanged " + localUser);
        }

        @Override
        public void onRemoteUserChanged(DeviceInfo remoteUser) {
            Log.i(TAG, "onRemoteUserChanged " + remoteUser);
        }

    };

    /**
     * The cast assumes the fragment is hosted by NbtfSendActivity; any other host fails here with
     * a ClassCastException.
     */
    private NbtfSendActivity getSendActivity() {
        return (NbtfSendActivity) getActivity();
    }

    /**
     * Resets all five slots and then fills them in order from mDevices, so slots beyond the
     * current list size stay hidden.
     */
    private void updateDevices() {
        //先隐藏所有的 device view
        for (int i = 0; i < mDeviceViews.size(); i++) {
            View deviceView = mDeviceViews.get(i);
            deviceView.setVisibility(View.GONE);
        }


        // Takes a local copy of the reference so the loop keeps using one list even if the
        // listener replaces mDevices meanwhile.
        final List<DeviceInfo> devices = mDevices;
        if (devices == null) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo deviceInfo = null;
            try {
                deviceInfo = devices.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only five slot views exist, so any devices after the fifth are not shown.
            if (i >= 5) {
                break;
            }

            if (deviceInfo != null) {
                View deviceView = mDeviceViews.get(i);
                deviceView.setVisibility(View.VISIBLE);
                TextView tv = (TextView) deviceView.findViewById(R.id.tv_device_name);
                tv.setText(deviceInfo.getName());

                ImageView iv = (ImageView) deviceView.findViewById(R.id.iv_device_icon);
                // Picks the icon by slot position, not by device. For i = 0 the drawable is looked
                // up by the name nbtf_icon_1.
                String img_name = "nbtf_icon_" + (i + 1);
                int id = getResources().getIdentifier(img_name, "drawable", getActivity().getPackageName() );
                iv.setImageResource(id);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press and returns to photo picking instead of letting the
        // default back behaviour run.
        getContainerActivity().back2PickPhotos();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty list, so the first scan result that contains devices differs in
        // size and triggers a redraw.
        mDevices = new ArrayList<DeviceInfo>();
    }

    @Override
    public View onCreateView(LayoutInflater flater, ViewGroup container, Bundle savedInstanceState) {
        //启动客户端
        getContainerActivity().startClient();

        NearbyTransferManager.getInstance().addNearbyTransferListener(mListener);

        // Inflates with no parent, so the container does not supply layout parameters for the root
        // view.
        View contentView = flater.inflate(R.layout.fragment_nearby_device_picker, null);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared together with removing the listener, so stale devices are not tapped and the
        // next view starts with a fresh comparison.
        mDevices = null;
        NearbyTransferManager.getInstance().removeNearbyTransferListener(mListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //TitileView
        TitleView mTitleView = (TitleView) view.findViewById(R.id.titleview_device_picker);
        mTitleView.setTiTleText(R.string.nbtf_pick_receiver);
        mTitleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightBtnClick() {

            }
        });

        mGuideView = view.findViewById(R.id.tv_nbtf_scan_send_guide_content);
        view.findViewById(R.id.tv_nbtf_send_guide).setOnClickListener(this);

        // 中心的
        RoundImageView centerIcon = (RoundImageView) view.findViewById(R.id.iv_nbtf_device_picker_center_icon);
        centerIcon.setDefaultImage(R.drawable.nbtf_default_avatar_ic);

        TextView tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        // Uses the logged-in user's avatar and nickname for the centre device; without user info
        // it falls back to the phone's model name.
        User.Info info = User.create(getActivity()).getInfo();
        if (info != null) {
            centerIcon.setImageUrl(info.avatar);
            tvDeviceName.setText(info.nickname);

        } else {
            tvDeviceName.setText(Build.MODEL);
        }

        //device
        RadarSurfaceView mRadarSurfaceView = (RadarSurfaceView) view.findViewById(R.id.rsv_nbtf_device_picker);
        // Aligns the radar drawing with the centre icon.
        mRadarSurfaceView.setAlignView(centerIcon);

        //显示扫描到的设备
        mDeviceViews = new ArrayList<View>();
        mDeviceViews.add(view.findViewById(R.id.nbtf_device_picker_item_1));
        mDeviceViews.add(view.findViewById(R.id.nbtf_device_picker_item_2));
        mDeviceViews.add(view.findViewById(R.id.nbtf_device_picker_item_3));
        mDeviceViews.add(view.findViewById(R.id.nbtf_device_picker_item_4));
        mDeviceViews.add(view.findViewById(R.id.nbtf_device_picker_item_5));

        for (int i = 0; i < mDeviceViews.size(); i++) {
            View deviceView = mDeviceViews.get(i);
            deviceView.setVisibility(View.GONE);
            // The index is captured per slot so that a tap looks up the device currently stored at
            // that position.
            final int finalI = i;
            deviceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //根据点击的位置获取相应的device信息
                        DeviceInfo deviceInfo = mDevices.get(finalI);
                        getSendActivity().connectDevice(deviceInfo);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        //帮助
        TextView helpView = (TextView) view.findViewById(R.id.tv_nbtf_send_guide);
        helpView.setOnClickListener(this);
        // Underlines the help link and keeps text antialiasing, replacing any paint flags set
        // earlier.
        helpView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_nbtf_send_guide:
                // Each tap on the help text toggles the scan guide between shown and hidden.
                if (mGuideView.getVisibility() == View.VISIBLE) {
                    mGuideView.setVisibility(View.GONE);
                } else {
                    mGuideView.setVisibility(View.VISIBLE);
                }

                break;
            default:
                break;
        }

    }
}
