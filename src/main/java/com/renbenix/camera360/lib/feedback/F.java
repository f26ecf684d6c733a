/*
 * Defines many fixed vocabularies as enums nested in one final class, with no fields, methods or
 * shared state beyond the enum constants themselves. Each nested enum is implicitly static, and
 * its constants are every value that type can hold. Each constant's ordinal comes from its
 * position in the declaration, and name() returns the identifier exactly as written, including
 * case, underscores and digits. No call order is needed, since nothing runs here except enum
 * initialization.
 */
package com.renbenix.camera360.lib.feedback;

/**
 * Being final, the class cannot be subclassed; the nested enums are reached as F.key, F.effect and
 * so on.
 */
public final class F {

    /**
     * Ten of these constants (mode, effect, gallery, cloud, share, setting, scene, push, other,
     * edit) share spellings with enums nested below, but the language does not link them:
     * F.key.mode and the type F.mode are unrelated.
     */
    public static enum key {
        camera, mode, effect, gallery, cloud, share, setting, scene, push, other, store, errorlog, dlp, apps, edit, commerce
    }

    /**
     * The mix of spaced and unspaced commas has no effect; values() returns the constants in this
     * declared order.
     */
    public static enum activity {
        camera_main, camera_preview, mode_selected, gallery_small_activity, cloud_home, share_main, site_main, effect_select, scene_main, share_theme_template, big_picture_view, cloud_album_member_page, effect_edit_page, cloud_landing_page, cloud_big_picture_view, cloud_settings_page, camera_store, effect_store, effect_camera_preview, no_effect_camera_preview, cloud_binding_page, mode_introduction_page, effect_introduction_page, push, idphoto_album_page, personal_center_page, passport_guide_page, user_feedback_page, member_registration_page,member_login_page, forgot_password_page,personal_information_page,idphoto_edit_page,idphoto_bgedit_page,idphoto_beautyedit_page,idphoto_clothedit_page,accountinf_page,messagecen_page,ordercen_page,order_details_page,document_select_page,document_cart_page,order_confired_page,success_pay_page,effect_store_pop,effect_introduction_page_pop
    }

    /**
     * Ordinals follow position, so click is 0, use is 1 and enter is 2; inserting a constant ahead
     * of others shifts every later ordinal.
     */
    public static enum action {
        click, use, enter, shoot, show, enable, close, download,binding,cancellation,land, install,open, exit,uninstall,register,prompt
    }

    /**
     * Constants such as effect and apps also exist in other enums here; F.mode.effect never equals
     * F.key.effect, though their name() strings match.
     */
    public static enum mode {
        effect, self, tilt, color, funny, sound, light_camera, connect_lens, learn_more, scenario, sony_lens, apps, document_camera, vcr, dim_code
    }

    /**
     * Line breaks only group constants by prefix; ordinals keep counting across lines, so
     * enhance_cold is 8 and skin_soft is 9.
     */
    public static enum effect {
        enhance_auto, enhance_night, enhance_room, enhance_warm, enhance_cool, enhance_vivid, enhance_strong, enhance_balance, enhance_cold,
        skin_soft, skin_depth_clean, skin_soft_whitening, skin_depth_whitening, skin_clean_bw, skin_sun_shine, skin_greenish, skin_red_lips, skin_sweet,
        lomo_cyan, lomo_greenish, lomo_film, lomo_fashion, lomo_recall, lomo_cold, lomo_warm, lomo_zest, lomo_leaf,
        light_color_sweet_red, light_color_color_blue, light_color_lighting0, light_color_beauty, light_color_lighting1, light_color_cyan, light_color_low_sat_green, light_color_nature_fresh, light_color_nature_warm,
        hdr_soft, hdr_vivid, hdr_enhance, hdr_shine, hdr_storm,
        retro_decadent, etro_hazy, retro_rustic, retro_recall, retro_blue, retro_turn, retro_yellow, retro_greenish, retro_blueish,
        sketch_line, sketch_bw, sketch_yellow, sketch_color, sketch_painting, sketch_neon, sketch_wideline, sketch_light_color, sketch_soft_color,
        colorful_rainbow, colorful_crystal, colorful_sky, colorful_cloud, colorful_ripple, colorful_vivid, colorful_flow, colorful_red, colorful_gold, colorful_purple,
        dream, back_to_1839, ghost,
        magic_color_red1, magic_color_red2, magic_color_yellow1, magic_color_green, magic_color_blue, magic_color_skyblue, magic_color_yellow2, magic_color_purple, magic_color_summe,
        bw_normal, bw_enhance, bw_strong, bw_storm, bw_art, avata, none,
        fry_film_gold,fry_film_vista,fry_film_xtra,fry_film_ektar,fry_film_velvia,fry_film_profoto,fry_film_superia,
        loft_unripe,loft_lazy,loft_quiet,loft_afternoon,loft_dusk,loft_fleeting,
        magic_sky_nagrand,magic_sky_castle,magic_sky_gardens,magic_sky_diagon,magic_sky_utopia,magic_sky_twilight,magic_sky_doom
    }

    /**
     * The names lomo, hdr, retro and others match prefixes of F.effect constants, but this class
     * holds no mapping between the two enums. none comes first, so its ordinal is 0.
     */
    public static enum macro_effect {
        none, enhance, skin, lomo, light_color, hdr, retro, sketch, colorful, dream, back_to_1839, ghost, magic_color, bw, avata, random, effect_shop, effects,fry_film,loft,magic_sky
    }

