/*
 * Declares one final class whose only members are public static final String constants, each a key
 * name for a camera, rendering, store, ad, tip or first-use setting. Nothing here reads or writes
 * a value, and no default value is attached to any key. The field name plays no part at run time:
 * renaming a field keeps the key text, while editing a literal changes the key that every user of
 * that field passes. The constants sit in rough groups, such as first-click flags, update records,
 * preview and photo calibration, home screen, tips and new-user feedback. Several groups share one
 * Javadoc that covers the whole undocumented run below it.
 */
package com.renbenix.camera360.camera.businessPrefSetting;

/**
 * 专门存放于业务相关的常量
 * 
 */
public final class CameraBusinessPrefKeys {

    /**
     * 时间水印
     */
    public static final String KEY_TIME_WATERMARK = "pref_camera_timewatermake_key";
    /**
     * GPS水印
     */
    public static final String KEY_RECORD_LOCATION = "pref_camera_recordlocation_key";
    /**
     * 拍照存储路径
     */
    public static final String KEY_PIC_SAVE_PATH = "pref_camera_save_path_key";
    /**
     * 拍照存储类型
     */
    public static final String KEY_PIC_SAVE_TYPE = "pref_camera_save_type_key";
    /**
     * 自动进入特效模式
     */
    public static final String KEY_AUTOMATIC_ENTER_EFFECTS_MODEL = "pref_camera_automatic_enter_effects_model_key";
    /**
     * 音量键拍照
     */
    public static final String KEY_VOLUME_KEYS = "pref_camera_volumekeys_key";
    /**
     * 计时器
     */
    public static final String KEY_TIMER = "pref_camera_timer_key";
    /**
     * sony自拍倒计时
     */
    public static final String KEY_SONY_TIMER = "pref_sony_camera_timer_key";
    /**
     * sony自拍倒计时index
     */
    public static final String KEY_SONY_TIME_INDEX = "pref_sony_camera_timer_index_key";
    /**
     * 计时器时间
     */
    public static final String KEY_TIMER_VALUE = "pref_camera_timer_value";
    /**
     * sony自拍计时器时间
     */
    public static final String KEY_SONY_TIMER_VALUE = "pref_sony_camera_timer_value";
    /**
     * 效果标识
     */
    public static final String KEY_EFFECT_NAME = "pref_effect_name_key";
    /**
     * 快门声音
     */
    public static final String KEY_SHOT_SOUND = "pref_camera_shotsound_key";
    /**
     * 快门声音首次显示
     */
    public static final String KEY_SHOT_SOUND_FIRST_SHOW = "pref_camera_shotsound_firstshown_key";
    /**
     * 原图存储
     */
    public static final String KEY_IS_SAVE_ORG_PIC = "pref_camera_saveorg_key";
    /**
     * 防抖
     */
    public static final String KEY_DEBOUNCE = "pref_camera_debounce_key";
    /**
     * 美图效果
     */
    public static final String KEY_SCENE_TEMPLATE_PARAM = "pref_scene_template_key";
    
    /**
     * 上次的美图参数
     */
    public static final String KEY_LAST_SCENE_TEMPLATE_PARAM = "pref_last_scene_template_param_key";
    /**
     * 上次的美图路径
     */
    public static final String KEY_LAST_SCENE_TEMPLATE_PATH = "pref_last_scene_template_path_key";
    /**
     * 上次的美图模板id
     */
    public static final String KEY_LAST_SCENE_TEMPLATE_ID = "pref_last_scene_template_id_key";
    /**
     * 上次的美图数据更新时间
     */
    public static final String KEY_LAST_SCENE_UPDATE_TIME = "pref_last_scene_update_time_key";

    /**
     * 相机模式
     */
    public static final String KEY_CAMERA_MODE = "pref_camera_mode_key";
    /**
     * 是否启用美容相机渲染
     */
    public static final String KEY_ENABLE_EASY_CAMERA_RENDER = "pref_enable_easy_camera_render_key";
    /**
     * 相机上一次的模式
     */
    public static final String KEY_CAMERA_PRE_MODE = "pref_camera_pre_mode_key";
    /**
     * 是否启用渲染
     */
    public static final String KEY_ENABLE_RENDER = "pref_is_enable_render_key";
    /**
     * 渲染能力
     */
    public static final String KEY_RENDER_ABILITY = "pref_render_ability_key";
    /**
     * 是否显示渲染提示
     */
    public static final String KEY_OPTION_CAMERA_SHOW_RENDER_TIPS = "key_option_camera_show_tips";

