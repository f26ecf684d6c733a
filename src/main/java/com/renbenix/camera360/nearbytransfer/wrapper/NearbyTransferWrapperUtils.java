/*
 * Maps the nearby-transfer library's Device and UserInfo objects onto
 * INearbyTransferWrapper.DeviceInfo. The list overload turns Device entries into new records one
 * by one and keeps input order. The UserInfo overload fills a wider set of fields and then
 * attaches the event type.
 */
package com.renbenix.camera360.nearbytransfer.wrapper;

import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.network.base.Device;

import java.util.LinkedList;
import java.util.List;

public class NearbyTransferWrapperUtils {
    private static final String TAG = NearbyTransferWrapperUtils.class.getSimpleName();

    public static INearbyTransferWrapper.DeviceInfo convert(UserInfo userInfo, IUserListener.UserEventType eventType) {
        INearbyTransferWrapper.DeviceInfo deviceInfo = new INearbyTransferWrapper.DeviceInfo();
        convertFromAnyShare(userInfo,deviceInfo);
        deviceInfo.mEventType = eventType;
        return deviceInfo;
    }

    /**
     * Returns a new LinkedList even for an empty input; a null list throws NullPointerException
     * from the for-each loop.
     */
    public static LinkedList<INearbyTransferWrapper.DeviceInfo> convert(List<Device> devices) {
        LinkedList<INearbyTransferWrapper.DeviceInfo> deviceList = new LinkedList<>();
        for (Device device : devices ) {
            deviceList.add(convertFromAnyShare(device));
        }
        return deviceList;
    }

    /**
     * Copies only name, id, ip and icon, and also fills ssid from device.getId(), so getSsid
     * equals getId on these records. The online, port, app and screen fields keep their defaults.
     */
    private static INearbyTransferWrapper.DeviceInfo convertFromAnyShare(Device device){
        INearbyTransferWrapper.DeviceInfo deviceInfo = new INearbyTransferWrapper.DeviceInfo();
        deviceInfo.setName(device.getNickname());
        deviceInfo.setId(device.getId());
        deviceInfo.setIp(device.getIp());
        deviceInfo.setIcon(device.getIcon());
        deviceInfo.setSsid(device.getId());
        return deviceInfo;
    }

    /**
     * Fills the caller's record in place. It sets neither ssid nor state, which stay null, and
     * convert adds the event type afterwards.
     */
    private static void convertFromAnyShare(UserInfo userInfo, INearbyTransferWrapper.DeviceInfo deviceInfo) {
        deviceInfo.setId(userInfo.id);
        deviceInfo.setOnline(userInfo.online);
        deviceInfo.setAppVer(userInfo.appVer);
        deviceInfo.setAppId(userInfo.appId);
        deviceInfo.setName(userInfo.name);
        deviceInfo.setDeviceModel(userInfo.deviceModel);
        deviceInfo.setDeviceType(userInfo.deviceType);
        deviceInfo.setIcon(userInfo.icon);
        deviceInfo.setIp(userInfo.ip);
        deviceInfo.setKicked(userInfo.kicked);
        deviceInfo.setOsVer(userInfo.osVer);
        deviceInfo.setPending(userInfo.pending);
        deviceInfo.setPort(userInfo.port);
        deviceInfo.setReleaseChannel(userInfo.releaseChannel);
        deviceInfo.setScreenHeight(userInfo.screenHeight);
        deviceInfo.setScreenWidth(userInfo.screenWidth);
    }
}
