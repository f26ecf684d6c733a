/*
 * Holds a face's box, key points and estimated head top as fractions of image width and height,
 * filled either by detection or by fixed defaults.
 */
package com.renbenix.camera360.IDPhoto.model;

public class FaceInfoRate {

    public static final float EVALUATE_EYE_TO_FACE_BOARDER = 0.1f;
    public static final float EVALUATE_FACE_TOP_TO_HEAD_TOP = 0.1f;
    public static final float EVALUATE_EYE_TO_FACE_TOP = 0.1f;

    public static final float DEFAULT_FACE_WIDTH = 0.56f;
    public static final float DEFAULT_FACE_HEIGHT = 0.6f;

    public float faceLeft, faceRight, faceTop, faceBottom;
    public float leftEyeX, leftEyeY, rightEyeX, rightEyeY;
    public float noseX, noseY, mouthLeftX, mouthLeftY, mouthRightX, mouthRightY, mouthCenterX, mouthCenterY, headTop;

    @Override
    public String toString() {
        return "faceLeft:" + faceLeft + "," + "faceRight:" + faceRight + "," + "faceTop:" + faceTop + ","
                + "faceBottom:" + faceBottom + "," + "leftEyeX:" + leftEyeX + "," + "leftEyeY:" + leftEyeY + ","
                + "rightEyeX:" + rightEyeX + "," + "rightEyeY:" + rightEyeY + "," + "noseX:" + noseX + ","
                + "noseY:" + noseY + "," + "headTop:" + headTop;

    }

    /**
     * Builds a centered default face: faceLeft is (1 - 0.56) / 2 = 0.22 and faceRight is 0.78, a
     * width of 0.56. The eyes sit 0.1 inside the sides, at x 0.32 and 0.68, and 0.1 below the top,
     * at y 0.53. The head top is 0.33, and nose and mouth stay 0.
     */
    public static FaceInfoRate createDefault() {
        FaceInfoRate faceInfoRate = new FaceInfoRate();
        faceInfoRate.faceLeft = (1 - DEFAULT_FACE_WIDTH) / 2;
        faceInfoRate.faceRight = 0.78f;
        faceInfoRate.faceTop = 0.43f;
        faceInfoRate.faceBottom = 0.8f;

        faceInfoRate.leftEyeX = faceInfoRate.faceLeft + EVALUATE_EYE_TO_FACE_BOARDER;
        faceInfoRate.leftEyeY = faceInfoRate.faceTop + EVALUATE_EYE_TO_FACE_TOP;

        faceInfoRate.rightEyeX = faceInfoRate.faceRight - EVALUATE_EYE_TO_FACE_BOARDER;
        faceInfoRate.rightEyeY = faceInfoRate.faceTop + EVALUATE_EYE_TO_FACE_TOP;

        faceInfoRate.headTop = faceInfoRate.faceTop - EVALUATE_FACE_TOP_TO_HEAD_TOP;
        return faceInfoRate;
    }


}