    /**
     * 首次校准标记
     */
    public static final String KEY_FIRST_ADJUST_FLAG = "pref_first_adjust_flag_key";
    /**
     * 是否需要更新dispatch
     */
    public static final String KEY_NEED_UPDATE_DISPATCH = "pref_key_need_update_dispatch";
    /**
     * 首次初始化
     */
    public static final String KEY_FIRST_INIT_FLAG = "pref_first_init_flag_key";
    /**
     * 首次初始化场景
     */
    public static final String KEY_FIRST_INIT_SCENE = "pref_first_init_scene_key";
    /**
     * 首次启动
     */
    public static final String KEY_FIRST_START_FLAG = "pref_first_start_flag_key";
    /**
     * 首次保存
     */
    public static final String KEY_FIRST_SAVE_FLAG = "pref_first_save_flag_key";

    /**
     * 首次点击
     */
    public static final String KEY_FIRST_CLICK_TIMER = "pref_first_click_timer_key";
    /**
     * Part of the first-click flags that begin under the 首次点击 comment above, covering the advance
     * settings entry.
     */
    public static final String KEY_FIRST_CLICK_ADVANCE_SETTINGS = "pref_first_click_advance_settings_key";
    /**
     * Unlike its neighbours, its text does not follow the pref_first_click_..._key pattern, so any
     * lookup by literal text must use pref_key_first_in_other_settings exactly.
     */
    public static final String KEY_FIRST_CLICK_OTHER_SETTING = "pref_key_first_in_other_settings";
    /**
     * First-click flag for the easy entry, following the usual pref_first_click_..._key pattern.
     */
    public static final String KEY_FIRST_CLICK_EASY = "pref_first_click_easy_key";
    /**
     * First-click flag whose text keeps the short cld_bkp segment exactly as written.
     */
    public static final String KEY_FIRST_CLICK_CLD_BKP = "pref_first_click_cld_bkp_key";
    /**
     * Last of the first-click flags in this group.
     */
    public static final String KEY_FIRST_CLICK_DISCUZ = "pref_first_click_discuz_key";
    /**
     * 智能分辨率提升
     */
    public static final String KEY_SMART_RESOLUTION_IMPROVEMENT = "pref_camera_smartresolutionimprovement_key";
    /**
     * 构图线
     */
    public static final String KEY_COMPOSITION_LINE = "pref_camera_compositionline_key";
    /**
     * 前置镜像
     */
    public static final String KEY_FRONT_MIRROR = "pref_camera_frontmirror_key";
    /**
     * 拍照自动保存模式
     */
    public static final String KEY_PICTURE_AUTO_SAVE_MODE = "pref_camera_pictureautosavemode_key";
    /**
     * 自拍自动保存模式
     */
    public static final String KEY_PICTURE_SELFIE_AUTO_SAVE_MODE = "pref_selfie_pictureautosavemode_key";
    /**
     * 图片质量
     */
    public static final String KEY_JPEG_QUALITY = "pref_camera_jpegquality_key";
    /**
     * 降噪
     */
    public static final String KEY_NOISE_REMOVAL = "pref_camera_noiseremovel_key";

    /**
     * GPU等级
     */
    public static final String KEY_LEVEL_GPU = "key_level_gpu";
    /**
     * 后置预览画面校准
     */
    public static final String KEY_BACK_PREVIEW_ADJUST = "pref_key_back_preview_adjust";
    /**
     * 后置预览画面校准参数
     */
    public static final String KEY_BACK_PREVIEW_ADJUST_DEGREE = "pref_key_back_preview_adjust_degree";
    /**
     * 后置照片画面旋转
     */
    public static final String KEY_BACK_REDRESS = "pref_key_back_redress";
    /**
     * 后置照片旋转角度
     */
    public static final String KEY_BACK_REDRESS_DEGREE = "pref_key_back_redress_degree";
    /**
     * 前置预览画面校准
     */
    public static final String KEY_FRONT_PREVIEW_ADJUST = "pref_key_front_preview_adjust";
    /**
     * 前置预览画面校准参数
     */
    public static final String KEY_FRONT_PREVIEW_ADJUST_DEGREE = "pref_key_front_preview_adjust_degree";
    /**
     * 前置照片画面旋转
     */
    public static final String KEY_FRONT_REDRESS = "pref_key_front_redress";
    /**
     * 前置照片旋转角度
     */
    public static final String KEY_FRONT_REDRESS_DEGREE = "pref_key_front_redress_degree";
    /**
     * 前置照片镜像
     */
    public static final String KEY_FRONT_REDRESS_MIRROR = "pref_key_front_mirror";
    /**
     * 渲染模式下后置预览校准角度
     */
    public static final String KEY_RENDER_BACK_PREVIEW_ADJUST_DEGREE = "pref_key_render_back_preview_adjust_degree";

