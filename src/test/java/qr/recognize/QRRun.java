package qr.recognize;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.shop.activity.CameraStoreActiviry;

import java.util.Arrays;

import mineRio.Android.Camera360.activity.CameraMainActivity;
import mineRio.Android.Camera360.activity.CameraRun;

/**
 * The camera in its QR mode as a user reaches it (the camera store's QR mode), and codes held in
 * front of the lens: each is drawn in the middle of an NV21 preview frame that the camera hands to
 * the preview callback the app set.
 */
public final class QRRun {

    public final CameraRun camera;

    private QRRun(CameraRun camera) {
        this.camera = camera;
    }

    public static QRRun start() {
        CameraRun run = CameraRun.start();
        run.activity().startActivity(new Intent(run.activity(), CameraStoreActiviry.class));
        run.host.idle();
        CameraMainActivity.startActivityFromStore(run.host.top(), CameraModeTable.CAMERA_MODE_QR);
        run.host.settle(300);
        run.showPreview();
        return new QRRun(run);
    }

    /** One preview frame with this text's QR code in the middle (null: a frame with no code). */
    public void show(String text) throws Exception {
        SizeInfo size = CameraSettingModel.instance().getPreviewSize();
        int w = size.getWidth();
        int h = size.getHeight();
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 0x80);
        Arrays.fill(nv21, 0, w * h, (byte) 0xE0);
        if (text != null) {
            int side = Math.min(w, h) / 2;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (w - code.getWidth()) / 2;
            int top = (h - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    nv21[(top + y) * w + left + x] = (byte) (code.get(x, y) ? 0x10 : 0xE0);
                }
            }
        }
        shadowOf(CameraManager.instance().getRealCameraInstance()).invokePreviewCallback(nv21);
        camera.host.settle(300);
    }

    public boolean shown(String idName) {
        return camera.shown(idName);
    }

    public void close() {
        camera.close();
        // The settings model outlives the test: the next one starts in the effect mode again.
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_EFFECT);
        CameraBusinessSettingModel.instance().commitAllChange();
    }
}
