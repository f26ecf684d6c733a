/*
 * Carries one share request between the caller, WebShareModel and the upload call. It holds the
 * photo bytes or the cloud-share info, the caption and tags, the location and device fields, and
 * values that WebShareModel fills in during a run. The model sets timespan, crc32, once, pid and
 * encode_site_info itself. It also compares title, style_id, crc32, at and location with the
 * previous request to decide whether to reuse a picture id. The class only stores and returns
 * values, with no checks.
 */
package com.renbenix.share.website;

import com.renbenix.share.CloudShareInfo;

/**
 * 把网站的分享以下信息需要加入
 */
public class WebShareBean {
	// 照片分享
	private byte[] media;
	/**
	 * One of the five fields compared with the previous photo share; all five must match for the
	 * picture id and once value to be reused.
	 */
	private String title;	
	/**
	 * Also part of that five-field comparison with the previous photo share.
	 */
	private String style_id;	 
	/**
	 * Also compared with the previous photo share before the picture id is reused.
	 */
	private String at;	 
	/**
	 * Filled by WebShareModel.run from the final site list, after expired sites are removed, just
	 * before the upload.
	 */
	private String encode_site_info;
	private String effect;	 
	/** 照片上载的时候用来区别是否为同一张图片*/
	private String crc32;
	/** 每次分享的时候必须是不一样的，同样的分享不能重复分享*/
	private String once;
	/** 当调照片发布时候返回成功后，保存此值，当第二照片发布的时候内容是一样的，则直接分享*/
	private String pid;
	/** 照片或云分享区分*/
	private int shareType;
	/** 把时间转换成时间戳 **/
	private String timespan;
	private String version;
	private String camera_model;
	/**
	 * Must be non-empty whenever a site with code "jiepang" is in the share list, or startShare
	 * stops with noLocationIdForJiepang.
	 */
	private String location_id;
	/**
	 * Starts as a single space rather than null, so the null check in the previous-share
	 * comparison passes unless a caller sets it to null.
	 */
	private String location = " ";
	private String address;
	private String longitude;
	private String latitude;
	private String altitude;
	/**
	 * Read for every share type other than 1; startShare calls isAudioPhoto on it without a null
	 * check, so cloud shares must set it.
	 */
	private CloudShareInfo cloudShareInfo;

	//声波图分享
	private String mSoundInfo;

	public String getAddress() {
		return address;
	}
	public String getAltitude() {
		return altitude;
	}
	public String getAt() {
		return at;
	}
	public String getCamera_model() {
		return camera_model;
	}

	public CloudShareInfo getCloudShareInfo()
	{
		return cloudShareInfo;
	}
	public String getCrc32() {
		return crc32;
	}
	public String getEffect() {
		return effect;
	}
	public String getEncode_site_info() {
		return encode_site_info;
	}
	public String getLatitude() {
		return latitude;
	}

	public String getLocation() {
		return location;
	}

	public String getLocation_id() {
		return location_id;
	}

	public String getLongitude() {
		return longitude;
	}
	
	/**
	 * Returns the stored array itself; run computes the CRC over its full length for type 1
	 * shares, so it must be non-null for photo shares.
	 */
	public byte[] getMedia() {
		return media;
	}

	public String getOnce() {
		return once;
	}

	public String getPid() {
		return pid;
	}
	public int getShareType() {
		return shareType;
	}
	public String getSoundInfo() {
		return mSoundInfo;
	}
	public String getStyle_id() {
		return style_id;
	}
	public String getTimespan() {
		return timespan;
	}
	public String getTitle() {
		return title;
	}
	public String getVersion() {
		return version;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
	public void setAt(String at) {
		this.at = at;
	}
	public void setCamera_model(String cameraModel) {
		this.camera_model = cameraModel;
	}

	public void setCloudShareInfo(CloudShareInfo cloudInfo)
	{
		this.cloudShareInfo = cloudInfo;
	}
	public void setCrc32(String crc32) {
		this.crc32 = crc32;
	}
	public void setEffect(String effect) {
		this.effect = effect;
	}
	public void setEncode_site_info(String encodeSiteInfo) {
		this.encode_site_info = encodeSiteInfo;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	public void setLocation_id(String locationId) {
		this.location_id = locationId;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setMedia(byte[] media) {
		this.media = media;
	}

	public void setOnce(String once) {
		this.once = once;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setShareType(int shareType) {
		this.shareType = shareType;
	}
	public void setSoundInfo(String soundInfo) {
		this.mSoundInfo = soundInfo;
	}
	public void setStyle_id(String styleId) {
		this.style_id = styleId;
	}
	public void setTimespan(String timespan) {
		this.timespan = timespan;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	
	public void setVersion(String version) {
		this.version = version;
	}
}