    /**
     * 渲染模式下前置预览校准角度
     */
    public static final String KEY_RENDER_FRONT_PREVIEW_ADJUST_DEGREE = "pref_key_render_front_preview_adjust_degree";

    /**
     * 补光档次
     */
    public static final String KEY_FILL_IN_LIGHT_INDEX = "pref_key_fill_in_light_index";

    /**
     * 图片描述是否变更
     */
    public static final String IS_CHANGED_PIC_DESCIRIBE = "is_changed_pic_describe";

    /**
     * 更新camera360图片group数据的时间
     */
    public static final String UPDATE_PIC_GROUP_DATA_TIME = "update_pic_group_data_time";

    /**
     * 业务、广告及商店数据的更新记录
     */
    public static final String KEY_LAST_UPDATE_BUSINESS_TIME = "key_last_upate_business_time";
    /**
     * Starts the undocumented keys covered by the business, ad and store update-record comment
     * above. This one names an index into the ad app list rather than a time.
     */
    public static final String KEY_AD_APP_LIST_INDEX = "key_ad_app_list_index";
    /**
     * Pairs with the next key, giving separate location and time keys for the last ad list update.
     */
    public static final String KEY_LAST_UPDATE_AD_LIST_LOC = "key_last_upate_ad_list_loc";
    /**
     * Time half of the ad list location and time pair.
     */
    public static final String KEY_LAST_UPDATE_AD_LIST_TIME = "key_last_upate_ad_list_time";
    /**
     * Time of the last camera store update, kept apart from the list-level time two lines below.
     */
    public static final String KEY_LAST_UPDATE_CAMERA_STORE_TIME = "key_last_update_camera_store_time";
    public static final String KEY_LAST_UPDATE_CAMERA_STORE_LIST_LOC = "key_last_upate_effect_store_list_loc";
    /**
     * List-level update time for the camera store, distinct from the store-wide time above.
     */
    public static final String KEY_LAST_UPDATE_CAMERA_STORE_LIST_TIME = "key_last_upate_camera_store_list_time";
    /**
     * Update time for the effect shop, held apart from the effect store list keys that follow.
     */
    public static final String KEY_LAST_EFFECT_SHOP_UPDATE_TIME = "key_last_effect_shop_update_time";
    public static final String KEY_LAST_UPDATE_EFFECT_STORE_LIST_LOC = "key_last_upate_effect_store_list_loc";
    /**
     * Time half of the effect store list pair.
     */
    public static final String KEY_LAST_UPDATE_EFFECT_STORE_LIST_TIME = "key_last_upate_effect_store_list_time";
    /**
     * The effect and camera uninstall hint toasts use two separate keys, so each one is tracked on
     * its own.
     */
    public static final String KEY_NEED_SHOW_UNINSTALL_HINT_TOAST_EFFECT = "key_need_show_uninstall_hint_toast_effect";
    /**
     * Camera-side counterpart of the effect-side toast flag above.
     */
    public static final String KEY_NEED_SHOW_UNINSTALL_HINT_TOAST_CAMERA = "key_need_show_uninstall_hint_toast_camera";

    /**
     * 屏幕的宽度、高度
     */
    public static final String KEY_SET_SCREEN_WIDTH = "key_set_screen_width";
    /**
     * Second half of the screen size pair, so width and height each get their own key.
     */
    public static final String KEY_SET_SCREEN_HEIGHT = "key_set_screen_height";

    /**
     * 检查新版本更新
     */
    public static final String KEY_CHECK_UPDATE_NEW_VERSION_CODE = "key_check_update_new";
    /**
     * Sits beside KEY_CHECK_UPDATE_NEW_VERSION_CODE under the new-version comment. The two keys
     * are distinct strings, key_check_update_new and key_version_code, so they never share an
     * entry.
     */
    public static final String KEY_VERSION_CODE = "key_version_code";

