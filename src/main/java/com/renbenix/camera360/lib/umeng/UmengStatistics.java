/*
 * Forwards app usage events to the Umeng analytics SDK through MobclickAgent.onEvent and, for many
 * of them, also to the app's FLogger under a category from F.key and the name() of a FeventId
 * constant. Events are grouped into nested static classes by screen or feature. Each method turns
 * its input (a view or resource id from R, a small int code, a flag or a string) into a value
 * through a switch or a ternary, then sends it under a fixed event id using the application
 * context from PgCameraApplication. Groups call one another, for example Camera into Store and
 * Setting, Another into Camera, Setting and AppAd, and Edit into Gallery, so one call can produce
 * several events. Camera.mCurrentFram, Store.mFromWhere and Gallery.mIsCamera360 carry state
 * between calls, so what is reported depends on call order, and an unmatched code usually leaves
 * the value empty but still sends it.
 */
package com.renbenix.camera360.lib.umeng;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.feedback.F;
import com.renbenix.camera360.lib.feedback.FLogger;
import com.renbenix.camera360.lib.feedback.FeventId;
import com.renbenix.camera360.login.PageUtils;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.push.utils.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import org.renbenix.cloudshare.support.HelperConsole;

import mineRio.Android.Camera360.R;

/**
 * 友盟统计
 */
public class UmengStatistics {
	public static final String TAG = "Umeng";
	private static final boolean DEBUG = false;

	/**
	 * Every method passes getLog a text copy of its event, the event id joined to the value with
	 * "_" (for example "another_7_" followed by the value). The body is empty, so these calls have
	 * no effect, and changing what it does reaches every caller at once.
	 */
	public static void getLog(String content) {
	}

	// 商业相关统计
	public static class Another {
		/**
		 * Umeng event ids for the commerce group. Each one is sent by a single method below:
		 * ANOTHER_1 by anotherWelcomeError, ANOTHER_2 by anotherStoreBannerError, ANOTHER_3 by
		 * anotherPartnerAppDownLoad, and so on, which makes it easy to trace an id back to its
		 * caller.
		 */
		private static String ANOTHER_1 = "another_1";
		private static String ANOTHER_2 = "another_2";
		private static String ANOTHER_3 = "another_3";
		private static String ANOTHER_4 = "another_4";
		private static String ANOTHER_5 = "another_5";
		private static String ANOTHER_6 = "another_6";
		private static String ANOTHER_7 = "another_7";
		private static String ANOTHER_8 = "another_8";
		private static String ANOTHER_9 = "another_9";

