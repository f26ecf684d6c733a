package qr.recognize;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import host.DeviceCameraShadow;
import com.renbenix.camera360.shop.activity.CameraStoreActiviry;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import mineRio.Android.Camera360.activity.CameraMainActivity;
import mineRio.Android.Camera360.activity.CameraRun;

/**
 * The camera in its QR mode as a user reaches it (the camera store's QR mode), and codes held in
 * front of the lens: each is a picture (the code in its middle) that the camera sees, as the
 * camera.view setting names it.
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

    /**
     * Holds a picture up to the camera: this text's QR code in the middle, or (null) one with no
     * code; waits for a code's result to show, or lets a code-less picture be scanned.
     */
    public void show(String text) throws Exception {
        int side = 480;
        BufferedImage picture = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                picture.setRGB(x, y, 0xE0E0E0);
            }
        }
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side / 2, side / 2);
            int offset = (side - code.getWidth()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    picture.setRGB(offset + x, offset + y, code.get(x, y) ? 0x101010 : 0xE0E0E0);
                }
            }
        }
        File file = File.createTempFile("qr-view", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        System.setProperty(DeviceCameraShadow.VIEW, file.getPath());
        if (text == null) {
            camera.host.settle(500);
        } else {
            camera.host.waitFor(10000, () -> shown("qr_code_ui"));
        }
    }

    public boolean shown(String idName) {
        return camera.shown(idName);
    }

    public void close() {
        camera.close();
        System.clearProperty(DeviceCameraShadow.VIEW);
        // The settings model outlives the test: the next one starts in the effect mode again.
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_EFFECT);
        CameraBusinessSettingModel.instance().commitAllChange();
    }
}