    /**
     * 上传文件大小
     */
    public static final String KEY_UPLOAD_FILE_SIZE = "pref_key_upload_file_size";

    /**
     * 是否展示添加更多特效的tips
     */
    public static final String KEY_ADD_MORE_EFFECT_TIPS = "key_add_more_effect_tips";

    /**
     * 是否已在触摸拍照模式下拍过照
     */
    public static final String KEY_HAS_CAPTURE_IN_TOUCH_MODE = "key_has_capture_in_touch_mode";


    /**
     * 记录上次选择的证件照像素
     */
    public static final String KEY_ID_PASSPORT = "key_id_passport";

    /**
     * 记录上次定位
     */
    public static final String KEY_CACHED_GEO_LOCATION = "key_cached_geo_location";

    /**
     * 记录是否需要显示“触摸拍照”的tips
     */
    public static final String KEY_CAMERA_NEED_SHOW_TOUCH_SHOT_TIP = "key_camera_need_show_touch_shot_tip";

    /**
     * Undocumented switch for touch shot, separate from the tip flag above it. Whether the tip is
     * shown and whether the feature is on are therefore two different entries.
     */
    public static final String KEY_CAMERA_TOUCH_SHOT_ENABLE = "key_camera_touch_shot_enable";

    /**
     * Starts a set of four saved-effect keys, one per mode, so each mode keeps its own remembered
     * effect.
     */
    public static final String KEY_CAMERA_SAVED_EFFECT_COLOR_SHIFT_MODE = "key_camera_saved_effect_color_shift_mode";
    /**
     * Saved-effect key for the self shoot mode.
     */
    public static final String KEY_CAMERA_SAVED_EFFECT_SELF_SHOOT_MODE = "key_camera_saved_effect_self_shoot_mode";
    /**
     * Saved-effect key for the effect mode.
     */
    public static final String KEY_CAMERA_SAVED_EFFECT_EFFECT_MODE = "key_camera_saved_effect_effect_mode";
    /**
     * Stores the last parent effect apart from the per-mode keys above it.
     */
    public static final String KEY_CAMERA_SAVED_EFFECT_LAST_PARENT_EFFECT = "key_camera_saved_effect_last_parent_effect";

    /**
     * Starts three undocumented home screen keys: theme title, background and button mode.
     */
    public static final String KEY_HOME_THEME_TITLE = "key_home_theme_title";
    /**
     * Home background key, independent of the theme title key.
     */
    public static final String KEY_HOME_BACKGROUND = "key_home_background";
    /**
     * Last of the home screen keys.
     */
    public static final String KEY_HOME_BTN_MODE = "key_home_btn_mode";

    /**
     * 是否需要强制刷新
     */
    public static final String KEY_NEED_FORCE_REFRESH = "key_need_force_refresh";

    /**
     * 语言设置
     */
    public static final String KEY_PREFERRED_LANGUAGE = "key_preferred_language";

    /**
     * 图片编辑页是否需要调用兼容模式
     */
    public static final String KEY_PIC_EDIT_COMPATIBILITY_MODE = "key_pic_edit_compatibility_mode";

    /**
     * 是否有新相机
     */
    public static final String KEY_HAS_NEW_CAMERA = "key_has_new_camera";

    /**
     * 是否显示主页
     */
    public static final String KEY_SHOULD_SHOW_HOME = "key_should_show_home";

    /**
     * 是否已经使用过高级参数
     */
    public static final String KEY_HAS_USE_ADVANCE_PARAMETER = "key_has_use_advance_parameter";

    /**
     * Camera360及系统相机的照片数量
     */
    public static final String KEY_PICTRUE_C36_SUM = "key_picture_c360_sum";
    /**
     * System-camera counterpart of KEY_PICTRUE_C36_SUM. The field names and their literals are
     * spelled differently, so a search by stored text must use key_picture_system_sum.
     */
    public static final String KEY_PICTRUE_SYSTEM_SUM = "key_picture_system_sum";

    /**
     * 是否启用动画
     */
    public static final String KEY_ENABLE_ANIMATION = "key_enable_animation";
    /**
     * Undocumented QR tips toggle placed under the animation comment; it is a separate key from
     * KEY_ENABLE_ANIMATION.
     */
    public static final String KEY_ENABLE_QR_TIPS = "key_enable_qr_tips";

