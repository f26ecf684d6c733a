package mineRio.Android.Camera360.home;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

/**
 * Whether the home screen (CameraActivity) is in the flow: back from the camera goes home, and
 * home closes the camera behind it. The setting (key_should_show_home) is read at the start and
 * when the camera is left, so a change in the settings applies from the next start.
 */
public class HomeShowSwitcher {

    private static boolean sShouldShowHome = false;

    public static void updateShouldShowHome() {
        sShouldShowHome = CameraBusinessSettingModel.instance().getShouldShowHome();
    }

    public static boolean getShouldShowHome() {
        return sShouldShowHome;
    }
}