		/**
		 * Passes val through with no null substitution. The four bind-app methods differ only in
		 * their event id: show uses another_6, cancel another_7, download another_8 and download
		 * success another_9.
		 */
		public static void anotherBindAppCancel(String val) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), ANOTHER_7, val);
			getLog(ANOTHER_7 + "_" + val);
		}

		public static void anotherBindAppDownload(String val) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), ANOTHER_8, val);
			getLog(ANOTHER_8 + "_" + val);
		}

		public static void anotherBindAppDownloadSuccess(String val) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), ANOTHER_9, val);
			getLog(ANOTHER_9 + "_" + val);
		}

		public static void anotherBindAppShow(String val) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), ANOTHER_6, val);
			getLog(ANOTHER_6 + "_" + val);
		}

		/**
		 * One click yields two events in two sinks: a commerce FLogger event carrying the key, and
		 * Umeng setting_7_18 carrying the same key through Setting.settingCMessageClick.
		 */
		public static void anotherCMsgClick(String key) {
			FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_18_2.name(), key);
			Setting.settingCMessageClick(key);
		}

		/**
		 * Pairs with anotherCMsgClick. The show is counted in FLogger and then as Umeng
		 * setting_7_17 through Setting.settingCMessagePv, with no value.
		 */
		public static void anotherCMsgShow() {
			FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_18_1.name());
			Setting.settingCMessagePv();
		}

		/**
		 * This show/click pair for the detail button reaches FLogger only, with no Umeng event and
		 * no value.
		 */
		public static void anotherCameraDetailADBtnClick() {
			FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_17_2.name());
		}

		public static void anotherCameraDetailADBtnShow() {
			FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_17_1.name());
		}

		/**
		 * A null url is reported as "default" and the method returns early. An empty string is
		 * passed on as it is, unlike the home ad methods, which also replace strings shorter than
		 * two characters.
		 */
		public static void anotherCameraDetailADImgClick(String url) {
			if (url == null) {
				FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_16_2.name(), "default");
				return;
			}
			FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_16_2.name(), url);
		}

		/**
		 * After the FLogger event, the raw url also goes to AppAd.appAdShow. That method makes its
		 * own null-to-"default" substitution, so a null url is reported as "default" in both
		 * sinks.
		 */
		public static void anotherCameraDetailADImgShow(String url) {
			if (url == null) {
				FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_16_1.name(), "default");
			} else {
				FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_16_1.name(), url);
			}
			AppAd.appAdShow(url);
		}

		/**
		 * val is sent unchanged under another_4.
		 */
		public static void anotherCurrentNetType(String val) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), ANOTHER_4, val);
			getLog(ANOTHER_4 + "_" + val);
		}

		/**
		 * The background name is reported to FLogger first and then to Umeng camera_1_24 through
		 * Camera.cameraHomeBgShow, so the name appears in both sinks.
		 */
		public static void anotherHomeBg(String name) {
			FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_15.name(), name);
			Camera.cameraHomeBgShow(name);
		}

		// CAMERA APP HOME 上第1条广告被点击
		public static void anotherHomeExAdClick(String url) {
            // Null, or any string shorter than two characters, becomes "default". For example ""
            // and "x" both report "default", while "ab" is kept. The normalised value then goes to
            // FLogger and to Umeng camera_1_26.
            url = url == null || url.length() < 2 ? "default" : url;

            FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_13_2.name(), url);
			// CAMERA_1_26 is private to Camera but can be read here because both classes are
			// nested in UmengStatistics. Moving either class out of this file would break the
			// reference.
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), Camera.CAMERA_1_26, url);
            getLog(Camera.CAMERA_1_26 + "_" + url);
		}

		// CAMERA APP HOME 上第1条广告被show
		public static void anotherHomeExAdShow(String url) {
            // No normalisation is done here. The url reaches FLogger and Umeng camera_1_25 exactly
            // as passed, including null or one-character strings.
            FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_13_1.name(), url);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), Camera.CAMERA_1_25, url);
            getLog(Camera.CAMERA_1_25 + "_" + url);
		}

		// CAMERA APP HOME 上第2条广告被点击
		public static void anotherHomeInAdClick(String url) {
            // The second ad's click uses the same two-character rule as the first ad's click:
            // null, or a length under 2, becomes "default".
            url = url == null || url.length() < 2 ? "default" : url;

            FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_14_2.name(), url);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), Camera.CAMERA_1_28, url);
			getLog(Camera.CAMERA_1_28 + "_" + url);
		}

		// CAMERA APP HOME 上第2条广告被show
		public static void anotherHomeInAdShow(String url) {
            // The second ad's show also applies the rule, so its show and click counts use
            // matching values for the same url.
            url = url == null || url.length() < 2 ? "default" : url;

            FLogger.onEvent(F.key.commerce, FeventId.commerce.id_13_14_1.name(), url);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), Camera.CAMERA_1_27, url);
			getLog(Camera.CAMERA_1_27 + "_" + url);
		}

		/**
		 * Step codes 0 to 5 map onto fixed labels, from choice_open through down_lay_show. Any
		 * other code, such as 6 or -1, leaves val empty, and that empty value is still sent as
		 * another_3.
		 */
		public static void anotherPartnerAppDownLoad(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "choice_open";
				break;
			case 1:
				val = "choice_close";
				break;
			case 2:
				val = "start_down";
				break;
			case 3:
				val = "down_success";
				break;
			case 4:
				val = "down_fail";
				break;
			case 5:
				val = "down_lay_show";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), ANOTHER_3, val);
			getLog(ANOTHER_3 + "_" + val);
		}

		public static void anotherStartAdPV(String val) {
			// Only null is replaced with "default". An empty string is sent as it is under
			// another_5.
			val = val == null ? "default" : val;
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), ANOTHER_5, val);
			getLog(ANOTHER_5 + "_" + val);
		}

		/**
		 * Codes 0 to 5 name the failing stage of the store banner; for example key 3 sends
		 * "JSONException_services". Unknown codes send an empty value under another_2.
		 */
		public static void anotherStoreBannerError(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "IOException_request";
				break;
			case 1:
				val = "GeneralSecurityException";
				break;
			case 2:
				val = "IOException_save";
				break;
			case 3:
				val = "JSONException_services";
				break;
			case 4:
				val = "IOException_data_read_fail";
				break;
			case 5:
				val = "JSONException_local";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), ANOTHER_2, val);
			getLog(ANOTHER_2 + "_" + val);
		}

		/**
		 * Codes 0 to 3 name the welcome failure; for example key 3 sends "DownloadFail". Any other
		 * code sends an empty value under another_1.
		 */
		public static void anotherWelcomeError(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "IOException";
				break;
			case 1:
				val = "GeneralSecurityException";
				break;
			case 2:
				val = "JSONException";
				break;
			case 3:
				val = "DownloadFail";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), ANOTHER_1, val);
			getLog(ANOTHER_1 + "_" + val);
		}
	}

	/**
	 * 应用广告统计
	 */
	public static class AppAd {
		/** banner **/
		// banner show
		private static final String APP_AD_3 = "Appad_3";
		// banner click
		private static final String APP_AD_4 = "Appad_4";
		/**
		 * sign and uri are joined with no separator, so sign "a" and uri "b/c" report "ab/c", and
		 * the two parts cannot be told apart afterwards. appAdBannerClick joins the same way, so
		 * show and click values line up.
		 */
		public static void appAdBannerShow(String sign, String uri) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), APP_AD_3, sign + uri);
			getLog(APP_AD_3 + "_" + sign + uri);
		}

		/**
		 * Uses the same concatenation as appAdBannerShow, under Appad_4.
		 */
		public static void appAdBannerClick(String sign, String uri) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), APP_AD_4, sign + uri);
			getLog(APP_AD_4 + "_" + sign + uri);
		}

		// 相机秀-打开广告-相机参数 : 被打开的应用
		private static final String APP_AD_5 = "Appad_5";
        /**
         * Replaces null with "default" before sending. Besides direct callers,
         * Another.anotherCameraDetailADImgShow calls this with the detail image url.
         */
        public static void appAdShow(String uri) {
            uri = uri == null ? "default" : uri;
            MobclickAgent.onEvent(PgCameraApplication.getAppContext(), APP_AD_5, uri);
            getLog(APP_AD_5 + "_" + uri);
        }

		// 相机秀-打开广告-点击 : 点击了什么广告
		private static final String APP_AD_6 = "Appad_6";
		/**
		 * There is no null handling here; uri is sent as given under Appad_6.
		 */
		public static void appAdClick(String uri) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), APP_AD_6, uri);
			getLog(APP_AD_6 + "_" + uri);
		}

        // 相机秀-打开广告-PV : 从哪里进入
        private static final String APP_AD_7 = "Appad_7";
        /**
         * Takes no parameter and reads the shared Store.mFromWhere instead, so the result depends
         * on which of Store.setStoreFromWhere, Store.storePV or the app-shop branch of
         * Camera.cameraHomeBtnClick ran last. 0 gives "home", 1 gives "camera", and anything else,
         * including the starting -1, gives "other".
         */
        public static void appAdPV() {
            String ret;
            switch (Store.mFromWhere) {
                case 0:
                    ret = "home";
                    break;
                case 1:
                    ret = "camera";
                    break;
                default:
                    ret = "other";
                    break;
            }
            MobclickAgent.onEvent(PgCameraApplication.getAppContext(), APP_AD_7, ret);
            getLog(APP_AD_7 + "_" + ret);
        }
	}

	// 相机
	public static class Camera {
		// 开屏引导页展示成功
		private static String CAMERA_1_0 = "camera_1_0";
		private static String CAMERA_1_1 = "camera_1_1";
		// 拍照
		private static String CAMERA_1_2 = "camera_1_2";
		/**
		 * Values for which camera took the picture, used by cameraTakePicture. Other keeps its own
		 * copies with the same text.
		 */
		private static final String CAMERA_BACK = "back";
		private static final String CAMERA_FRONT = "front";

		// 切换镜头
		private static String CAMERA_1_3 = "camera_1_3";
		// 点击模式切换
		private static String CAMERA_1_4 = "camera_1_4";
		// 预览界面
		private static String CAMERA_1_5 = "camera_1_5";
		// 模式使用
		private static String CAMERA_1_6 = "camera_1_6";
		// 模式切换
		private static final String CAMERA_MODE_CHANGE = "change";
		// 长按
		private static final String CAMERA_MODE_LONG_CLICK = "long_click";
		private static final String CAMERA_MODE_COLOR_SHIFT = "mode_color_shift";
		private static final String CAMERA_MODE_EFFECT = "mode_effect";
		private static final String CAMERA_MODE_FUN = "mode_fun";
		private static final String CAMERA_MODE_LIGHT = "mode_light";
		private static final String CAMERA_MODE_SCENE = "mode_scene";
		private static final String CAMERA_MODE_SHIFT = "mode_shift";
		private static final String CAMERA_MODE_SKIN = "mode_skin";
		private static final String CAMERA_MODE_SONY = "mode_sony";
		private static final String CAMERA_MODE_SOUND = "mode_sound";
		private static final String CAMERA_SONY_CONTECT = "sony_contect";
		private static final String CAMERA_SONY_MORE = "sony_more";

		/**
		 * Labels for the post-capture buttons. cameraEffectPreviewLayBtnClick and
		 * cameraPreviewLayBtnClick share them, so both report the same text for the same button.
		 */
		private static final String CAMERA_PREVIEW_LAY_BTN_DELETE = "btn_delete";
		private static final String CAMERA_PREVIEW_LAY_BTN_EDIT = "btn_edit";
		private static final String CAMERA_PREVIEW_LAY_BTN_EFFECT = "btn_effect";
		private static final String CAMERA_PREVIEW_LAY_BTN_SAVE = "btn_save";
		private static final String CAMERA_PREVIEW_LAY_BTN_SHARE = "btn_share";
		// 拍照后preview 中的按钮
		private static String CAMERA_1_7 = "camera_1_7";
		// 拍照后预览界面按钮
		private static String CAMERA_1_8 = "camera_1_8";
		private static String CAMERA_1_9 = "camera_1_9";

		// 打开camera
		private static String CAMERA_1_10 = "camera_1_10";
		// 进入相机商店
		private static String CAMERA_1_11 = "camera_1_11";
		private static String CAMERA_1_12 = "camera_1_12";
		private static String CAMERA_1_13 = "camera_1_13";
		private static String CAMERA_1_14 = "camera_1_14";
		private static String CAMERA_1_15 = "camera_1_15";
		// 模式界面功能使用
		private static String CAMERA_1_16 = "camera_1_16";
		// 模式卸载
		private static String CAMERA_1_17 = "camera_1_17";
		// 边框使用
		private static String CAMERA_1_18 = "camera_1_18";
		private static String CAMERA_1_19 = "camera_1_19";
		// 小六边形按钮被点击
		private static String CAMERA_1_20 = "camera_1_20";
		// 商店界面打开
		private static String CAMERA_1_21 = "camera_1_21";
		// 首页/相机 PV
		private static String CAMERA_1_22 = "camera_1_22";
		// 文字广告展示
		private static String CAMERA_1_23 = "camera_1_23";
		// 首页背景展示
		private static String CAMERA_1_24 = "camera_1_24";
		// 首页第1条广告 show
		private static String CAMERA_1_25 = "camera_1_25";
		// 首页第1条广告 被点击
		private static String CAMERA_1_26 = "camera_1_26";
		// 首页第2条广告 show
		private static String CAMERA_1_27 = "camera_1_27";
		// 首页第2条广告 被点击
		private static String CAMERA_1_28 = "camera_1_28";

		// 美颜增强模式
		private static String CAMERA_1_29 = "camera_1_29";
		// 美颜增强模式 拍照预览界面
		private static String CAMERA_1_30 = "camera_1_30";
		// 美颜增强模式 前/后置摄像头使用
		private static String CAMERA_1_31 = "camera_1_31";
		// 美颜增强模式 使用边框的类型（16:9 4:3 1X1)
		private static String CAMERA_1_32 = "camera_1_32";
		// 美颜增强模式 按键/触屏使用数量
		private static String CAMERA_1_33 = "camera_1_33";
		// 美颜增强模式 定时使用频率
		private static String CAMERA_1_34 = "camera_1_34";
		// 美颜增强模式 使用主题
		private static String CAMERA_1_35 = "camera_1_35";
		// 美颜增强模式 设置页面访问量
		private static String CAMERA_1_36 = "camera_1_36";

		// 简约模式
		private static String CAMERA_1_37 = "camera_1_37";
		// 简约模式 拍照预览界面
		private static String CAMERA_1_38 = "camera_1_38";
		// 简约模式 前/后置摄像头使用
		private static String CAMERA_1_39 = "camera_1_39";
		// 简约模式 按键/触屏使用数量
		private static String CAMERA_1_41 = "camera_1_41";
		// 简约模式 定时使用频率
		private static String CAMERA_1_40 = "camera_1_40";
		// 简约模式 使用主题
		private static String CAMERA_1_42 = "camera_1_42";
		// 美颜增强模式　ＰＶ
		private static String CAMERA_1_43 = "camera_1_43";
		// 简约模式　ＰＶ
		private static String CAMERA_1_44 = "camera_1_44";
		// 相机启动
		private static String CAMERA_1_45 = "camera_1_45";
		// 相机手机获取验证码
		private static String CAMERA_1_46 = "camera_1_46";
        private static String CAMERA_1_47 = "camera_1_47";//首页引导分享
		/**
		 * Holds the last frame name passed to cameraFrameSelected and starts as "None".
		 * cameraModeUsed reads it to resend camera_1_32 for one mode, so a frame chosen earlier is
		 * counted again each time that mode is reported. It is a plain static field shared by
		 * every caller.
		 */
		private static String mCurrentFram = "None";

		/**
		 * The start is reported to FLogger (camera id_1_0) and to Umeng camera_1_45, with no value
		 * in either.
		 */
		public static void cameraAppStart() {
            FLogger.onEvent(F.key.camera, FeventId.camera.id_1_0.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_45);
			getLog(CAMERA_1_45);
		}

		/**
		 * url is forwarded unchanged as the value of camera_1_0.
		 */
		public static void camerastartGuideShowSuccess(String url) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_0, url);
			getLog(CAMERA_1_0 + "_" + url);
		}

		public static void cameraEnterCameraStore() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_11);
			getLog(CAMERA_1_11);
		}

		public static void cameraApp() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_10);
			getLog(CAMERA_1_10);
		}

		/**
		 * Exit and take-picture preview below are FLogger-only events, with no Umeng counterpart.
		 */
		public static void cameraExit() {
            FLogger.onEvent(F.key.camera, FeventId.camera.id_1_6.name());
		}

		public static void cameraTakePicPreview() {
            FLogger.onEvent(F.key.camera, FeventId.camera.id_1_5.name());
		}

		/**
		 * Callers can reach this directly or through Another.anotherHomeBg, which adds a commerce
		 * FLogger event first.
		 */
		public static void cameraHomeBgShow(String name) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_24, name);
			getLog(CAMERA_1_24 + "_" + name);
		}

		// 首页六边形按钮
		public static void cameraHomeBtnClick(int key) {
			// Maps a home-screen view id to a page label and, for all but one button, to an
			// FLogger event name. Both start empty, so an unknown id sends an empty Umeng value
			// and no FLogger event.
			String val = "";
            String eventId = "";
			// The cases are resource ids from R.id, so callers must pass the clicked view's id,
			// not a position or index.
			switch (key) {
			case R.id.home_setting:
				val = Setting.class.getSimpleName();
                eventId = FeventId.camera.id_1_21_7.name();
				// Besides its own event, the settings button also records a settings-page entry as
				// "home" through Setting.settingPv(0).
				Setting.settingPv(0);
				break;
			case R.id.home_app_shop:
				val = "AppStore";
                eventId = FeventId.camera.id_1_21_8.name();
                // The app-shop button only sets the shared Store.mFromWhere to 0 and sends no
                // store PV, so a later AppAd.appAdPV reports "home".
                Store.mFromWhere = 0;
				break;
			case R.id.hexagon_left_right:
				val = Gallery.class.getSimpleName();
                eventId = FeventId.camera.id_1_21_1.name();
				break;
			case R.id.hexagon_left_top:
				val = "SelfCamera";
                eventId = FeventId.camera.id_1_21_3.name();
				break;
			case R.id.hexagon_left_left:
				val = Effect.class.getSimpleName();
                eventId = FeventId.camera.id_1_21_2.name();
				break;
			case R.id.hexagon_left_bottom :
                val = "market";
                eventId = FeventId.camera.id_1_21_9.name();
                break;
			case R.id.hexagon_right_left:
				val = "EffectStore";
                eventId = FeventId.camera.id_1_21_6.name();
				break;
			case R.id.hexagon_right_right:
				val = Cloud.class.getSimpleName();
                eventId = FeventId.camera.id_1_21_4.name();
				break;
			case R.id.hexagon_right_top:
				val = "CameraStore";
                eventId = FeventId.camera.id_1_21_5.name();
				// The camera-store button goes through Store.storePV(0), which sets mFromWhere to
				// 0 and also sends store_9_18 "home".
				Store.storePV(0);
				break;
			case R.id.hexagon_right_right_top :
				// The user button gets a label but no FLogger name, so eventId stays empty and
				// only Umeng is told.
				val = User.class.getSimpleName();
				break;
			}
            // FLogger is skipped when no case set an event name. Umeng camera_1_20 is sent in
            // every case, even when the label is empty.
            if (!eventId.equals(""))
                FLogger.onEvent(F.key.camera, eventId);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_20, val);
			getLog(CAMERA_1_20 + "_" + val);
		}

		// 拍照保存翻转 分类统计
		public static void cameraTakePicture(boolean isFront) {
			// Front picks "front" and setting id_7_5_1, back picks "back" and setting id_7_5_2.
			// The same label then goes to Umeng camera_1_2.
			String val;
			if (isFront) {
				val = CAMERA_FRONT;
                FLogger.onEvent(F.key.setting, FeventId.setting.id_7_5_1.name(), val);
			} else {
				val = CAMERA_BACK;
                FLogger.onEvent(F.key.setting, FeventId.setting.id_7_5_2.name(), val);
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_2, val);
			// After the general event, the per-mode front/back count is sent through cameraIdUse,
			// using the mode currently held by CameraBusinessSettingModel. For modes other than
			// the two that cameraIdUse knows, that call sends nothing.
			getLog(CAMERA_1_2 + "_" + val);

			// 加入模式区分
			cameraIdUse(isFront, CameraBusinessSettingModel.instance().getCameraMode());
		}

		/**
		 * 统计mode当前使用情况
		 *
		 * @param mode
		 */
		// 模式使用统计
		public static void cameraModeUsed(String mode) {
            // Reports run in this order: FLogger mode id_2_3, Umeng store_9_19 through
            // Store.storeModeUse, three mode-gated helpers fed from the current
            // CameraBusinessSettingModel settings, an optional frame resend, and finally
            // camera_1_6. The helpers return early for modes outside their two known ids, so for
            // most modes only the first two events and the last one fire.
            FLogger.onEvent(F.key.mode, FeventId.mode.id_2_3.name(), mode);
			Store.storeModeUse(mode);
			// 获取CameraBusinessSettingModel 实例
			CameraBusinessSettingModel camM = CameraBusinessSettingModel.instance();
			// The helpers take their values from the settings model: isRenderEnable picks render
			// or no_render, getTouchScreenTakePic picks touch or botton, and the timer limit
			// becomes text through String.valueOf, so a limit of 3 reports "3".
			cameraPrevMode(camM.isRenderEnable(), mode);//统计是否开启效果增强
			cameraShotType(camM.getTouchScreenTakePic(), mode);//统计触屏或是按键使用
			cameraTimerUse(String.valueOf(camM.getTimerShotLimit()), mode);//统计延时拍照是否被使用
			if("c205e3582b514d6fb5c21a953e1e901e".equals(mode)){//效果模式
				// This sends CAMERA_1_32 with the last selected frame without selecting it again,
				// so FLogger id_1_13 is not fired here.
				MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_32, mCurrentFram);//统计边框使用情况
				getLog(CAMERA_1_32 + "_" + mCurrentFram);
			}

			// String.valueOf turns a null mode into the text "null", so a missing mode is still
			// counted under that literal. The earlier FLogger and store calls receive the raw
			// null.
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_6, String.valueOf(mode));
			getLog(CAMERA_1_6 + "_" + String.valueOf(mode));
		}

		/**
		 * 相机PV统计,凡是进入首页,美颜,简约统计
		 *
		 * @param isHome
		 */
		public static void cameraShowHome(boolean isHome) {
			// The home values are the defaults. Passing false switches both the Umeng label and
			// the FLogger id, from id_1_19_1 to id_1_19_2.
			String val = "home";
            String eventId = FeventId.camera.id_1_19_1.name();
			if (!isHome){
				val = "camera";
                eventId = FeventId.camera.id_1_19_2.name();
            }
            FLogger.onEvent(F.key.camera, eventId);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_22, val);
			getLog(CAMERA_1_22 + "_" + val);
		}

		/**
		 * 相机，美颜，简约统计
		 *
		 * @param bState
		 */
		public static void cameraPrevMode(boolean bState, String mode) {
			// The initial key is either overwritten or the method returns, so only two mode ids
			// produce an event, each under its own id (camera_1_30 or camera_1_38). Any other or
			// null mode returns before anything is sent, because equals is called on the literal.
			// cameraIdUse, cameraShotType, cameraTimerUse and cameraEffectUseClass use the same
			// gate.
			String key = CAMERA_1_30;
			if ("c205e3582b514d6fb5c21a953e1e901e".equals(mode)) {
				key = CAMERA_1_30;
			} else if ("bc833a31761642e78dc09c16e4366dd8".equals(mode)) {
				key = CAMERA_1_38;
			} else {
				return;
			}
			// true reports "render" and false reports "no_render".
			String val = "render";
			if (!bState){
				val =  "no_render";
            }
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), key, val);
			getLog(key + "_" + val);
		}

		/**
		 * 相机，美颜，简约统计
		 *
		 * @param bState
		 */
		public static void cameraIdUse(boolean bState, String mode) {
			// Uses the same two-mode gate as cameraPrevMode, choosing camera_1_31 or camera_1_39;
			// true means "front". cameraTakePicture calls this with its isFront flag.
			String key = CAMERA_1_31;
			if ("c205e3582b514d6fb5c21a953e1e901e".equals(mode)) {
				key = CAMERA_1_31;
			} else if ("bc833a31761642e78dc09c16e4366dd8".equals(mode)) {
				key = CAMERA_1_39;
			} else {
				return;
			}
			String val = "back";
			if (bState){
				val = "front";
            }
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), key, val);
			getLog(key + "_" + val);
		}

		/**
		 * 拍照界面按钮点击统计，区分美颜和简约模式
		 */
		public static void cameraLayBtnClick(int id, String mode) {
			// The mode gate runs before the id switch. With an unknown mode nothing is sent, not
			// even the FLogger event; with a known mode and an unknown id, an empty value is sent.
			String val = "";
			String key;
			if ("c205e3582b514d6fb5c21a953e1e901e".equals(mode)) {
				key = CAMERA_1_29;
			} else if ("bc833a31761642e78dc09c16e4366dd8".equals(mode)) {
				key = CAMERA_1_37;
			} else {
				return;
			}
			switch (id) {
			// Code 0 reports "light". Java rejects duplicate case labels, so none of the R.id
			// constants in this switch can also equal 0.
			case 0:
				val = "light";
				break;
			case R.id.btn_cloud_home:
				val = "Home";
				break;
			case R.id.btn_switch_camera:
				val = "Switch_Camera";
				break;
			case R.id.btn_flash_mode:
				val = "Flash";
				break;
			case R.id.btn_other_setting:
				val = "Setting";
				// Besides its own event, the settings button records a settings-page entry from
				// the camera through Setting.settingPv(1).
				Setting.settingPv(1);
				break;
			case R.id.thumbnail:
				val = "thumbnail";
				break;
			case R.id.shutter_btn:
				val = "shutter_btn";
				break;
			case R.id.function_btn:
				val = "Effect";
				break;
			case R.id.camera_timer:
				val = "Timer";
				break;
			case R.id.touch_shot:
				val = "touch_shot";
				break;
			}
			// This FLogger effect event fires for every click that passes the mode gate, whatever
			// the id.
			FLogger.onEvent(F.key.effect, FeventId.effect.id_3_9.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), key, val);
			getLog(key + "_" + val);
		}

		/**
		 * 边框使用情况
		 * */
		public static void cameraFrameUse(int mode) {
			// Codes 0, 1, 2 and 4 name the frame. Code 3, and any other value, reports an empty
			// string under camera_1_18.
			String val = "";
			switch (mode) {
			case 0:
				val = "PIC_FRAME_NONE";
				break;
			case 1:
				val = "PIC_FRAME_16X9";
				break;
			case 2:
				val = "PIC_FRAME_4X3";
				break;
			case 4:
				val = "PIC_FRAME_1X1";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_18, val);
			getLog(CAMERA_1_18 + "_" + val);

		}

		/**
		 * The name is stored in mCurrentFram before it is logged, so the next cameraModeUsed call
		 * for the gated mode reports it. Passing null stores null.
		 */
		public static void cameraFrameSelected(String mode) {
			mCurrentFram = mode;
            FLogger.onEvent(F.key.camera, FeventId.camera.id_1_13.name(), mode);
		}
		
		/**
		 * Sends camera_1_32 now and then calls cameraFrameSelected, so the name is both counted
		 * and remembered. Calling cameraFrameSelected alone remembers the name without this Umeng
		 * event.
		 */
		public static void cameraEffectFrameUse(String name){
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_32, name);
			getLog(CAMERA_1_32 + "_" + name);
			cameraFrameSelected(name);
		}
		
		/**
		 * 统计主题使用
		 * */
		public static void cameraEffectUseClass(String val, String mode) {
			// Uses the two-mode gate, choosing camera_1_35 or camera_1_42. val is sent as given.
			String key = CAMERA_1_35;
			if ("c205e3582b514d6fb5c21a953e1e901e".equals(mode)) {
				key = CAMERA_1_35;
			} else if ("bc833a31761642e78dc09c16e4366dd8".equals(mode)) {
				key = CAMERA_1_42;
			} else {
				return;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), key, val);
			getLog(key + "_" + val);

		}

		/**
		 * 统计拍照和切换镜头之后的按钮的使用情况
		 */
		public static void cameraEffectPreviewLayBtnClick(int key) {
			// Maps four preview-button ids to the shared button labels and sends camera_1_7.
			// Unlike cameraPreviewLayBtnClick, it adds no mode tag and no FLogger event.
			String val = "";
			switch (key) {
			case R.id.btn_effect_edit:
				val = CAMERA_PREVIEW_LAY_BTN_EDIT;
				break;
			case R.id.btn_discard:
				val = CAMERA_PREVIEW_LAY_BTN_DELETE;
				break;
			case R.id.btn_save:
				val = CAMERA_PREVIEW_LAY_BTN_SAVE ;
				break;
			case R.id.btn_share:
				val = CAMERA_PREVIEW_LAY_BTN_SHARE;
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_7, val);
			getLog(CAMERA_1_7 + "_" + val);
		}

		/**
		 * 拍照后预览界面按钮统计，区分美颜和简约模式
		 */
		public static void cameraPreviewLayBtnClick(int key) {
			// The edit and save buttons also fire FLogger camera events id_1_10_1 and id_1_10_2;
			// share and discard do not.
			String val = "";
			switch (key) {
			case R.id.btn_share:
				val = CAMERA_PREVIEW_LAY_BTN_SHARE;
				break;
			case R.id.btn_discard:
				val = CAMERA_PREVIEW_LAY_BTN_DELETE;
				break;
			case R.id.btn_effect_edit:
				val = CAMERA_PREVIEW_LAY_BTN_EDIT;
				FLogger.onEvent(F.key.camera, FeventId.camera.id_1_10_1.name());
				break;
			case R.id.btn_save:
				val = CAMERA_PREVIEW_LAY_BTN_SAVE;
				FLogger.onEvent(F.key.camera, FeventId.camera.id_1_10_2.name());
				break;
			}
			String tag;
			// equals is called on the stored mode, so the current camera mode must be non-null
			// here. Unlike the two-mode gates there is no early return: every mode other than the
			// first known one falls to camera_1_44.
			if (CameraBusinessSettingModel.instance().getCameraMode().equals("c205e3582b514d6fb5c21a953e1e901e")) {
				tag = CAMERA_1_43;
			} else {
				tag = CAMERA_1_44;
			}
			// The label is sent twice, under camera_1_8 and under the mode tag, but getLog
			// receives only the tagged copy.
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_8, val);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), tag, val);
			getLog(tag + "_" + val);
		}

		/**
		 * Chooses camera_1_43 or camera_1_44 from the caller's flag rather than from the stored
		 * mode, and sends an empty value in both cases.
		 */
		public static void cameraSaveLayBtnClick(int key, boolean isEffectMode) {
			String tag;
			if (isEffectMode) {
				tag = CAMERA_1_43;
			} else {
				tag = CAMERA_1_44;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), tag, "");
			getLog(tag + "_");
		}

		/**
		 * 统计功能使用
		 * 
		 * @param key
		 */
		public static void cameraModeLayFunction(int key) {
			// 0 reports long_click and 1 reports change. Other codes send an empty value under
			// camera_1_16.
			String val = "";
			switch (key) {
			case 0:
				val = CAMERA_MODE_LONG_CLICK;
				break;
			case 1:
				val = CAMERA_MODE_CHANGE;
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_16, val);
			getLog(CAMERA_1_16 + "_" + val);
		}

		/**
		 * 拍照界面卸载模式统计
		 * 
		 * @param promptContent
		 */
		public static void cameraModeLayUninstall(String promptContent) {
			// String.valueOf turns a null prompt into "null" before it is sent and logged.
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_17, String.valueOf(promptContent));
			getLog(CAMERA_1_17 + "_" + String.valueOf(promptContent));
		}

		/**
		 * 商店界面打开的次数统计
		 * */
		public static void cameraShopShow() {
            // A shop opening is reported to FLogger (mode id_2_11) and to Umeng camera_1_21, with
            // no value.
            FLogger.onEvent(F.key.mode, FeventId.mode.id_2_11.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_21);
			getLog(CAMERA_1_21);
		}
		
		/**
		 * 统计按键使用和触屏使用
		 * */
		public static void cameraShotType(boolean bTouchScreen, String mode) {
			// Uses the two-mode gate, choosing camera_1_33 or camera_1_41. false reports "botton".
			String key = CAMERA_1_33;
			if ("c205e3582b514d6fb5c21a953e1e901e".equals(mode)) {
				key = CAMERA_1_33;
			} else if ("bc833a31761642e78dc09c16e4366dd8".equals(mode)) {
				key = CAMERA_1_41;
			} else {
				return;
			}
			String val = "touch";
			if(!bTouchScreen)
				val = "botton";
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), key, val);
			getLog(key + "_" + val);
		}
		
		/**
		 * 统计延时使用
		 * 
		 * @param second
		 * @param mode
		 */
		public static void cameraTimerUse(String second, String mode) {
			// Uses the two-mode gate, choosing camera_1_34 or camera_1_40. second is sent as
			// given; cameraModeUsed builds it with String.valueOf of the timer limit.
			String key = CAMERA_1_34;
			if ("c205e3582b514d6fb5c21a953e1e901e".equals(mode)) {
				key = CAMERA_1_34;
			} else if ("bc833a31761642e78dc09c16e4366dd8".equals(mode)) {
				key = CAMERA_1_40;
			} else {
				return;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), key, second);
			getLog(key + "_" + second);
		}
		
		/**
		 * 统计设置页面访问量
		 * */
		public static void cameraEffectSetting() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_36);
			getLog(CAMERA_1_36);
		}

		// effect 广告pv
		public static void cameraHomeTxtAdShow(String url) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_23, url);
			getLog(CAMERA_1_23 + "_" + url);
		}

        // HOME页面第三条广告展示
        public static void cameraHomePageThirdAdShow(String url) {
            getLog(CAMERA_1_27 + "_" + url);
        }
		
		/**
		 * 统计相机登录输入手机
		 * */
		public static void cameraPhoneverifyCode() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_46);
			getLog(CAMERA_1_46);
		}

        //大六边形  首页引导分享
        public static void cameraHomeGuideShare(String share) {
            MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CAMERA_1_47, share);
            getLog(CAMERA_1_47 + "_" + share);
        }

        // 加密结果未被使用
        public static void getGPSInfor(String lng, String lat) {
            HelperConsole.encryptDESBase64(lng, "DES_KEY_PLACEHOLDER", "PRODUCT_ID_PLACEHOLDER", true);
            HelperConsole.encryptDESBase64(lat, "DES_KEY_PLACEHOLDER", "PRODUCT_ID_PLACEHOLDER", true);
        }
	}

	// 效果
	public static class Effect {
        /** 进入商店 */
        private static final String EFFECT_2_1 = "effect_2_1";
        /** 二级效果 选中 */
        private static final String EFFECT_2_2 = "effect_2_2";
        /** 使用 No Render */
        private static final String EFFECT_2_3 = "effect_2_3";
        /** 使用 With Render */
        private static final String EFFECT_2_4 = "effect_2_4";
        /** picture_preview 内二级效果 选中 */
        private static final String EFFECT_2_5 = "effect_2_5";
        /** picture_preview 内二级效果 保存 */
        private static final String EFFECT_2_6 = "effect_2_6";
        /** photo_edit 内一级效果 选中 */
        private static final String EFFECT_2_7 = "effect_2_7";
        /** photo_edit 内二级效果 保存 */
        private static final String EFFECT_2_8 = "effect_2_8";
        /** 分类切换 */
        private static final String EFFECT_2_9 = "effect_2_9";
        /** 分类卸载数量 */
        private static final String EFFECT_2_10 = "effect_2_10";
        /** 商店PV */
        private static final String EFFECT_2_11 = "effect_2_11";
        /** 二级特效保存的具体值 */
        private static final String EFFECT_2_12 = "effect_2_12";
        /** 商店打开来源 */
        private static final String EFFECT_2_13 = "effect_2_13";

        /**
         * Labels for the screen a store entry came from, read by effectEnterStore, and for the
         * kind of function used, read by effectLayFunction.
         */
        private static final String EFFECT_LAY_CAMERA_PREVIEW = "camera_preview";
		private static final String EFFECT_LAY_PICTURE_PREVIEW = "picture_preview";
		private static final String EFFECT_LAY_PHOTO_EDIT = "photo_edit";
		private static final String EFFECT_LAY_LONG_CLICK = "long_click";
		private static final String EFFECT_LAY_CHANGE = "change";

		/**
		 * 相机预览界面进入商店统计
		 */
		public static void effectEnterStore(int key) {
			// 0 is the camera preview, 1 the picture preview and 2 photo edit. Other codes send an
			// empty value under effect_2_1.
			String val = "";
			switch (key) {
			case 0:
				val = EFFECT_LAY_CAMERA_PREVIEW;
				break;
			case 1:
				val = EFFECT_LAY_PICTURE_PREVIEW;
				break;
			case 2:
				val = EFFECT_LAY_PHOTO_EDIT;
				break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_1, val);
			getLog(EFFECT_2_1 + "_" + val);
		}

		/**
		 * 相机预览界面二级效果选中次数统计
		 */
		public static void effectSelect(String val) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_2, val);
			getLog(EFFECT_2_2 + "_" + val);
		}

		/**
		 * 相机预览界面二级效果使用次数统计 without render
		 */
		public static void effectUsedNoRender(String val) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_3, val);
			getLog(EFFECT_2_3 + "_" + val);
		}

		/**
		 * 相机预览界面二级效果使用次数统计 with render
		 */
		public static void effectUsedWithRender(String val) {
            // The with-render count also goes to FLogger effect id_3_6, while effectUsedNoRender
            // reaches Umeng only.
            MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_4, val);
            FLogger.onEvent(F.key.effect, FeventId.effect.id_3_6.name(), val);
            getLog(EFFECT_2_4 + "_" + val);
        }

        /**
		 * 相机启动后，效果预览界面 二级选择次数 保存效果统计
		 */
		public static void effectChildSaveWithPicturePreview(String val) {
			// Saves from the picture preview go to FLogger effect id_3_3 as well as to Umeng
			// effect_2_6.
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_6, val);
            FLogger.onEvent(F.key.effect, FeventId.effect.id_3_3.name(), val);
			getLog(EFFECT_2_6 + "_" + val);
		}

		/**
		 * 相机启动后，效果预览界面 二级选择次数
		 */
		public static void effectChildSelectWithPicturePreview(String val) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_5, val);
			getLog(EFFECT_2_5 + "_" + val);
		}

		/**
		 * 相机启动后，效果编辑界面 一级选择次数
		 */
		public static void effectSelectPhotoEdit(String val) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_7, val);
            getLog(EFFECT_2_7 + "_" + val); // photo_edit 内一级效果 选中
		}

		/**
		 * 效果编辑界面 保存效果统计
		 */
		public static void effectSavePhotoEdit(String val) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_8, val);
            // This uses FLogger effect id_3_5, the same id as Edit.editUseChildEffect, so FLogger
            // cannot tell these two sources apart by id alone.
            FLogger.onEvent(F.key.effect, FeventId.effect.id_3_5.name(), val);
            getLog(EFFECT_2_8 + "_" + val); // photo_edit 内二级效果 保存
		}
		
		/**
		 * Sends the FLogger effect id_3_7 event only, with val as its value.
		 */
		public static void effectRenderSelected(String val){
            FLogger.onEvent(F.key.effect, FeventId.effect.id_3_7.name(), val);
        }

		/**
		 * 相机预览界面功能使用类型
		 * 
		 * @param key
		 */
		public static void effectLayFunction(int key) {
			// 0 reports long_click, 1 reports change, and anything else sends an empty value. This
			// mirrors Camera.cameraModeLayFunction, but under effect_2_9.
			String val = "";
			switch (key) {
			case 0:
				val = EFFECT_LAY_LONG_CLICK;
				break;
			case 1:
				val = EFFECT_LAY_CHANGE;
				break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_9, val);
			getLog(EFFECT_2_9 + "_" + val);
		}

		/**
		 * 相机预览界面上功能卸载分类统计
		 * 
		 * @param promptContent
		 */
		public static void effectLayFunctionUninstall(String promptContent) {

			// The prompt is sent unchanged. Unlike Camera.cameraModeLayUninstall, null is not
			// turned into text here.
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_10, promptContent);
			getLog(EFFECT_2_10 + "_" + promptContent);
		}

		/**
		 * 商店界面打开的次数统计
		 * */
		public static void effectShopShow() {
            // A store opening from the effect side is reported to FLogger effect id_3_8 and to
            // Umeng effect_2_11.
            FLogger.onEvent(F.key.effect, FeventId.effect.id_3_8.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_11);
			getLog(EFFECT_2_11);
		}
		
		public static void effectShowShowFrom(int from){
			// 0 reports "edit" and 1 reports "camera". Every other source, including negative
			// codes, reports "other" through the default, so this value is never empty.
			String val = "";
			switch (from) {
			case 0:
				val = "edit";
				break;
			case 1:
				val = "camera";
				break;
			default:
				val = "other";
				break;	
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EFFECT_2_13, val);
			getLog(EFFECT_2_13 + "_" + val);
		}

	}

	// 相册
	public static class Gallery {
		// 打开主页新进入的页面相册-分类统计
		private static final String GALLERY_4_1 = "gallery_4_1";
		/**
		 * Values for the album bar buttons, read by galleryBtnClick.
		 */
		private static final String GALLERY_CAMERA = "gallery_camera";
		private static final String GALLERY_CAMERA360 = "gallery_camera360";
		private static final String GALLERY_CLOUD = "gallery_cloud";
		private static final String GALLERY_OTHER = "gallery_other";
		private static final String GALLERY_SELECT = "gallery_select";

		// 相册- 大图页面展示
		private static final String GALLERY_4_2 = "gallery_4_2";
		private static final String GALLERY_4_3 = "gallery_4_3";
		// 相册- 编辑界面按钮
		private static final String GALLERY_4_4 = "gallery_4_4";
		/**
		 * Labels for the picture-view and edit buttons. Some are shared across the view, batch and
		 * edit screens, so one label can appear under several events.
		 */
		private static final String GALLERY_LAY_BTN_BACK = "gallery_lay_btn_back";
		private static final String GALLERY_LAY_BTN_SHARE = "gallery_lay_btn_share";
		private static final String GALLERY_LAY_BTN_EFFECT = "gallery_lay_btn_effect";
		private static final String GALLERY_LAY_BTN_EDIT = "gallery_lay_btn_edit";
		private static final String GALLERY_LAY_BTN_DELETE = "gallery_lay_btn_delete";
		private static final String GALLERY_LAY_BTN_TO_CAMERA = "gallery_lay_btn_to_camera";
		private static final String GALLERY_LAY_BTN_REPLACE = "gallery_lay_btn_replace";
		private static final String GALLERY_LAY_BTN_SAVE = "gallery_lay_btn_save";
		private static final String GALLERY_LAY_BTN_SPLICE = "gallery_lay_btn_splice";
		private static final String GALLERY_LAY_BTN_SUPERPOSITION = "gallery_lay_btn_superposition";
		private static final String GALLERY_LAY_BTN_TEMPLATE = "gallery_lay_btn_template";

		// 相册- 批量处理-分类统计
		private static final String GALLERY_4_5 = "gallery_4_5";
		private static final String GALLERY_LAY_BTN_CANCEL = "gallery_lay_btn_cancel";
		// 相册 --------拼接保存图片数量
		private static final String GALLERY_4_6 = "gallery_4_6";
		// 相册 --------在拍立得保存
		private static final String GALLERY_4_7 = "gallery_4_7";

		// 相册 -----------------批量处理删除图片数量/次-分类统计
		private static final String GALLERY_4_8 = "gallery_4_8";
		// 相册---------------进入相册获取手机内部图片数量-分类统计
		private static final String GALLERY_4_9 = "gallery_4_9";
		// 相册---------------进入相册时候进入划分时间点的图片数量的使用情况-分类统计
		private static final String GALLERY_4_10 = "gallery_4_10";
		// 相册---------------点击划分时间点的图片数量的使用情况-分类统计
		private static final String GALLERY_4_11 = "gallery_4_11";

		// 相册---------------进入附近
		private static final String GALLERY_4_12 = "gallery_4_12";
		// 相册---------------附近发送成功
		private static final String GALLERY_4_13 = "gallery_4_13";
		// 相册---------------附近接收成功
		private static final String GALLERY_4_14 = "gallery_4_14";
		// 相册---------------附近发送图片数量
		private static final String GALLERY_4_15 = "gallery_4_15";
		// 相册---------------图片详情展示
		private static final String GALLERY_4_16 = "gallery_4_16";
		// 相册---------------详细编辑页面进入
		private static final String GALLERY_4_17 = "gallery_4_17";
		// 相册---------------进入拼图
		private static final String GALLERY_4_18 = "gallery_4_18";
		// 相册 -----------------我的相册里面点击大图中的按钮-分类统计
		private static final String GALLERY_4_19 = "gallery_4_19";
		// 相册 -----------------系统相册里面点击大图中的按钮-分类统计
		private static final String GALLERY_4_20 = "gallery_4_20";
		// 编辑从哪里进入的（相册，相机）
		private static final String GALLERY_4_21 = "gallery_4_21";
		// 发现页面各功能点击
		private static final String GALLERY_4_22 = "gallery_4_22";
		// 统计拍立得使用
		private static final String GALLERY_4_23 = "gallery_4_23";

		/**
		 * Selects the Umeng event used by galleryMyBigPicShowBtnClick: true, the starting value,
		 * gives gallery_4_19 and false gives gallery_4_20. Only isCamera360 writes it, so callers
		 * must update it when the album changes and before clicks are reported.
		 */
		private static boolean mIsCamera360 = true;

		public static void isCamera360(boolean is) {
			mIsCamera360 = is;
		}

		/**
		 * Sends the FLogger gallery id_4_1 event only.
		 */
		public static void galleryFindLayCloud() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_1.name());
		}

		public static void galleryBtnFind() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_29.name());
		}

		/**
		 * The four tool ids map to cloud, nbtf_send, nbtf_receive and puzzle. Other ids send an
		 * empty value under gallery_4_22.
		 */
		public static void galleryFindLayBtnClick(int key) {
			String val = "";
			switch (key) {
			case R.id.album_ly_tools_cloud:
				val = "cloud";
				break;
			case R.id.album_ly_tools_nbtf_send:
				val = "nbtf_send";
				break;
			case R.id.album_ly_tools_nbtf_receive:
				val = "nbtf_receive";
				break;
			case R.id.album_ly_tools_puzzle:
				val = "puzzle";
				break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_22, val);
			getLog(GALLERY_4_22 + "_" + val);
		}

		/**
		 * Sends no Umeng event. The count is stored as text in PGCameraPreferences under
		 * key_picture_c360_sum and committed, so later readers see the exact number.
		 */
		public static void galleryMyGallerySum(int picNum) {
            PGCameraPreferences pref = PGCameraPreferences.get();
            pref.putString("key_picture_c360_sum", String.valueOf(picNum));
            pref.commit();
			getLog(GALLERY_4_9 + "_my" + picNum);
		}

		/**
		 * The count is bucketed for Umeng: values below 10 are sent as digits and 10 or more as
		 * ">9". For example 7 sends "7", 27 sends ">9", and a negative count such as -1 sends
		 * "-1". The preference key_picture_system_sum still gets the exact count, "27" in that
		 * example.
		 */
		public static void galleryOtherGallerySum(int picNum) {
			String val;
			if (picNum < 10)
				val = String.valueOf(picNum);
			else
				val = ">9";

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_9, val);

            PGCameraPreferences pref = PGCameraPreferences.get();
            pref.putString("key_picture_system_sum", String.valueOf(picNum));
            pref.commit();
			getLog(GALLERY_4_9 + "_" + val);
		}

		/**
		 * Album bar ids map to the camera360, other, cloud or back-to-camera labels. The back id
		 * reports to-camera here, whereas galleryBigPictureShowLayBtnClick reports the same id as
		 * back.
		 */
		public static void galleryBtnClick(int key) {
			String val = "";
			switch (key) {
			case R.id.rooter_bar_action_c360_album:
				val = GALLERY_CAMERA360;
				break;
			case R.id.rooter_bar_action_other_album:
				val = GALLERY_OTHER;
				break;
			case R.id.rooter_bar_action_cloud_album:
				val = GALLERY_CLOUD;
				break;
			case R.id.header_bar_back:
				val = GALLERY_LAY_BTN_TO_CAMERA;
				break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_1, val);
			getLog(GALLERY_4_1 + "_" + val);

		}

		/**
		 * Opening the large picture view is reported to Umeng gallery_4_2 and to FLogger gallery
		 * id_4_30.
		 */
		public static void galleryBigPictureShow() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_2);
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_30.name());
			getLog(GALLERY_4_2);

		}

		/**
		 * Resolves a label and hands it to galleryMyBigPicShowBtnClick, which picks the event from
		 * mIsCamera360. The effect button also fires FLogger gallery id_4_8_8 and, like code 0,
		 * reports the edit label. Code 1 reports pic_info, and unknown ids report an empty label.
		 */
		public static void galleryBigPictureShowLayBtnClick(int key) {
			String val = "";
			switch (key) {
			case R.id.header_bar_photo_to_camera:
				val = GALLERY_LAY_BTN_TO_CAMERA ;
				break;
			case R.id.header_bar_back:
				val = GALLERY_LAY_BTN_BACK;
				break;
			case R.id.rooter_bar_single_delete:
				val = GALLERY_LAY_BTN_DELETE;
				break;
			case R.id.rooter_bar_action_photo_com_effect:
				val = GALLERY_LAY_BTN_SUPERPOSITION;
				break;
			case R.id.rooter_bar_action_photo_effect:
                FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_8_8.name());
				val = GALLERY_LAY_BTN_EDIT;
				break;
			case R.id.rooter_bar_action_photo_share:
				val = GALLERY_LAY_BTN_SHARE;
				break;
			case 0:
				val = GALLERY_LAY_BTN_EDIT;
				break;
			case 1:
				val = "pic_info";
				break;
			}
			galleryMyBigPicShowBtnClick(val);
		}

		/**
		 * Only the batch-delete id has a label. Any other id sends an empty value under
		 * gallery_4_5.
		 */
		public static void galleryBatchLayBtnClick(int key) {
			String val = "";
			switch (key) {
			case R.id.header_bar_batch_delete:
				val = GALLERY_LAY_BTN_DELETE;
				break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_5, val);
			getLog(GALLERY_4_5 + "_" + val);
		}

		/**
		 * The share, discard and save ids map to the share, cancel and save labels for
		 * gallery_4_4. Other ids send an empty value.
		 */
		public static void galleryPhotoEditLayBtnClick(int key) {
			String val = "";
			switch (key) {
			case R.id.btn_share:
				val = GALLERY_LAY_BTN_SHARE;
				break;
			case R.id.btn_discard:
				val = GALLERY_LAY_BTN_CANCEL;
				break;
			case R.id.btn_save:
				val = GALLERY_LAY_BTN_SAVE;
				break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_4, val);
			getLog(GALLERY_4_4 + "_" + val);
		}

		public static void gallerySpliceSavePicSum(int picSum) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_6, String.valueOf(picSum));
			getLog(GALLERY_4_6 + "_" + String.valueOf(picSum));
		}

		/**
		 * Template saves send the count as decimal text to both Umeng gallery_4_7 and FLogger
		 * gallery id_4_18.
		 */
		public static void galleryTemplateSavePicSum(int picSum) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_7, String.valueOf(picSum));
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_18.name(), String.valueOf(picSum));
			getLog(GALLERY_4_7 + "_" + String.valueOf(picSum));
		}

		/**
		 * Uses the same bucketing as galleryOtherGallerySum: 3 sends "3" and 12 sends ">9".
		 */
		public static void galleryBathDeletePicSum(int picSum) {
			String val;
			if (picSum < 10)
				val = String.valueOf(picSum);
			else
				val = ">9";

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_8, val);
			getLog(GALLERY_4_8 + "_" + val);
		}

		/**
		 * The cases are string resource ids from R.string, not view ids, and each is reported as
		 * its resource name text. galleryClickTips uses the same mapping under gallery_4_11, so
		 * shows and clicks can be compared.
		 */
		public static void galleryShowTips(int id) {
			String val = "";
			switch (id) {
			case R.string.album_tip_info_1:
				val = "album_tip_info_1";
				break;
			case R.string.album_tip_info_2:
				val = "album_tip_info_2";
				break;
			case R.string.album_tip_info_3:
				val = "album_tip_info_3";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_10, val);
			getLog(GALLERY_4_10 + "_" + val);
		}

		public static void galleryClickTips(int id) {
			String val = "";
			switch (id) {
			case R.string.album_tip_info_1:
				val = "album_tip_info_1";
				break;
			case R.string.album_tip_info_2:
				val = "album_tip_info_2";
				break;
			case R.string.album_tip_info_3:
				val = "album_tip_info_3";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_11, val);
			getLog(GALLERY_4_11 + "_" + val);
		}

		/**
		 * Entering the puzzle is reported to FLogger gallery id_4_12 and to Umeng gallery_4_18.
		 */
		public static void galleryEnterPuzzle() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_12.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_18);
			getLog(GALLERY_4_18);
		}

		public static void galleryNearByEnter(String from) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_12, from);
			getLog(GALLERY_4_12 + "_" + from);
		}

		public static void galleryNearBySendSum(int picSum) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_15, String.valueOf(picSum));
			getLog(GALLERY_4_15 + "_" + String.valueOf(picSum));
		}

		public static void galleryNearBySendSuccess() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_13);
			getLog(GALLERY_4_13);
		}

		public static void galleryNearByReceiverSuccess() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_14);
			getLog(GALLERY_4_14);
		}

		public static void galleryPicDetailsShow() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_16);
			getLog(GALLERY_4_16);
		}

		public static void galleryPicDetailsEdit() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_17);
			getLog(GALLERY_4_17);
		}

		/**
		 * 打开大图后点击按钮统计，区分我的相册和系统相册
		 */
		public static void galleryMyBigPicShowBtnClick(String key) {
			// Defaults to gallery_4_20 and switches to gallery_4_19 only while mIsCamera360 is
			// true. The key is sent unchanged.
			String tag = GALLERY_4_20;
			if (mIsCamera360) {
				tag = GALLERY_4_19;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), tag, key);
			getLog(tag + "_" + key);
		}

		/**
		 * Shared sink for the three puzzle entry points below, which each pass splice, free or
		 * template after their own FLogger event.
		 */
		public static void galleryPuzzleUse(String puzzleType) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_23, puzzleType);
			getLog(GALLERY_4_23 + "_" + puzzleType);
		}

		/**
		 * picNum reaches FLogger only (gallery id_4_15). Umeng receives the fixed label splice.
		 */
		public static void gallerySpliceSave(int picNum) {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_15.name(), String.valueOf(picNum));
            galleryPuzzleUse("splice");
		}

		public static void galleryPuzzleFreeUse() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_16.name());
			galleryPuzzleUse("free");
		}

		/**
		 * This no-argument overload sends FLogger gallery id_4_17 and then the template label
		 * through the one-argument form.
		 */
		public static void galleryPuzzleUse() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_17.name());
			galleryPuzzleUse("template");
		}

		/** 在相册中点击图片进入编辑界面之后统计 */
		public static void galleryEditUse(String from) {
			// Edit calls this with the fixed source labels gallery_c360, gallery_other or camera.
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), GALLERY_4_21, from);
			getLog(GALLERY_4_21 + "_" + from);
		}
	}

	/**
	 * Edit-screen reports. Most go only to FLogger gallery or effect ids; three of them also pass
	 * a fixed source label to Gallery.galleryEditUse for Umeng gallery_4_21. editUseFromOther has
	 * no such label, so it reaches FLogger alone.
	 */
	public static class Edit {

		/** 美图编辑 ，从相册进入，使用编辑 */
		public static void editUseFromGallery() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_26_2.name());
			Gallery.galleryEditUse("gallery_c360");
		}

		/** 美图编辑 ，从其他相册进入，使用编辑 */
		public static void editUseFromOtherGallery() { 
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_26_3.name());
			Gallery.galleryEditUse("gallery_other");
		}

		/** 美图编辑 ，从相机进入，使用编辑 */
		public static void editUseFromCamera() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_26_1.name());
			Gallery.galleryEditUse("camera");
		}

		/** 美图编辑 ，从其他进入，使用编辑  */
		public static void editUseFromOther() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_26_4.name());
		}

		/** 美图编辑， 使用人物 */
		public static void editUsePeople() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_27_1.name());
		}

		/** 美图编辑， 使用其他 */
		public static void editUseOther() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_27_2.name());
		}

		/** 美图编辑， 退回原图 */
		public static void editUseBackOrg() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_28.name());
		}

		/** 美图编辑，取消编辑（从相册进入） */
		public static void editCancelFromGallery() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_31_2.name());
		}

		/** 美图编辑，取消编辑（从相机进入） */
		public static void editCancelFromCamera() {
            FLogger.onEvent(F.key.gallery, FeventId.gallery.id_4_31_1.name());
		}

		/** 美图编辑， 使用儿童效果 */
		public static void editUseChildEffect(String key) {
            // Uses effect id_3_5, the same FLogger id as Effect.effectSavePhotoEdit, with key as
            // the value. No Umeng event is sent.
            FLogger.onEvent(F.key.effect, FeventId.effect.id_3_5.name(), key);
		}
	}

	/**
	 * Share-screen reports. Three site methods share one index-to-site table (0 qq, 1 weichat, 2
	 * friend, 3 instagram, 4 and 5 the two beetalk labels, 7 site, 8 other) and differ only in
	 * their Umeng event. A change to the table must be made in all three.
	 */
	public static class Share {
		/**
		 * Site labels used as values by the index tables below. Index 6 has no label in any of
		 * them.
		 */
		private static final String SHARE_ITEM_WEICHAT = "weichat";
		private static final String SHARE_ITEM_FRIEND = "friend";
		private static final String SHARE_ITEM_LOCAL_INSTAGRAM = "instagram";
		private static final String SHARE_ITEM_BEETALK_CHAT = "beetalk_chat";
        private static final String SHARE_ITEM_BEETALK_BUZZ = "beetalk_buzz";
		private static final String SHARE_ITEM_QQ = "qq";
        private static final String SHARE_ITEM_SITE = "site";
        private static final String SHARE_ITEM_OTHER = "other";
		
		// 分享界面
		private static final String SHARE_6_1 = "share_6_1";
		// 即时分享成功
		private static final String SHARE_6_2 = "share_6_2";
		// 即时分享失败
		private static final String SHARE_6_3 = "share_6_3";
		
		// 相册-分享界面-按钮点击
		private static final String SHARE_6_4 = "share_6_4";
		/**
		 * Button labels for shareLayBtnClick. The at button reports the single character "@".
		 */
		private static final String SHARE_LAY_BTN_SHARE = "share_lay_btn_share";
		private static final String SHARE_LAY_BTN_CANCEL = "share_lay_btn_cancel";
		private static final String SHARE_LAY_BTN_LOCATION = "share_lay_btn_location";
		private static final String SHARE_LAY_BTN_AT = "@";

		// 相册-分享界面-站点绑定成功/失败/不使用
		private static final String SHARE_6_5 = "share_6_5";
		private static final String SHARE_6_6 = "share_6_6";
		private static final String SHARE_6_7 = "share_6_7";
		
		// 主题推荐
		private static final String SHARE_6_8 = "share_6_8";
		private static final String SHARE_LAY_BTN_TOPIC = "share_lay_btn_topic";
		private static final String SHARE_LAY_BTN_BACK = "share_lay_btn_back";
		private static final String SHARE_LAY_BTN_TEMPLATE = "share_lay_btn_template";
		private static final String SHARE_LAY_BTN_FRIEND = "share_lay_btn_friend";
		private static final String SHARE_LAY_BTN_ADD_SITE = "share_lay_btn_add_site";
        
        // 主题模板选中
        private static final String SHARE_6_9 = "share_6_9";
        // 主题模板使用
        private static final String SHARE_6_10 = "share_6_10";
        //拍照后，保存后进入分享界面,点击各个分享站点
        private static final String SHARE_6_11 = "share_6_11";
        //精选图片操作中的分享
        private static final String SHARE_6_12 = "share_6_12";

        //精选图片编辑界面点击分享后的各个站点
        private static final String SHARE_6_13 = "share_6_13";
        private static final String SHARE_6_14 = "share_6_14";
        private static final String SHARE_6_15 = "share_6_15";
        private static final String SHARE_6_16 = "share_6_16";
        private static final String SHARE_6_17 = "share_6_17";
        private static final String SHARE_6_18 = "share_6_18";
        private static final String SHARE_6_19 = "share_6_19";
        private static final String SHARE_6_20 = "share_6_20";
        private static final String SHARE_6_21 = "share_6_21";
        private static final String SHARE_6_22 = "share_6_22";
        private static final String SHARE_6_23 = "share_6_23";
        private static final String SHARE_6_24 = "share_6_24";
        private static final String SHARE_6_25 = "share_6_25";

        /**
         * Success and failure both go to Umeng and to FLogger (share id_6_9 and id_6_10) with the
         * same key.
         */
        public static void shareNowSuccess(String key) {
            MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_2, key);
            FLogger.onEvent(F.key.share, FeventId.share.id_6_9.name(), key);
            getLog(SHARE_6_2 + "_" + key);// 相册-分享界面-即时分享成功
        }

        public static void shareNowFail(String key) {
            MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_3, key);
            FLogger.onEvent(F.key.share, FeventId.share.id_6_10.name(), key);
            getLog(SHARE_6_3 + "_" + key);// 相册-分享界面-即时分享失败
        }

        public static void shareLay() {
            MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_1);
            getLog(SHARE_6_1); // 相册-分享界面-分享界面
        }
		
		public static void shareSiteBindSuccess(String site) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_5, site);
			getLog(SHARE_6_5 + "_" + site);// 相册-分享界面-分享界面-站点绑定成功
		}
		
		/**
		 * The four ids map to share, cancel, location and "@". Other ids send an empty value under
		 * share_6_4.
		 */
		public static void shareLayBtnClick(int key) {
			String val = "";
			switch (key) {
			case R.id.btn_share:
				val = SHARE_LAY_BTN_SHARE ;
				break;
			case R.id.btn_cancel:
				val = SHARE_LAY_BTN_CANCEL ;
				break;
			case R.id.lay_location:
				val = SHARE_LAY_BTN_LOCATION ;
				break;
			case R.id.lay_at:
				val = SHARE_LAY_BTN_AT ;
				break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_4, val);
			getLog(SHARE_6_4 + "_" + val);
		}

		public static void shareSiteBindFail(String site) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_6, site);
			getLog(SHARE_6_6 + "_" + site);// 相册-分享界面-分享界面-站点绑定失败
		}
		
		public static void shareSiteUnUse(String site) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_7, site);
			getLog(SHARE_6_7 + "_" + site);
		}
		
		// 主题模板被选中
		public static void shareThemeTemplateSelected(String temName) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_9, temName);
			getLog(SHARE_6_9 + "_" + temName);
		}

		// 主题模板被使用
		public static void shareThemeTemplateUsed(String temName) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_10, temName);
			getLog(SHARE_6_10 + "_" + temName);
		}
        // 参数为站点下标
        public static void shareSiteSelectAfterPhotoEdit(int splicePicSum) {
            // Index 6, or anything outside 0 to 8, leaves siteName empty, and the empty value is
            // still sent under share_6_13. For example, index 3 sends "instagram".
            String siteName = "";
            switch (splicePicSum) {
                case 1:
                    siteName = SHARE_ITEM_WEICHAT;
                    break;// 微信分享
                case 2:
                    siteName = SHARE_ITEM_FRIEND;
                    break;// 朋友圈分享
                case 3:
                    siteName = SHARE_ITEM_LOCAL_INSTAGRAM;
                    break;// instagram分享
                case 0:
                    siteName = SHARE_ITEM_QQ;
                    break;// QQ分享
                case 4:
                    siteName = SHARE_ITEM_BEETALK_CHAT;
                    break;
                case 5:
                    siteName = SHARE_ITEM_BEETALK_BUZZ;
                    break;
                case 7:
                    siteName = SHARE_ITEM_SITE;
                    break;
                case 8:
                    siteName = SHARE_ITEM_OTHER;
                    break;
            }
            MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_13, siteName);
            getLog(SHARE_6_13 + "_" + siteName);// 相册-分享界面-各个站点的分享次数
        }

		// 参数为站点下标
		public static void shareSiteSelectAfterTakePicture(int splicePicSum) {
			// Uses the same table as shareSiteSelectAfterPhotoEdit, reported under share_6_11.
			String siteName= "" ;
			switch (splicePicSum) {
			case 1:
				siteName = SHARE_ITEM_WEICHAT;
				break;// 微信分享
			case 2:
				siteName = SHARE_ITEM_FRIEND;
				break;// 朋友圈分享      
			case 3:
				siteName =SHARE_ITEM_LOCAL_INSTAGRAM;
				break;// instagram分享
			case 0:
					siteName = SHARE_ITEM_QQ;
				break;// qq分享
			case 4:
                    siteName = SHARE_ITEM_BEETALK_CHAT;
                    break;
            case 5:
                    siteName = SHARE_ITEM_BEETALK_BUZZ;
                    break;
            case 7:
                siteName = SHARE_ITEM_SITE;
                break;
            case 8:
                siteName = SHARE_ITEM_OTHER;
                break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_11, siteName);
			getLog(SHARE_6_11+"_"+siteName);// 相册-分享界面-各个站点的分享次数
		}

		/**
		 * 相册 ***************精选图片操作后点击分享后的列表次数统计
		 * 
		 * @param key
		 */
		public static void shareSiteSelectAfterGalleryBigPic(int key) {
			// Uses the same table again, but this one also reports to FLogger share id_6_2_1
			// before Umeng share_6_12.
			String val = "";
			switch (key) {
			case 1:
				val = SHARE_ITEM_WEICHAT;
				break;// 微信分享
			case 2:
				val = SHARE_ITEM_FRIEND;
				break;// 朋友圈分享
			case 3:
				val = SHARE_ITEM_LOCAL_INSTAGRAM;
				break;// instagram分享
			case 0:
				val = SHARE_ITEM_QQ;
				break;// qq分享
			case 4:
				val = SHARE_ITEM_BEETALK_CHAT;
				break;
            case 5:
                val = SHARE_ITEM_BEETALK_BUZZ;
                break;
            case 7:
                val = SHARE_ITEM_SITE;
                break;
            case 8:
                val = SHARE_ITEM_OTHER;
                break;
			}

			FLogger.onEvent(F.key.share, FeventId.share.id_6_2_1.name(), val);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SHARE_6_12, val);
			getLog(SHARE_6_12 + "_" + val);// 相册-分享界面-各个站点的分享次数
		}
	}

	/**
	 * Scene-screen reports. Some also go to FLogger scene ids, and null handling differs from
	 * method to method.
	 */
	public static class Scene {

		// 临时场景选择界面PV
		private static final String SCENE_3_1 = "scene_3_1";
		// 场景下载,成功
		private static final String SCENE_3_2 = "scene_3_2";
		// 场景下载失败
		private static final String SCENE_3_3 = "scene_3_3";
		// 场景切换，临时预览场景被点击,点了谁统计
		private static final String SCENE_3_4 = "scene_3_4";
		// 场景界面类型使用，统计使用的是哪个类型场景
		private static final String SCENE_3_5 = "scene_3_5";

		public static void sceneTempSelectedLayPV() {
            FLogger.onEvent(F.key.scene, FeventId.scene.id_8_1.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SCENE_3_1);
			getLog(SCENE_3_1);
		}

		public static void sceneDownloadSuccess(String key) {
			// String.valueOf gives Umeng "null" for a null key, while FLogger and getLog receive
			// the raw key.
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SCENE_3_2, String.valueOf(key));
            FLogger.onEvent(F.key.scene, FeventId.scene.id_8_3.name(), key);
			getLog(SCENE_3_2 + "_" + key);
		}

		public static void sceneDownloadFail(String key) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SCENE_3_3, String.valueOf(key));
			getLog(SCENE_3_3 + "_" + key);
		}

		public static void sceneSelected(String key) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SCENE_3_4, key);
			getLog(SCENE_3_4 + "_" + key);
		}

		public static void sceneUsed(String key) {
            // sceneUsed is the one scene method that first replaces null with "default", so both
            // sinks get the same text.
            key = key == null ? "default" : key;
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SCENE_3_5, String.valueOf(key));
            FLogger.onEvent(F.key.scene, FeventId.scene.id_8_6.name(), key);
			getLog(SCENE_3_5 + "_" + key);
		}
	}

	/**
	 * Store reports, plus the store entry state. mFromWhere, mFromStoreWhere and mGUid are public
	 * static fields that any code can write. AppAd.appAdPV reads mFromWhere later to report where
	 * the store was entered from.
	 */
	public static class Store {
		// 语言切换
		private static final String STORE_9_11 = "store_9_11";

		// 模式详情页安装
		private static final String STORE_9_2 = "store_9_2";
		// 模式更多列表安装
		private static final String STORE_9_3 = "store_9_3";
		// 模式更多列表卸载
		private static final String STORE_9_4 = "store_9_4";
		// 进入模式详情页面
		private static final String STORE_9_5 = "store_9_5";
		// 模式更多列表打开
		private static final String STORE_9_6 = "store_9_6";

		// 模式更多列表展示
		private static final String STORE_9_1 = "store_9_1";
		// 效果更多列表卸载
		private static final String STORE_9_10 = "store_9_10";
		// 效果更多列表安装
		private static final String STORE_9_9 = "store_9_9";
		// 效果安装
		private static final String STORE_9_8 = "store_9_8";
		// 效果商店展示
		private static final String STORE_9_7 = "store_9_7";
		// 模式使用
		private static final String STORE_9_19 = "store_9_19";

		// 效果商店广告点击
		private static final String STORE_9_14 = "store_9_14";
		// 相机商店广告点击
		private static final String STORE_9_15 = "store_9_15";
		// 效果商店广告展示
		private static final String STORE_9_16 = "store_9_16";
		// 相机商店广告展示
		private static final String STORE_9_17 = "store_9_17";
		// 商店界面打开次数 -- 打开的地方
		private static final String STORE_9_18 = "store_9_18";
		private static final String STORE_9_20 = "store_9_20";
		// 效果打开
		private static final String STORE_9_12 = "store_9_12";
		private static final String STORE_9_21 = "store_9_21";
		// 效果更多列表打开
		private static final String STORE_9_13 = "store_9_13";
		private static final String STORE_9_22 = "store_9_22";

		// 商店从哪里进入的
		public static int mFromWhere = -1;
		// 商店从哪个页面进入到MoreLay
		public static int mFromStoreWhere = -1;
		// 商店点过哪个
		public static String mGUid = "0";

		/**
		 * statistics
		 *
		 * @param fromStore
		 */
		public static void setStoreFromWhere(int fromStore) {
			// Only records the source and sends no event. A following AppAd.appAdPV reads this
			// value.
			mFromWhere = fromStore;
		}

		/**
		 * 相机商店打开页面统计, 从哪里打开
		 *
		 * @param fromStore
		 */
		public static void storePV(int fromStore) {
			// fromStore is stored in mFromWhere before it is mapped, so AppAd.appAdPV later
			// reports the same source. 0 is home, 1 is camera and anything else is other; for
			// example storePV(7) keeps 7 and sends "other".
			mFromWhere = fromStore;
			String val;
			switch (fromStore) {
			case  0:
				val = "home";
                break;
			case  1:
				val = "camera";
                break;
                default:
				val = "other";
                break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_18, val);
			getLog(STORE_9_18 + "_" + val);
		}

		public static void storeLanguageChange() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_11);

			getLog(STORE_9_11);
		}

		public static void storeModeMoreLay() {
            FLogger.onEvent(F.key.store, FeventId.store.id_11_1.name());
		}

		/**
		 * The starts value is sent unchanged to FLogger store id_11_18 and to Umeng store_9_1.
		 */
		public static void storeModeMoreLayShow(String starts) {
            FLogger.onEvent(F.key.store, FeventId.store.id_11_18.name(), starts);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_1, starts);
			getLog(STORE_9_1 + "_" + starts);
		}

		/**
		 * Camera.cameraModeUsed calls this for every reported mode, so mode use is counted under
		 * store_9_19 as well as camera_1_6.
		 */
		public static void storeModeUse(String mode) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_19, mode);
			getLog(STORE_9_19 + "_" + mode);
		}

		public static void storeModeMoreLayInstall(String jsonData) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_3, jsonData);
			getLog(STORE_9_3 + "_" + jsonData);
		}

		public static void storeModeMoreLayUninstall(String mode) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_4, mode);
			getLog(STORE_9_4 + "_" + mode);
		}

		public static void storeModeLayInstall(String mode) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_2, mode);
			getLog(STORE_9_2 + "_" + mode);
		}

		/**
		 * Opening a mode detail page fires two FLogger mode events, id_2_2 and id_2_5, with the
		 * same mode, followed by store_9_5.
		 */
		public static void storeModeLayOpen(String mode) {
            FLogger.onEvent(F.key.mode, FeventId.mode.id_2_2.name(), mode);
            FLogger.onEvent(F.key.mode, FeventId.mode.id_2_5.name(), mode);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_5, mode);
			getLog(STORE_9_5 + "_" + mode);
		}

		public static void storeModeMoreLayOpen(String mode) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_6, mode);
			getLog(STORE_9_6 + "_" + mode);
		}

		/**
		 * guid and gsn are joined with no separator, as in the other banner methods.
		 */
		public static void storeCameraBannerShow(String guid, String gsn) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_17, guid + gsn);
			getLog(STORE_9_17 + "_" + guid + gsn);
		}

		public static void storeCameraBannerClick(String guid, String gsn) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_15, guid + gsn);
			getLog(STORE_9_15 + "_" + guid + gsn);
		}

		/**
		 * Effect banners also reach FLogger with the joined value, store id_11_16 for a show and
		 * id_11_14 for a click.
		 */
		public static void storeEffectBannerShow(String guid, String gsn) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_16, guid + gsn);
            FLogger.onEvent(F.key.store, FeventId.store.id_11_16.name(), guid + gsn);
            getLog(STORE_9_16 + "_" + guid + gsn);
		}

		public static void storeEffectBannerClick(String guid, String gsn) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_14, guid + gsn);
            FLogger.onEvent(F.key.store, FeventId.store.id_11_14.name(), guid + gsn);
            getLog(STORE_9_14 + "_" + guid + gsn);
		}

		public static void storeEffectLayShow(String starts) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_7, starts);
            FLogger.onEvent(F.key.store, FeventId.store.id_11_7.name(), starts);
            getLog(STORE_9_7 + "_" + starts);
		}

		/**
		 * Both effect install paths use FLogger store id_11_8 and differ only in Umeng: store_9_8
		 * here and store_9_9 in the more-list variant.
		 */
		public static void storeEffectLayInstall(String starts) {
            FLogger.onEvent(F.key.store, FeventId.store.id_11_8.name(), starts);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_8, starts);
			getLog(STORE_9_8 + "_" + starts);
		}

		public static void storeEffectMoreLayInstall(String starts) {
            FLogger.onEvent(F.key.store, FeventId.store.id_11_8.name(), starts);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_9, starts);
			getLog(STORE_9_9 + "_" + starts);
		}

		public static void storeEffectMoreLayUninstall(String starts) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_10, starts);
			getLog(STORE_9_10 + "_" + starts);
		}

		/**
		 * Both open paths use FLogger store id_11_17. Umeng tells them apart as store_9_12 and
		 * store_9_13.
		 */
		public static void storeEffectOpen(String starts) {
            FLogger.onEvent(F.key.store, FeventId.store.id_11_17.name(), starts);
            MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_12, starts);
			getLog(STORE_9_12 + "_" + starts);
		}

		public static void storeEffectMoreOpen(String starts) {
            FLogger.onEvent(F.key.store, FeventId.store.id_11_17.name(), starts);
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), STORE_9_13, starts);
			getLog(STORE_9_13 + "_" + starts);
		}

		public static void storeExitEffectStore() {
            FLogger.onEvent(F.key.store, FeventId.store.id_11_19.name());
		}
	}

	/**
	 * Cloud and account reports. Entry into the member center is dispatched from a page name
	 * string to per-source methods, each with its own FLogger cloud id, and most of them also send
	 * a Umeng cloud event.
	 */
	public static class Cloud {
		// 从设置页面进入个人中心
		private static final String CLOUD_1_0 = "cloud_1_0";
		// 从设置页面进入云相册
		private static final String CLOUD_1_1 = "cloud_1_1";
		// 从个人中心进入
		private static final String CLOUD_1_2 = "cloud_1_2";
		// 从首页云页面进入
		private static final String CLOUD_1_3 = "cloud_1_3";
		// 从相册进入
		private static final String CLOUD_1_4 = "cloud_1_4";
		// 注册入口
		private static final String CLOUD_1_5 = "cloud_1_5";
		// 注册页面点击
		private static final String CLOUD_1_6 = "cloud_1_6";
		// 注册成功
		private static final String CLOUD_1_7 = "cloud_1_7";

		public static void cloudEnterMemberCenter(String type) {

            // type is compared with the names of the PageUtils.PagerName constants, so callers
            // pass the name() text; for example "HOME_USER_CENTER" leads to
            // cloudHomeUserCenterEnterMemberCenter. equals is called on the constant names, so a
            // null or unmatched type simply sends nothing.
            if (PageUtils.PagerName.HOME_CLOUD_GALLERY.name().equals(type)) {
                cloudHomeCloudEnterMemberCenter();
            } else if (PageUtils.PagerName.HOME_USER_CENTER.name().equals(type)) {
                cloudHomeUserCenterEnterMemberCenter();
            } else if (PageUtils.PagerName.SETTING_USER_CENTER.name().equals(type)) {
                cloudSetUserEnterMemberCenter();
            } else if (PageUtils.PagerName.SETTING_CLOUD_GALLERY.name().equals(type)) {
                cloudSetCloudEnterMemberCenter();
            } else if (PageUtils.PagerName.SETTING_ORDER_CENTER.name().equals(type)) {
                cloudSetOrderEnterMemberCenter();
            } else if (PageUtils.PagerName.GALLERY_CLOUD.name().equals(type)) {
                cloudGalleryEnterMemberCenter();
            } else if (PageUtils.PagerName.GALLERY_TIPS.name().equals(type)) {
                cloudGalleryTipsEnterMemberCenter();
            } else if (PageUtils.PagerName.OTHER.name().equals(type)) {
                cloudOtherEnter();
            }
        }

		/** 从设置页面进入个人中心 */
		public static void cloudSetUserEnterMemberCenter() {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_1_4.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CLOUD_1_0);
			getLog(CLOUD_1_0);
		}

		/** 从设置页面进入云相册 */
		public static void cloudSetCloudEnterMemberCenter() {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_1_9.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CLOUD_1_1);
			getLog(CLOUD_1_1);
		}

		/** 从设置页面订单中心进入 */
		public static void cloudSetOrderEnterMemberCenter() {
            // Sends the FLogger cloud id_5_1_10 event only, with no Umeng counterpart.
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_1_10.name());
		}

		/** 从个人中心进入页面 */
		public static void cloudHomeUserCenterEnterMemberCenter() {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_1_6.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CLOUD_1_2);
			getLog(CLOUD_1_2);
		}

		/** 从首页云页面进入页面 */
		public static void cloudHomeCloudEnterMemberCenter() {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_1_8.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CLOUD_1_3);
			getLog(CLOUD_1_3);
		}

		public static void cloudHomeEnterCloudGallery() {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_12.name());
		}

		/** 从其他地方进入页面 */
		public static void cloudOtherEnter() {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_1_11.name());
		}

		/** 从相册进入 */
		public static void cloudGalleryEnterMemberCenter() {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_1_7.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CLOUD_1_4);
			getLog(CLOUD_1_4);
		}

		/** 从相册提示进入 */
		public static void cloudGalleryTipsEnterMemberCenter() {
            // Shares Umeng cloud_1_4 with cloudGalleryEnterMemberCenter. Only FLogger (id_5_1_12
            // versus id_5_1_7) tells the two sources apart.
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_1_12.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CLOUD_1_4);
			getLog(CLOUD_1_4);
		}

		public static void cloudLoginSuccess() {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_11.name());
        }

		/** 注册成功 */
		public static void cloudRegister() {
            // This no-argument overload logs only FLogger cloud id_5_13. The String overload below
            // sends Umeng cloud_1_5 instead, so the two are independent.
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_13.name());
		}

		public static void cloudRegister(String key) {
			String val;
            // Maps the same page names as cloudEnterMemberCenter to short labels, for example
            // "SETTING_ORDER_CENTER" to "setting_order". Unlike that method, a null or unknown key
            // still sends an event, with the label "another".
            if (PageUtils.PagerName.HOME_CLOUD_GALLERY.name().equals(key)) {
                val = "home_gallery";
            } else if (PageUtils.PagerName.HOME_USER_CENTER.name().equals(key)) {
                val = "home_user";
            } else if (PageUtils.PagerName.SETTING_USER_CENTER.name().equals(key)) {
                val = "setting_user";
            } else if (PageUtils.PagerName.SETTING_CLOUD_GALLERY.name().equals(key)) {
                val = "setting_cloud";
            } else if (PageUtils.PagerName.SETTING_ORDER_CENTER.name().equals(key)) {
                val = "setting_order";
            } else if (PageUtils.PagerName.GALLERY_CLOUD.name().equals(key)) {
                val = "gallery_cloud";
            } else if (PageUtils.PagerName.GALLERY_TIPS.name().equals(key)) {
                val = "gallery_tips";
            } else if (PageUtils.PagerName.OTHER.name().equals(key)) {
                val = "other";
            } else {
                val = "another";
            }
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CLOUD_1_5, val);
			getLog(CLOUD_1_5 + "_" + val);
		}

		/**
		 * 0 reports register, 1 login and 2 back. Other codes send an empty value under cloud_1_6.
		 */
		public static void cloudRegisterBtnClick(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "register";
				break;
			case 1:
				val = "login";
				break;
			case 2:
				val = "back";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CLOUD_1_6, val);
			getLog(CLOUD_1_6 + "_" + val);
		}

		/**
		 * true reports "email" and false reports "phone".
		 */
		public static void cloudRegisterSuccess(boolean type) {
			String key = "email";
			if (!type)
				key = "phone";

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), CLOUD_1_7, key);
			getLog(CLOUD_1_7 + "_" + key);
		}

		public static void cloudRegisterLayBack() {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_3_3.name());
		}

		public static void cloudUse() {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_20.name());
		}

		/**
		 * Upload and download counts each fire their own FLogger id and then cloudUse (id_5_20),
		 * so each call yields two FLogger events.
		 */
		public static void cloudOnceUploadNum(int count) {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_16.name());
			cloudUse();
		}

		public static void cloudOnceDownNum(int count) {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_19.name());
			cloudUse();
		}

		public static void cloudUploadPicTime(long time) {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_15.name());
        }

		public static void cloudDDownPicTime(long time) {
            FLogger.onEvent(F.key.cloud, FeventId.cloud.id_5_18.name());
        }
	}

	/**
	 * Settings-screen reports. Several methods take a view id and a flag and pick an open or close
	 * label. Some are called from other groups, for example settingPv from Camera and the commerce
	 * message methods from Another.
	 */
	public static class Setting {
		// 页面PV
		private static final String SETTING_7_1 = "setting_7_1";
		// 页面各个功能点的点击
		private static final String SETTING_7_2 = "setting_7_2";
		// 自动云盘同步
		private static final String SETTING_7_3 = "setting_7_3";
		private static final String SETTING_7_4 = "setting_7_4";
		// 页面各个功能点的点击---拍照界面参数设置
		private static final String SETTING_7_5 = "setting_7_5";
		// 页面各个功能点的点击---关于---更新的点击
		private static final String SETTING_7_6 = "setting_7_6";
		// 拍照的兼容性模式
		private static final String SETTING_7_7 = "setting_7_7";
		private static final String SETTING_7_8 = "setting_7_8";
		private static final String SETTING_7_9 = "setting_7_9";
		private static final String SETTING_7_10 = "setting_7_10";
		private static final String SETTING_7_11 = "setting_7_11";
		// 保存的方式选择
		private static final String SETTING_7_12 = "setting_7_12";
		private static final String SETTING_7_13 = "setting_7_13";
		private static final String SETTING_7_14 = "setting_7_14";
		private static final String SETTING_7_15 = "setting_7_15";
		private static final String SETTING_7_16 = "setting_7_16";
		private static final String SETTING_7_17 = "setting_7_17";
		private static final String SETTING_7_18 = "setting_7_18";
		private static final String SETTING_7_19 = "setting_7_19";
		private static final String SETTING_7_20 = "setting_7_20";
		// 首页style settings
		private static final String SETTING_7_21 = "setting_7_21";
		private static final String SETTING_LAY_ITEM_SHARE = "share";
		private static final String SETTING_LAY_ITEM_PICTURE = "picture";
		private static final String SETTING_LAY_ITEM_CLOUD_SET = "cloud_set";
		private static final String SETTING_LAY_ITEM_COUNT = "count_load";
		private static final String SETTING_LAY_ITEM_PERSONAL = "personal";
		private static final String SETTING_LAY_ITEM_CAMERA = "camera";
		private static final String SETTING_LAY_ITEM_FEEDBACK = "feedback";
        private static final String SETTING_LAY_ITEM_FANS = "fans";
		private static final String SETTING_LAY_ITEM_ABOUT = "about";
		private static final String SETTING_CHANGE_QUIT_LOGIN = "quit_login";

		// 从设置页各个按钮点击的次数统计
		private static final String SET_ABOUT_THANKS = "set_about_thanks";
		private static final String SET_ABOUT_TERM = "set_about_terms";
		private static final String SET_ABOUT_CLOUD = "set_about_cloud";
		private static final String SET_ABOUT_UPDATE = "set_about_update";

		// 云盘自动上传开启/关闭
		private static final String SET_CLOUD_AUTO_OPEN = "set_cloud_auto_open";
		private static final String SET_CLOUD_AUTO_CLOSE = "set_cloud_auto_close";

		// 仅仅Wifi下上传
		private static final String SET_CLOUD_WIFI_ONLY = "set_cloud_wifi_only";
		private static final String SET_CLOUD_3G_WIFI = "set_cloud_3G_wifi";
		private static final String SET_CLOUD_CHARG = "set_cloud_charging";


		// 拍照的一些设置选项
		private static final String SET_CAMERA_ISO = "set_camera_ISO";
		private static final String SET_CAMERA_PREVIEW_REDRESS = "set_camera_preview_redress";
		private static final String SET_CAMERA_FRONT_MIR_CLOSE = "set_camera_front_mir_close";
		private static final String SET_CAMERA_FRONT_MIR_OPEN = "set_camera_front_mir_open";
		private static final String SET_CAMERA_RENDER_CLOSE = "set_camera_render_close";
		private static final String SET_CAMERA_RENDER_OPEN = "set_camera_render_open";
		private static final String SET_CAMERA_SHAKE_CHECK = "set_camera_shake_check";
		private static final String SET_CAMERA_SHAKE_CLOSE  = "set_camera_shake_close";
		private static final String SET_CAMERA_SHAKE_OPEN = "set_camera_shake_open";
		private static final String SET_CAMERA_SOUND = "set_camera_sound";
		private static final String SET_CAMERA_GUIDE_CLOSE = "set_camera_guide_close";
		private static final String SET_CAMERA_GUIDE_OPEN = "set_camera_guide_open";
		// 相机保存方式
		private static final String SET_CAMERA_PIC_SAVE_METHOD = "set_camera_pic_save_method";
		private static final String SET_CAMERA_PICTURE_COMPATIBILITY_OPEN = "set_camera_picture_compatibility_open";
		private static final String SET_CAMERA_PICTURE_COMPATIBILITY_CLOSE = "set_camera_picture_compatibility_close";

		// 图片设置
		private static final String SET_PICTURE_SIZE = "set_picture_size";
		private static final String SET_PICTURE_AUTO_SAVE_OPEN = "set_picture_auto_save_open";
		private static final String SET_PICTURE_AUTO_SAVE_CLOSE = "set_picture_auto_save_close";
		private static final String SET_PICTURE_QUALITY = "set_picture_quality";
		private static final String SET_PICTURE_DATE_WATER_OPEN = "set_picture_date_water_open";
		private static final String SET_PICTURE_DATE_WATER_CLOSE = "set_picture_date_water_close";
		private static final String SET_PICTURE_SAVE_PATH = "set_picture_save_path";
		private static final String SET_PICTURE_SAVE_ORG_OPEN = "set_picture_save_org_open";
		private static final String SET_PICTURE_SAVE_ORG_CLOSE = "set_picture_save_org_close";
		private static final String SET_PICTURE_DEGREE = "set_picture_degree";
		private static final String SET_PICTURE_GPS_OPEN= "set_picture_gps_open";
		private static final String SET_PICTURE_GPS_CLOSE = "set_picture_gps_close";

		// 修改昵称/头像
		private static final String SETTING_CHANGE_PHOTO_SUCCESS = "change_photo_success";
		private static final String SETTING_CHANGE_PHOTO_FAIL = "change_photo_fail";
		private static final String SETTING_CHANGE_NIKE_SUCCESS = "change_nike_success";
		private static final String SETTING_CHANGE_NIKE_FAIL = "change_nike_fail";

		/**
		 * 从设置页各个按钮点击的次数统计
		 */
		public static void settingAboutSet(int key) {
			// The four about-page ids map to set_about_* labels. Other ids send an empty value
			// under setting_7_6.
			String val = "";
			switch (key) {
			case R.id.lay_options_service_agreements:
				val = SET_ABOUT_TERM;
				break;
			case R.id.lay_options_service_agreements_cloud:
				val = SET_ABOUT_CLOUD;
				break;
			case R.id.lay_options_thanks:
				val = SET_ABOUT_THANKS;
				break;
			case R.id.lay_options_check_update:
				val = SET_ABOUT_UPDATE;
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_6, val);
			getLog(SETTING_7_6 + "_" + val);
		}

		public static void settingCloud(boolean flag) {
			// Called directly, and also at the end of settingCloudSet, which passes on its own
			// flag.
			String val = "open";
			if (!flag)
				val = "close";

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_15, val);
			getLog(SETTING_7_15 + "_" + val);
		}

		public static void settingSelfSave(int flag) {
			// Only 0 means "manul"; any other value, such as 1 or -1, reports "auto".
			// settingOtherSave uses the same rule under setting_7_13.
			String val = "manul";
			if (flag != 0)
				val = "auto";

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_12, val);
			getLog(SETTING_7_12 + "_" + val);
		}

		public static void settingOtherSave(int flag) {
			String val = "manul";
			if (flag != 0)
				val = "auto";

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_13, val);
			getLog(SETTING_7_13 + "_" + val);
		}

		public static void settingLine(boolean flag) {
			String val = "open";
			if (!flag)
				val = "close";

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_11, val);
			getLog(SETTING_7_11 + "_" + val);
		}

		public static void settingTimeWater(boolean flag) {
			String val = "open";
			if (!flag)
				val = "close";

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_14, val);
			getLog(SETTING_7_14 + "_" + val);
		}

		public static void settingCameraSet(int key, boolean flag) {
			// The switch id and the layout id of an option share a case, so a tap on either
			// reports the same label. For toggle options the flag picks the _open or _close label;
			// for the others it plays no part. Unknown ids send an empty value under setting_7_5.
			String val = "";
			switch (key) {
			case R.id.lay_options_volume_key:
				val = SET_CAMERA_SOUND;
				break;
			case R.id.sw_render:
			case R.id.lay_options_render:
				val = SET_CAMERA_RENDER_CLOSE;
				if (flag) {
					val = SET_CAMERA_RENDER_OPEN;
                }
				break;
			case R.id.sw_options_key_vibration_feedback:
			case R.id.lay_options_key_vibration_feedback:
				val = SET_CAMERA_SHAKE_CLOSE;
				if (flag) {
					val = SET_CAMERA_SHAKE_OPEN;
                }
				break;
			case R.id.sw_options_front_camera_auto_mirror:
			case R.id.lay_options_front_camera_auto_mirror:
				val = SET_CAMERA_FRONT_MIR_CLOSE;
				if (flag) {
					val = SET_CAMERA_FRONT_MIR_OPEN;
                }
				break;
			case R.id.lay_options_check_sensor:
				val = SET_CAMERA_SHAKE_CHECK;
				break;
			case R.id.lay_options_adjust_preview:
				val = SET_CAMERA_PREVIEW_REDRESS;
				break;
			case R.id.lay_options_autosave:
				val = SET_CAMERA_PIC_SAVE_METHOD;
				break;
			case R.id.sw_compose:
			case R.id.lay_options_compose:
				val = SET_CAMERA_GUIDE_CLOSE;
				if (flag)
					val = SET_CAMERA_GUIDE_OPEN;
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_5, val);
			getLog(SETTING_7_5 + "_" + val);
		}

		// 计算出的值目前不上报
		public static void settingPictureSet(int key, boolean flag) {
			String val = SET_PICTURE_GPS_CLOSE;
			switch (key) {
			case R.id.sw_options_recordlocation:
			case R.id.lay_options_recordlocation:
				val = SET_PICTURE_GPS_CLOSE;
				if (flag)
					val = SET_PICTURE_GPS_OPEN;
				break;
			case R.id.sw_options_watermake:
			case R.id.lay_options_watermake:
				val = SET_PICTURE_DATE_WATER_CLOSE;
				if (flag)
					val = SET_PICTURE_DATE_WATER_OPEN;
				break;
			case R.id.sw_back_save:
			case R.id.lay_options_backsave:
				val = SET_PICTURE_AUTO_SAVE_CLOSE;
				if (flag)
					val = SET_PICTURE_AUTO_SAVE_OPEN;
				break;
			case R.id.lay_options_picture_size:
				val = SET_PICTURE_SIZE;
				break;
			case R.id.lay_options_quality:
				val = SET_PICTURE_QUALITY;
				break;
			case R.id.lay_options_save_path:
				val = SET_PICTURE_SAVE_PATH;
				break;
			case R.id.sw_options_saveorg:
			case R.id.lay_options_saveorg:
				val = SET_PICTURE_SAVE_ORG_CLOSE;
				if (flag)
					val = SET_PICTURE_SAVE_ORG_OPEN;
				break;
			case R.id.lay_options_pic_redress:
				val = SET_PICTURE_DEGREE;
				break;
			}
		}

		public static void settingCloudSet(int key, boolean flag) {
			// Reports the cloud option under setting_7_3 and then calls settingCloud(flag). Every
			// call therefore adds an open/close event under setting_7_15, even for options other
			// than auto upload.
			String val = "";
			switch (key) {
			case R.id.cloudSettingsForUploadWifiAnd3gUploadParent:
				val = SET_CLOUD_3G_WIFI;
				break;
			case R.id.cloudSettingsForUploadChargeSynParent:
				val = SET_CLOUD_CHARG;
				break;

			case R.id.cloudSettingsForUploadOnlyWifiUploadParent:
				val = SET_CLOUD_WIFI_ONLY;
				break;
			case R.id.cloud_auto_upload :
				val = SET_CLOUD_AUTO_CLOSE;
				if(flag){
					val =  SET_CLOUD_AUTO_OPEN ;
				}
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_3, val);
			getLog(SETTING_7_3 + "_" + val);
			settingCloud(flag);
		}

		public static void settingPersonal(int key, boolean near) {
			// 1000 reports the nickname change and 1 the photo change, each as success when near
			// is true and as fail otherwise. The logout id reports quit_login whatever near is.
			// For example, (1, false) sends change_photo_fail.
			String val = "";
			switch (key) {
			case R.id.id_personal_information_logoutBtn :
				val = SETTING_CHANGE_QUIT_LOGIN ;
				break;
			case 1000:
				val = SETTING_CHANGE_NIKE_SUCCESS;
                if(!near){
                    val = SETTING_CHANGE_NIKE_FAIL;
                }
                break;
			case 1:
				val = SETTING_CHANGE_PHOTO_SUCCESS;
                if(!near){
                    val = SETTING_CHANGE_PHOTO_FAIL;
                }
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_2, val);
			getLog(SETTING_7_2 + "_" + val);
		}

		/**
		 * 在设置页中对反馈button的操作Click事件
		 *
		 * @param key
		 *            0-发送消息，其他-FAQ
		 */
		public static void settingFeedbackBtnClick(int key) {
			String val;
			if (key == 0) {
				val = "sendmessage";
			} else {
				val = "faq";
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_16, val);
			getLog(SETTING_7_16 + "_" + val);
		}

		/**
		 * Also reached from Another.anotherCMsgShow, after its commerce FLogger event.
		 */
		public static void settingCMessagePv() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_17);
			getLog(SETTING_7_17);
		}

		/**
		 * Also reached from Another.anotherCMsgClick with the same key.
		 */
		public static void settingCMessageClick(String key) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_18, key);
			getLog(SETTING_7_18 + "_" + key);
		}

		/**
		 * 设置页面从哪里进入的统计
		 *
		 * @param key
		 */
		public static void settingPv(int key) {
			// 0 reports home, 1 camera, and anything else an empty value.
			// Camera.cameraHomeBtnClick calls this with 0 and Camera.cameraLayBtnClick with 1.
			String val = "";
			switch (key) {
			case  0:
				val = "home";
                break;
			case  1:
				val = "camera";
                break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_10, val);
			getLog(SETTING_7_10 + "_" + val);
		}

		/**
		 * 统计设置页面选择了那个标签
		 *
		 * @param key
		 */
		public static void settingSelectHomeItem(int key) {
            // 0 picks "home" and FLogger setting id_7_22_1; any other value picks "camera" and
            // id_7_22_2. The label then reaches Umeng through settingHomeState as setting_7_19.
            String val;
            if (key == 0) {
                val = "home";
                FLogger.onEvent(F.key.setting, FeventId.setting.id_7_22_1.name());
            } else {
                val = "camera";
                FLogger.onEvent(F.key.setting, FeventId.setting.id_7_22_2.name());
            }
			settingHomeState(val);
		}

		public static void settingHomeState(String key) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_19, key);
			getLog(SETTING_7_19 + "_" + key);
		}

		public static void settingClickHomeTheme() {
            // A theme click is reported to FLogger setting id_7_21 and to Umeng setting_7_8.
            FLogger.onEvent(F.key.setting, FeventId.setting.id_7_21.name());
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_8);
			getLog(SETTING_7_8);
		}

		public static void settingHomeMode(int key) {
			// 0 reports mode_self, 1 mode_auto, and anything else an empty value, under
			// setting_7_21.
			String val = "";
			switch (key) {
			case  0:
				val = "mode_self";
                break;
			case  1:
				val = "mode_auto";
                break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_21, val);
			getLog(SETTING_7_21 + "_" + val);
		}

		public static void settingClickSet() {
            FLogger.onEvent(F.key.setting, FeventId.setting.id_7_20.name());
		}
        public static void settingDispatchSuccess() {
            FLogger.onEvent(F.key.setting, FeventId.setting.id_7_19_1.name());
        }
        public static void settingDispatchFail() {
            FLogger.onEvent(F.key.setting, FeventId.setting.id_7_19_2.name());
        }
        public static void settingCountBind(boolean close) {
            // true reports "email" and false "phone", the same split as Cloud.cloudRegisterSuccess
            // but under setting_7_20.
            String val = "email";
            if (!close)
                val = "phone";
            MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_20, val);
            getLog(SETTING_7_20 + "_" + val);
        }

        public static void settingCompatibilityMode(int mode) {
            // 0, 1 and 2 name the compatibility mode. Other values send an empty value under
            // setting_7_7.
            String val = "";
            switch (mode) {
                case 0:
                    val = "COMP_MODE_NONE";
                    break;
                case 1:
                    val = "COMP_MODE_GPU_SCALE";
                    break;
                case 2:
                    val = "COMP_MODE_CPU";
                    break;
            }
            MobclickAgent.onEvent(PgCameraApplication.getAppContext(), SETTING_7_7, val);
            getLog(SETTING_7_7 + "_" + val);
		}
	}

	// 异常统计
	public static class Exception {
		/**
		 * The single event of this group. exception() sends args as its value and makes no getLog
		 * call. Inside UmengStatistics the simple name Exception refers to this nested class, not
		 * to java.lang.Exception, so code added in this file must qualify the latter.
		 */
		private static String EXCEPTION_EFFECT_NAME = "exception_effect_name";

		public static void exception(String args) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), EXCEPTION_EFFECT_NAME, args);
		}
	}

	// 从system中选择出模式支持统计
	public static class Other {
		// 拍照
		private static final String OTHER_10_2 = "other_10_2";
		// 切换模式
		private static final String OTHER_10_3 = "other_10_3";

		/**
		 * Front/back labels for otherPictureTaken, with the same text as Camera's copies.
		 */
		private static final String CAMERA_BACK = "back";
		private static final String CAMERA_FRONT = "front";

		private static final String OTHER_10_1 = "other_10_1";
		// 升级弹框按钮
		private static final String OTHER_10_4 = "other_10_4";
		// 升级弹框展示
		private static final String OTHER_10_5 = "other_10_5";
		// 新升级按钮
		private static final String OTHER_10_6 = "other_10_6";
		// beetalk 下载
		private static final String OTHER_10_7 = "other_10_7";

		// push update 四个按钮
		private static final String UPDATE_NOW = "update_now";
		/**
		 * Button labels for otherUpdateClick.
		 */
		private static final String UPDATE_LATER = "update_later";
		private static final String UPDATE_CANCEL = "update_cancel";
		private static final String UPDATE_BACK = "update_back";

		/**
		 * 模式使用统计，已知模式换成名字上报，否则原样上报
		 *
		 * @param mode
		 */
		public static void otherModeUsed(String mode) {
			// Starts from the raw mode and overwrites it when the id equals one of the listed
			// constants. The checks are independent ifs, and since the ids differ at most one
			// matches. An unknown id is reported as given, and null is passed on as null.
			String val = mode;
			if ("c205e3582b514d6fb5c21a953e1e901e".equals(mode))
				val = "CAMERA_MODE_EFFECT";
			if ("81ca4395630a4d87a292d91c315b4ed3".equals(mode))
				val = "CAMERA_MODE_COLOR_SHIFT";
			if ("23382e49b7f64d5fb822aba5a29e927f".equals(mode))
				val = "CAMERA_MODE_SCENE";
			if ("bc833a31761642e78dc09c16e4366dd8".equals(mode))
				val = "CAMERA_MODE_SKIN";
			if ("c0d064951ba5413391b702dcc44580f0".equals(mode))
				val = "CAMERA_MODE_SMART";
			if ("bb1b1f0e37114931914b579bdd1bbcf0".equals(mode))
				val = "CAMERA_MODE_SOUND";
			if ("b4c3e48bf1f643208cab154a43884324".equals(mode))
				val = "CAMERA_MODE_TILT_SHIFT";
			if ("f4ab1ced32e2092c35bfa10cae9e836c".equals(mode))
				val = "CAMERA_MODE_QR";
			if ("5d5bf5c848d112287903b26d5f388eaa".equals(mode))
				val = "CAMERA_MODE_VIDEO";
			if ("e46227d3cf94f4bbab8edb68d0c8d68e".equals(mode))
				val = "CAMERA_MODE_ID_PHOTO";
            if ("7b3b6b04486f12d95690f533f5253a74".equals(mode))
                val = "CAMERA_MODE_SONY";
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), OTHER_10_3, val);
			getLog(OTHER_10_3 + "_" + val);
		}

		// 拍照前后置统计
		public static void otherPictureTaken(boolean isFront) {
			String val;
			// true reports front and false back, under other_10_2 only. Camera.cameraTakePicture
			// reports the same choice through its own events.
			if (isFront)
				val = CAMERA_FRONT;
			else
				val = CAMERA_BACK;

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), OTHER_10_2, val);
			getLog(OTHER_10_2 + "_" + val);
		}

		public static void otherNewUpdateClick(int key) {
			// The three update dialog ids map to update_item_* labels under other_10_6.
			// otherUpdateClick maps the same ids to shorter labels under other_10_4, and also
			// accepts 0 for back.
			String val = "";
			switch (key) {
			case R.id.update_item_now:
				val = "update_item_now";
                break;
			case R.id.update_item_later:
				val = "update_item_later";
                break;
			case R.id.update_item_cancel:
				val = "update_item_cancel";
                break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), OTHER_10_6, val);
			getLog(OTHER_10_6 + "_" + val);
		}

		public static void otherUpdateClick(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = UPDATE_BACK ;
				break;
			case R.id.update_item_now:
				val = UPDATE_NOW ;
				break;
			case R.id.update_item_later:
				val = UPDATE_LATER ;
				break;
			case R.id.update_item_cancel:
				val = UPDATE_CANCEL ;
				break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), OTHER_10_4, val);
			getLog(OTHER_10_4 + "_" + val);
		}

		/**
		 * push beetalk
		 */
		public static void otherBeetalkDownLoad() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), OTHER_10_7);
			getLog(OTHER_10_7);
		}

		/**
		 * update dialog show
		 */
		public static void otherUpdateShow() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), OTHER_10_5);
			getLog(OTHER_10_5);

		}
	}

    // 首页push 统计
	public static class Push {
		// 普通push 展示，点击
		private static final String PUSH_10_1 = "push_10_1";
		private static final String PUSH_10_2 = "push_10_2";
		private static final String PUSH_10_3 = "push_10_3";
		// dialog push 点击，立即升级，稍后升级，接收
		private static final String PUSH_8_2 = "push_8_2";
		// 网页 push
		private static final String PUSH_8_1 = "push_8_1";
		private static final String PUSH_8_3 = "push_8_3";
		private static final String PUSH_8_4 = "push_8_4";
		private static final String PUSH_10_5 = "push_10_5";
		private static final String PUSH_ITEM_CLICK = "click";
		// 功能push 显示
		private static final String PUSH_10_4 = "push_10_4";
		// 弹框升级
		private static final String PUSH_10_6 = "push_10_6";
		// 普通升级
		private static final String PUSH_10_7 = "push_10_7";
		// 唤醒push
		private static final String PUSH_10_8 = "push_10_8";

		// push上点击messageId 统计
		private static final String PUSH_10_9 = "push_10_9";
		private static final String PUSH_ITEM_UPDATE_NOW = "update_now";
		private static final String PUSH_ITEM_UPDATE_LATER = "update_later";

        private static final String PUSH_ITEM_SHOW = "show";

		private static final String PUSH_ITEM_UPDATE_CANCEL = "update_cancel";
		// 两个button
		private static final String PUSH_ITEM_BACK = "back";
		private static final String PUSH_10_10 = "push_10_10";
		private static String messageId = "";

        private final static String PUSH_ITEM_RECEIVE = "receive";

		// 跳转网页的点击展示情况
		public static void pushWeb(int key) {
			// Code 1 is a click and 2 a receive, each also sent to FLogger (push id_9_2 or id_9_1)
			// with the code as text. Other codes send an empty value to Umeng only. Placing the
			// default label first does not change which case matches.
			String val = "";
			switch (key) {
			default:
                break;
            case 1:
                val = PUSH_ITEM_CLICK;
                FLogger.onEvent(F.key.push, FeventId.push.id_9_2.name(), String.valueOf(key));
                break;
            case 2:
                FLogger.onEvent(F.key.push, FeventId.push.id_9_1.name(), String.valueOf(key));
                val = PUSH_ITEM_RECEIVE;
                break;
            }

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_8_1, val);
            getLog(PUSH_8_1 + "_" + val);
		}

		/**
		 * Here the click code is 0 and the receive code is 3, and only those two reach FLogger.
		 * Codes 1 and 2 report the two update buttons.
		 */
		public static void pushDialog(int key) {
			String val = "";
			switch (key) {
			default:
                break;
            case 0:
                FLogger.onEvent(F.key.push, FeventId.push.id_9_2.name(), String.valueOf(key));
                val = PUSH_ITEM_CLICK;
                break;
            case 1:
                val = PUSH_ITEM_UPDATE_NOW;
                break;
            case 2:
                val = PUSH_ITEM_UPDATE_LATER;
                break;
            case 3:
                FLogger.onEvent(F.key.push, FeventId.push.id_9_1.name(), String.valueOf(key));
                val = PUSH_ITEM_RECEIVE;
                break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_8_2, val);
			getLog(PUSH_8_2 + "_" + val);
		}

		/**
		 * Receive is code 4 for this push type. The click and receive codes differ between the
		 * push methods, so each caller must use the codes of its own method.
		 */
		public static void pushOpenActivity(int key) {
			String val = "";
			switch (key) {
            default:
                break;
            case 0:
                FLogger.onEvent(F.key.push, FeventId.push.id_9_2.name(), String.valueOf(key));
                val = PUSH_ITEM_CLICK;
                break;
            case 4:
                FLogger.onEvent(F.key.push, FeventId.push.id_9_1.name(), String.valueOf(key));
			    val = PUSH_ITEM_RECEIVE;
			    break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_8_3, val);
			getLog(PUSH_8_3 + "_" + val);
		}

		/**
		 * Receive is code 5 here, and click is 0 as in pushDialog and pushOpenActivity.
		 */
		public static void pushOpenCamera(int key) {
			String val = "";
			switch (key) {
			default:
                break;
            case 0:
                FLogger.onEvent(F.key.push, FeventId.push.id_9_2.name(), String.valueOf(key));
                val = PUSH_ITEM_CLICK;
                break;
            case 5:
                FLogger.onEvent(F.key.push, FeventId.push.id_9_1.name(), String.valueOf(key));
                val = PUSH_ITEM_RECEIVE;
                break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_8_4, val);
			getLog(PUSH_8_4 + "_" + val);
		}

		/**
		 * 0 reports show and 1 click. Only the click also goes to FLogger push id_9_2.
		 */
		public static void pushSimple(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = PUSH_ITEM_SHOW;
				break;
			case 1:
				val = PUSH_ITEM_CLICK;
				FLogger.onEvent(F.key.push, FeventId.push.id_9_2.name(), String.valueOf(key));
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_10_1, val);
			getLog(PUSH_10_1 + "_" + val);
		}

		/**
		 * 0 reports show, 1 click, 2 and 3 the two buttons, and 4 back, all under push_10_5 with
		 * no FLogger event.
		 */
		public static void pushDialogView(int key) {
			String val = "";
			switch (key) {
			default:
                break;
            case 0:
                val = PUSH_ITEM_SHOW;
                break;
            case 1:
                val = PUSH_ITEM_CLICK;
                break;
            case 2:
                val = "button_1";
                break;
            case 3:
                val = "button_2";
                break;
            case 4:
                val = PUSH_ITEM_BACK;
                break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_10_5, val);
			getLog(PUSH_10_5 + "_" + val);
		}

		/**
		 * 功能显示Webview的统计
		 *
		 * @param key
		 */
		public static void pushWebView(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = PUSH_ITEM_SHOW ;
				break;
			case 1:
				val = PUSH_ITEM_CLICK ;
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_10_4, val);
			getLog(PUSH_10_4 + "_" + val);
		}

		/**
		 * 普通的提示框升级统计----一直显示
		 *
		 * @param key
		 */
		public static void pushUpdate(int key) {
			// Codes 0 to 4 cover show, click, update now, later and back, under push_10_6.
			String val = "";
			switch (key) {
			case 0:
				val = PUSH_ITEM_SHOW ;
				break;
			case 1:
				val = PUSH_ITEM_CLICK ;
				break;
			case 2:
				val = PUSH_ITEM_UPDATE_NOW ;
				break;
			case 3:
				val = PUSH_ITEM_UPDATE_LATER ;
				break;
			case 4:
				val = PUSH_ITEM_BACK ;
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_10_6, val);
			getLog(PUSH_10_6 + "_" + val);
		}

		public static void pushUpdateGallery(int key) {
			// The code order differs from pushUpdate: 1 is update now, 2 cancel, 3 later, and
			// there is no click code.
			String val = "";
			switch (key) {
			case 0:
				val = PUSH_ITEM_SHOW ;
				break;
			case 1:
				val = PUSH_ITEM_UPDATE_NOW ;
				break;
			case 2:
				val = PUSH_ITEM_UPDATE_CANCEL ;
				break;
			case 3:
				val = PUSH_ITEM_UPDATE_LATER ;
				break;
			case 4:
				val = PUSH_ITEM_BACK ;
				break;
			}

			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_10_7, val);
			getLog(PUSH_10_7 + "_" + val);
		}

		public static void pushWakeUp(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = PUSH_ITEM_SHOW ;
				break;
			case 1:
				val = PUSH_ITEM_CLICK ;
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_10_8, val);
			getLog(PUSH_10_8 + "_" + val);
		}

		/**
		 * push上点击和展示的messageID次数的上报
		 *
		 * @param key
		 */
		public static void pushShowMessage(String key) {
			// pushShowMessage and pushClickMessage both send the key under push_10_9 with the same
			// text, so Umeng cannot separate shows from clicks.
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_10_9, key);
			getLog(PUSH_10_9 + "_" + key);
		}

		/**
		 * 统计点push上点击MessageId
		 *
		 * @param key
		 */
		public static void pushClickMessage(String key) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PUSH_10_9, key);
			getLog(PUSH_10_9 + "_" + key);
		}
	}

	// 旅行护照
	public static class Passport {
		// 旅行护照启动界面
		private static final String PASSPORT_1_1 = "passport_1_1";
		// 在旅行护照相册页面按钮
		private static final String PASSPORT_1_2 = "passport_1_2";
		// 在旅行护照主页面人脸检测通过
		private static final String PASSPORT_1_3 = "passport_1_3";
		// 在旅行护照主页面点击编辑按钮
		private static final String PASSPORT_1_4 = "passport_1_4";
		private static final String PASSPORT_1_5 = "passport_1_5";
		// 在旅行护照主页面3种边框的使用青况 0表示边框，1表示皮肤，2表示服装
		private static final String PASSPORT_1_6 = "passport_1_6";
		private static final String PASSPORT_1_7 = "passport_1_7";
		private static final String PASSPORT_1_8 = "passport_1_8";
		// 支付完成对话框展示
		private static final String PASSPORT_1_9 = "passport_1_9";
		// 在旅行护照主页面被选中时
		private static final String PASSPORT_1_10 = "passport_1_10";
		private static final String PASSPORT_1_11 = "passport_1_11";
		private static final String PASSPORT_1_12 = "passport_1_12";
		private static final String PASSPORT_1_13 = "passport_1_13";
		// 填写资料/地址信息时点击进行地址选择
		private static final String PASSPORT_1_14 = "passport_1_14";
		private static final String PASSPORT_1_15 = "passport_1_15";
		private static final String PASSPORT_1_16 = "passport_1_16";
		private static final String PASSPORT_1_17 = "passport_1_17";
		// 优惠码使用成功
		private static final String PASSPORT_1_18 = "passport_1_18";

		private static final String PASSPORT_1_19 = "passport_1_19";
		private static final String PASSPORT_1_20 = "passport_1_20";
		private static final String PASSPORT_1_21 = "passport_1_21";
		private static final String PASSPORT_1_22 = "passport_1_22";
		private static final String PASSPORT_1_23 = "passport_1_23";

		public static void passportFaceCheckSuccess() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PASSPORT_1_3);
			getLog(PASSPORT_1_3);
		}

		public static void passportPromoUseSuccess() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PASSPORT_1_18);
			getLog(PASSPORT_1_18);
		}

		/**
		 * 0 reports start, 1 make and 2 skip. Other codes send an empty value under passport_1_1.
		 */
		public static void passportGuideBtnClick(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "start";
				break;
			case 1:
				val = "make";
				break;
			case 2:
				val = "skip";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PASSPORT_1_1, val);
			getLog(PASSPORT_1_1 + "_" + val);
		}

		public static void passportGalleryLayBtnClick(int key) {
			// Only the title back button has a label, "camera". Any other id sends an empty value.
			String val = "";
			switch (key) {
			default:
                break;
            case R.id.title_back_btn:
                val = "camera";
                break;
            }
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PASSPORT_1_2, val);
			getLog(PASSPORT_1_2 + "_" + val);
		}

		public static void passportEditBtnClick() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PASSPORT_1_4);
			getLog(PASSPORT_1_4);
		}

		/**
		 * 0 reports edge, 1 skin and 2 clothes, matching the 0/1/2 order noted on passport_1_6.
		 */
		public static void passportEditLayUse(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "edge";
				break;
			case 1:
				val = "skin";
				break;
			case 2:
				val = "clothes";
				break;

			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PASSPORT_1_6, val);
			getLog(PASSPORT_1_6 + "_" + val);
		}

		public static void passportPayFinishDialogShow() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PASSPORT_1_9);
			getLog(PASSPORT_1_9);
		}

		public static void passportSelectedLayBtnClick() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PASSPORT_1_10);
			getLog(PASSPORT_1_10);
		}

		public static void passportCheckAddress() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PASSPORT_1_14);
			getLog(PASSPORT_1_14);
		}

	}

	// 个人中心
	public static class Personal {
		// 进入个人页面的次数以及转化比率
		private static final String PERSONAL_1_1 = "Personal_1_1";
		// 动态面板展示
		private static final String PERSONAL_1_2 = "Personal_1_2";
		// 动态面板点击
		private static final String PERSONAL_1_3 = "Personal_1_3";
		// 在动态面板中点击移除之后的统计
		private static final String PERSONAL_1_4 = "Personal_1_4";
		private static final String PERSONAL_1_5 = "Personal_1_5";
		// 注册入口
		private static final String PERSONAL_1_6 = "Personal_1_6";
		// 在个人页面点击动态按钮进行统计
		private static final String PERSONAL_1_7 = "Personal_1_7";
		private static final String PERSONAL_1_8 = "Personal_1_8";
		// 填写错误时候的统计页面
		private static final String PERSONAL_1_9 = "Personal_1_9";
		private static final String PERSONAL_1_10 = "Personal_1_10";
		private static final String PERSONAL_1_11 = "Personal_1_11";
		// 登录页面按钮
		private static final String PERSONAL_1_12 = "Personal_1_12";
		// 登录错误提示
		private static final String PERSONAL_1_13 = "Personal_1_13";
		private static final String PERSONAL_1_14 = "Personal_1_14";
		private static final String PERSONAL_1_15 = "Personal_1_15";
		private static final String PERSONAL_1_16 = "Personal_1_16";
		// 找回密码页面邮箱点击
		private static final String PERSONAL_1_17 = "Personal_1_17";
		private static final String PERSONAL_1_18 = "Personal_1_18";
		private static final String PERSONAL_1_19 = "Personal_1_19";
		// 完善个人信息
		private static final String PERSONAL_1_20 = "Personal_1_20";
		// 性别
		private static final String PERSONAL_1_21 = "Personal_1_21";
		// 签名
		private static final String PERSONAL_1_22 = "Personal_1_22";
		// email
		private static final String PERSONAL_1_23 = "Personal_1_23";

		public static void personalRegisterLayShow(int key) {
			switch (key) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				break;
			case 6:
				break;
			}
		}

		public static void personalRegisterLayBtnClick(int key) {
			switch (key) {
			case 0:
				break;
			}
		}

		/**
		 * Codes 0 to 8 name the tapped area of the personal page, from enter to nearby. Other
		 * codes send an empty value under Personal_1_1.
		 */
		public static void personalLayClick(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "enter";
				break;
			case 1:
				val = "back";
				break;
			case 2:
				val = "header";
				break;
			case 3:
				val = "cloud";
				break;
			case 4:
				val = "order";
				break;
			case 5:
				val = "message";
				break;
			case 6:
				val = "fans";
				break;
			case 7:
				val = "feedback";
				break;
			case 8:
				val = "nearby";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_1, val);
			getLog(PERSONAL_1_1 + "_" + val);
		}

		public static void personalMessageShow(String key, String time) {
			// The value is key, time and SystemUtil.getLocationInfo() joined with no separator;
			// for example key "a" and time "5" give "a5" followed by the location text.
			// getLocationInfo is called once for each sink. The click and remove methods below
			// build their values the same way.
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_2, key + time + SystemUtil.getLocationInfo());
			getLog(PERSONAL_1_2 + "_" + key + time + SystemUtil.getLocationInfo());
		}

		public static void personalMessageClick(String key, String time) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_3, key + time + SystemUtil.getLocationInfo());
			getLog(PERSONAL_1_3 + "_" + key + time + SystemUtil.getLocationInfo());
		}

		public static void personalMessageRemove(String key, String time) {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_4, key + time + SystemUtil.getLocationInfo());
			getLog(PERSONAL_1_4 + "_" + key + time + SystemUtil.getLocationInfo());
		}

		/**
		 * Codes 0 to 7 name the screen the register entry was used from. Other codes send an empty
		 * value under Personal_1_6.
		 */
		public static void personalRegisterClick(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "FeedBack";
				break;
			case 1:
				val = "Store";
				break;
			case 2:
				val = "EffectDetail";
				break;
			case 3:
				val = "Setting";
				break;
			case 4:
				val = "Cart";
				break;
			case 5:
				val = "Center";
				break;
			case 6:
				val = "Center_Cloud";
				break;
			case 7:
				val = "Gallery_Cloud";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_6, val);
			getLog(PERSONAL_1_6 + "_" + val);
		}

		public static void personalLoginLayBtnClick(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "findpassword";
				break;
			case 1:
				val = "login";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_12, val);
			getLog(PERSONAL_1_12 + "_" + val);
		}

		/**
		 * An if chain stands in for a switch: 0, 1 and 2 map to the three error tips, and any
		 * other key sends an empty value.
		 */
		public static void personalLoginErrorTipsShow(int key) {
			String val = "";
			if (key == 0) {
				val = "enter_email";
            } else if (key == 1) {
                val = "enter_password";
            } else if (key == 2) {
                val = "password_error";
            }
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_13, val);
			getLog(PERSONAL_1_13 + "_" + val);
		}

		/**
		 * 0 reports num_0_9, 1 email and 2 already_regist. Other codes send an empty value under
		 * Personal_1_9.
		 */
		public static void personalRegisterErrorTips(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "num_0_9";
				break;
			case 1:
				val = "email";
				break;
			case 2:
				val = "already_regist";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_9, val);
			getLog(PERSONAL_1_9 + "_" + val);
		}

		/**
		 * 0 reports man, 1 woman, 2 ok and 3 back. Other codes send an empty value.
		 */
		public static void personalGender(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "man";
				break;
			case 1:
				val = "woman";
				break;
			case 2:
				val = "ok";
                break;
            case 3:
                val = "back";
                break;
            }
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_21, val);
			getLog(PERSONAL_1_21 + "_" + val);
		}

		public static void personalSignature(int key) {
			// Only 0 reports "ok"; every other key reports "back".
			String val = "back";
			if (key == 0)
				val = "ok";
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_22, val);
			getLog(PERSONAL_1_22 + "_" + val);
		}

		/**
		 * 0 reports success, 1 fail and 2 back under Personal_1_23.
		 */
		public static void personalEmail(int key) {
			String val = "";
			switch (key) {
			case 0:
				val = "success";
				break;
			case 1:
				val = "fail";
				break;
			case 2:
				val = "back";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_23, val);
			getLog(PERSONAL_1_23 + "_" + val);
		}

		/**
		 * The three profile ids map to changeNickName, changeFace and quit. The logout id reports
		 * "quit" here, while Setting.settingPersonal reports the same id as quit_login under a
		 * different event.
		 */
		public static void personalLayBtnClick(int key) {
			String val = "";
			switch (key) {
			case R.id.id_personal_information_nickname_parent:
				val = "changeNickName";
				break;
			case R.id.id_personal_information_face_parent:
				val = "changeFace";
				break;
			case R.id.id_personal_information_logoutBtn:
				val = "quit";
				break;
			}
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_20, val);
			getLog(PERSONAL_1_20 + "_" + val);
		}

		public static void personalPasswordFindBackLayEmailClick() {
			MobclickAgent.onEvent(PgCameraApplication.getAppContext(), PERSONAL_1_17);
			getLog(PERSONAL_1_17);
		}
	}

}