    /**
     * 个人中心、商店的新标记
     */
    public static final String KEY_NEW_FLAG_OF_MY_CENTER = "key_new_flag_of_personal_center";
    /**
     * Shop half of the new-flag pair. It has its own key, so the shop and personal center marks
     * change independently.
     */
    public static final String KEY_NEW_FLAG_OF_SHOP = "key_new_flag_of_shop";


    /**
     * 隐藏相册列表及其首次提示
     */
    public static final String HIDE_ALBUM_LIST = "hide_album_list";
    /**
     * First-time tip flag for the hidden album list. Its literal, first_hide_album_list, has no
     * _tips ending, unlike the field name.
     */
    public static final String FIRST_HIDE_ALBUM_LIST_TIPS = "first_hide_album_list";

    /**
     * 更多相机的新提示点
     */
    public static final String MORE_CAMERA_NEW_POINT = "more_camera_new_point";

    /**
     * 相机模式中的新相机标记
     */
    public static final String CAMERA_MODE_NEW_CAMERA_FLAG = "camera_mode_new_camera_flag";


    /**
     * 首次显示广告的时间
     */
    public static final String FIRST_SHOW_ADS_TIME = "first_show_ads_time";

    /**
     * 首次上传图片信息时间
     */
    public static final String FIRST_UPLOAD_PIC_INFO_TIME = "first_upload_pic_info_time";

    /**
     * 忽略小米3闪光黑屏问题
     */
    public static final String IGNORE_XIAOMI3_FLASH_BLACK = "ignore_xiaomi_flash_black";

    /**
     * 三星S5360的提示
     */
    public static final String KEY_FOR_SAMSUNG_S5360_TIPS = "tips_for_samsung_s5360";
    
    /**
     * 证件照item是否第一次点击
     */
    public static final String KEY_FIRST_ENTER_ID_PHOTO = "key_first_enter_id_photo";

    /**
     * 预览校准的首次提示
     */
    public static final String KEY_PREVIEW_ADJUST_FIRST_TIPS = "pref_key_preview_adjust_tips";

    /**
     * 首次显示照片尺寸提示弹出框
     */
    public static final String KEY_FIRST_SHOW_PICTURE_SIZE_DIALOG = "key_first_show_picture_size_dialog";

    /**
     * 特效弹出类型
     */
    public static final String KEY_EFFECT_POP_TYPE = "pref_key_effect_pop_type";

    /**
     * 记录最小传感器值
     */
    public static final String KEY_MIN_SENSOR_VALUE = "pref_key_min_sensor_value";

    /**
     * 特效用户提示是否开启
     */
    public static final String KEY_EFFECT_UER_PROMPT_ON = "pref_camera_effect_user_prompt_on";

    /**
     * 是否显示KitKat外置存储卡对话框
     */
    public static final String KEY_SHOW_KITKAT_EXTCARD_DIALOG = "key_show_kitkat_extcard_dialog";


    /**
     * 新用户及反馈相关
     */
    public static final String KEY_NEW_USER_FEEDBACK_POST = "pref_key_new_user_feedback_post";
    /**
     * Starts the undocumented new-user and feedback keys: a new-user time, a feedback post time
     * and an unread count.
     */
    public static final String KEY_NEW_USER_TIME = "pref_key_new_user_time";
    /**
     * Time tied to the feedback post flag, kept separate from the new-user time above.
     */
    public static final String KEY_NEW_USER_FEEDBACK_POST_TIME = "pref_key_new_user_feedback_post_time";
    /**
     * Unread feedback count. Its literal uses the key_ prefix rather than the pref_key_ prefix of
     * the three keys above.
     */
    public static final String KEY_UNREAD_FEEDBACK_COUNT = "key_unread_feedback_count";


    /**
     * 偏好特效key的前缀
     */
    public static final String KEY_PREFERRED_EFFECT = "key_preferred_effect_";

    /**
     * 是否显示相机权限对话框
     */
    public static final String KEY_SHOW_CAMERA_PERMISSION_DIALOG = "key_show_camera_permission_dialog";

    /**
     * 服装提示toast是否已显示
     */
    public static final String KEY_CLOTHES_TOAST_SHOWN = "key_clothes_toast_shown";
}