    /**
     * valueOf looks names up case-sensitively and throws IllegalArgumentException for an unknown
     * string such as "Sms".
     */
    public static enum cloud {
        qq_account, member_account, e_mail, sms,forgot_password,back_password,binding,no_binding,pull_down_refresh,now_open,already_account,create_account,sina_weibo,kupan,facebook,twitter,land,submit,login_email,enter_email,enter_password,password_incorrect,password_notsta,email_registered,back,import_email
    }

    /**
     * With a single constant, values() here has length 1 and scene_template has ordinal 0.
     */
    public static enum scene {
        scene_template
    }

    /**
     * The blank line before the closing brace does not affect the constant list.
     */
    public static enum share {
        share, qq, we_chat, moments, share_other, share_site, share_now, tencent_weibo, sina_weibo, qzone, renren, evernote, kaixin, huaban, facebook, twitter, flickr, add_site, binding_site, site_disabled, location, a_friend, topic,q_button,share_template

    }

    /**
     * pushid follows push_camera_hit after the line break, so it is the last constant.
     */
    public static enum push {
        push_web_receive, push_web_hit, push_dialog_receive, push_dialog_hit, push_dialog_now, push_dialog_later, push_application_receive, push_application_hit, push_camera_receive,
        push_camera_hit,pushid
    }

    /**
     * Unlike most enums here these identifiers are camelCase, so name() gives "tiltShift";
     * valueOf("tiltshift") throws because matching is case-sensitive.
     */
    public static enum edit {
        effect, rotate, crop, adjust, texture, tiltShift,rotateLeft,rotateRight,rotateY,rotateX,sharpen,exposure,contrast,highlight,shadow,saturation,colorTemp,textureItem1,textureItem6,textureItem9,textureItem10,textureItem12,textureItem14,textureItem17,textureItem18,roundTiltShift,verticalTiltShift,horizontalTiltShift,cropFree,crop11,crop23,crop34,crop916
    }

    /**
     * leaf_5_and_above and leaf_10_and_above are ordinary constants separate from leaf_1 through
     * leaf_9; no range logic is coded.
     */
    public static enum gallery {
        my_photo, other_photo, image_stitching, template_jigsaw, start_jigsaw, leaf_1, leaf_2, leaf_3, leaf_4, leaf_5, leaf_6, leaf_7, leaf_8, leaf_9, batch_delete, leaf_5_and_above, leaf_10_and_above ,edit,sliding_around,substitution_effect,superimposed_effect,select_button
        }

    /**
     * Frame, Frame_169, Frame_43 and Frame_11 start with a capital letter, and their names must be
     * matched that way.
     */
    public static enum other {
        save, delete, success, fail, refresh, back, apps, quit, cancel,cancellation,live_preview,abnormal_exit,start_generate_photos,camera_photos,system_photos,start_delete_photos,change_effect,dlpy,dlpx,Frame,Frame_169,Frame_43,Frame_11,banner1,banner2,banner3
    }

    /**
     * sound, sounds and sound_p are three distinct constants, and live_preview here is a different
     * value from other.live_preview.
     */
    public static enum setting {
        login_account, cloud_albums_settings, personal_information, replacing_avatar, change_nickname, smart_usability, smart_resolution_improvement, live_preview, photo_preserved,
        manually_save, autosave, autosave_preview_back, framing_assist, volume_function, volume_adjustment, zoom, activate_effect, photo_setting, photo_quality, hyperfine,fine,ordinary,
        save_original_photo, date_watermark, photo_location_information, camera_setting, auto_mirror_frontcamera, feedback, send, about, check_update, service_privacy, share_setup,
        flash, foucs, front_camera, back_camera, timmer, touch, sound, stabilization, exposure,fan_group,settings_button,avatar,nickname,log_in,cloud_upload_setting,auto_upload,upload_wifi,upload_3g_wifi,upload_charging,framing_direction_correction,photo_path,photo_size,photo_orientation_correction,sound_p,vibration_feedback,anti_shake_detection,sensitivity_setting,cloud_terms_service,sounds,senior_setting,time3s,time5s,time10s,time15s
    }

    /**
     * Constants are run-together lowercase words, so name() returns strings like "querylogistics".
     */
    public static enum percenter {
        accountinf,ordertrack,messagecen,fangroup,userfeedback,information,unreadmessage,filter,allorders,topayorders,toshiporders,shiporders,refundorders,querylogistics,nowpay,confirmreceipt,customerservice
    }

    /**
     * male0 to male7 take ordinals 21 to 28 and female0 to female7 take 29 to 36, so inserting a
     * constant earlier would shift all sixteen.
     */
    public static enum idphoto {
        delete,nowmaking,background,clothing,beauty,saveproduce,back,restore,smear,erase,apply,determine,cancel,skin_beauty,whitening,facelift,clothingswitch,export,exportcancel,exportpho,ordertracking,male0,male1,male2,male3,male4,male5,male6,male7,female0,female1,female2,female3,female4,female5,female6,female7,menswear,womenswear,common,size,boot_animation,skip,face_detection,success
    }
}
