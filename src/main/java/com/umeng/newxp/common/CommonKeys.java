/*
 * Holds shared constants: mostly snake_case key names, some short keys used as they stand, a few
 * literal values, two broadcast action codes and Chinese UI labels. Nothing here computes, and
 * every member is a compile-time constant. Java therefore inlines each one into the classes that
 * read it, so a changed value reaches those classes only when they are recompiled.
 */
package com.umeng.newxp.common;

public class CommonKeys {
    // basic info
    public static final String sdkVersion = "sdk_version";
    public static final String protocolVersion = "protocol_version";
    public static final String rid = "rid";
    public static final String tcost = "tcost";
    public static final String appKey = "app_key";
    public static final String slotId = "slot_id";

    // device info
    public static final String deviceId = "device_id";
    public static final String deviceModel = "device_model";
    public static final String os = "os";
    public static final String os_version = "os_version";
    public static final String locale = "locale";
    public static final String timezone = "timezone";
    public static final String resolution = "resolution";

    // network
    public static final String access = "access";
    public static final String accessSubtype = "access_subtype";

    public static final String carrier = "carrier";

    public static final String lat = "lat";
    public static final String lng = "lng";
    public static final String gpst = "gpst";

    // other info
    public static final String cpu = "cpu";
    public static final String time = "time";
    public static final String keywords = "keywords";
    public static final String autofill = "autofill";
    public static final String require_desc = "require_desc";

    // content
    public static final String exchange = "exchange";
    public static final String more = "more";
    public static final String template = "template";

    // device key
    public static final String device_key = "device_key";

    // device info
    public static final String country = "country";
    public static final String language = "language";
    public static final String date = "date";

    // package info
    public static final String appPackageName = "app_package_name";
    public static final String appVersionName = "app_version_name";
    public static final String appVersionCode = "app_version_code";

    /**
     * These short keys hold different text from the longer app package keys above, so the two sets
     * are not interchangeable.
     */
    public static final String apnm = "apnm";
    public static final String apvn = "apvn";
    public static final String apvc = "apvc";
    public static final String adnm = "adnm";

    public static final String layout = "layout";
    public static final String idKey = "id";
    public static final String drawable = "drawable";
    public static final String orientation = "orientation";

    public static final String actionType = "action_type";
    public static final String actionIndex = "action_index";
    public static final String contentType = "content_type";
    public static final String layoutType = "layout_type";
    public static final String pageContentType = "page_content_type";
    public static final String displayStyle = "display_style";
    public static final String pageLevel = "page_level";
    public static final String channel = "channel";

    public static final String idmd5 = "idmd5";
    public static final String mc = "mc";
    public static final String new_num = "new_num";

    // data key
    public static final String dmKey = "dm";
    public static final String onKey = "on";
    public static final String tmKey = "tm";
    public static final String luKey = "lu";

    // promoter
    public static final String promoter = "promoter";
    public static final String promoters = "promoters";

    // ad info
    public static final String sid = "sid";
    public static final String title = "title";
    public static final String adWords = "ad_words";
    public static final String description = "description";
    public static final String category = "category";
    public static final String price = "price";
    public static final String provider = "provider";
    public static final String size = "size";
    public static final String img = "img";
    public static final String icon = "icon";
    public static final String url = "url";
    public static final String urlInApp = "url_in_app";
    public static final String bid = "bid";
    public static final String displayType = "display_type";
    public static final String landingType = "landing_type";
    public static final String landingImage = "landing_image";
    public static final String source = "source";
    public static final String status = "status";
    public static final String preload = "preload";
    public static final String filter = "filter";


    public static final String textSize = "text_size";
    public static final String textFont = "text_font";
    public static final String textColor = "text_color";
    public static final String animIn = "anim_in";
    public static final String showSize = "show_size";




    public static final String newValue = "new";

	/**
	 * Unlike most of its neighbours, platform holds a value, the text android, not a key name.
	 */
	public static final String platform = "android";
    public static final String dginfo = "dginfo";
    public static final String ts = "ts";
	
	/**
	 * A number stored as text, so a reader must parse it, for example with Float.parseFloat,
	 * before doing any comparison.
	 */
	public static final String threshold = "0.04";

    // broadcast
    public static final String broadcastActionKey = "boradcast_action_key";
    /**
     * UBroadcastReceiver calls onShow for 17 and onDismiss for 18. Any new code must differ from
     * both, and from -1, which the receiver gets when the key is missing.
     */
    public static final int showAction = 17;
    public static final int dismissAction = 18;
    public static final String interval = "interval";
    /**
     * The four letters null as text, not a Java null, so an equals check against it is not the
     * same as a == null test.
     */
    public static final String nullValue = "null";

    // keys
    public static final String unknownValue = "Unknown";
    public static final String appKeyName = "UMENG_APPKEY";
    /**
     * Network names stored as display values, Wi-Fi and 2G/3G, rather than as keys.
     */
    public static final String wifi = "Wi-Fi";
    public static final String cellular = "2G/3G";
    /**
     * These are distinct strings, so a time stored under one key is not found under the other.
     */
    public static final String exchangeLastRequestTime = "exchange_last_request_time";
    public static final String lastRequestTime = "last_request_time";

    public static final String adName = "adName";
    public static final String adUrl = "adUrl";

    public static final String reportLog = "reportLog";

    /**
     * The developer and name labels begin with a space, and updatedAtLabel ends in several spaces,
     * so text joined to them keeps that spacing.
     */
    public static final String developerLabel = " 开发:";
    public static final String nameLabel = " 名称:";
    public static final String updatedAtLabel = "更新于:     ";
    /**
     * viewMoreLabel reads "view more" and the download labels read "download".
     */
    public static final String viewMoreLabel = "查看更多";
    /**
     * Three fields hold the same text, so changing one does not change the others.
     */
    public static final String downloadLabel = "下载";
    public static final String downloadButtonLabel = "下载";
    public static final String downloadActionLabel = "下载";
}
