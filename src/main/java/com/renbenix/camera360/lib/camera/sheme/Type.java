package com.renbenix.camera360.lib.camera.sheme;

/**
 * Category tag that each key scheme carries alongside its parameter key; one scheme is tagged per
 * setting.
 */
public enum Type {
    SOUND,
    FLASH,
    WHTIE_BALANCE,
    SAVE_ORG_PHOTO,
    COMPOSITION,
    FRAMING,
    TOUCH_TAKING,
    FOCUS_MODE,
    ZOOM,
    SHOOT_MODE,
    RIGHTNESS,
    CONTRANST,
    EXPOSURE,
    SATURTION,
    SHARPNESS,//锐度
    PIC_SIZE,
    PIC_QUALITY,
    ISO, //感光度
    SAVE_PATH, // change save storage path
    BUTTON_VIBRATE,/* when touch shutter */
    BRIGHTNESS,
    GPS,
    PREVIEW_SIZE, // display view port size settings
    METER,
    TIMER_SAVE,
    SOUND_KEY_SUPPORT, // Does the phone support voice control
    GREEN_HAND, // 新手引导
    SAVE_PHOTO_WHEN_SHARE //when share photo, is try to save origin photo
}
