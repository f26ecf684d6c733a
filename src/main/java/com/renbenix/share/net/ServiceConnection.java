/*
 * Builds and sends the share module's requests to its back end, returning the raw response text.
 * Many methods put app version, locale, cloud user id and call-specific values into a query
 * string, then call addSig to append an MD5 signature computed over the sorted parameters.
 * sharePhotoes instead collects its fields in a sorted map, signs them with generateShareSig and
 * uploads them as a multipart body, reporting progress through IShareProcess. getAtSinaSearch is
 * the one method that parses its reply, turning it into an AtBean. Instances keep only a Context,
 * which is used for version, user id, local key, IMEI and network-type lookups.
 */
package com.renbenix.share.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.CloudShareInfo;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.at.AtAttentionBean;
import com.renbenix.share.at.AtBean;
import com.renbenix.share.bind.BindSharedPreferences;
import com.renbenix.share.util.Base64;
import com.renbenix.lib.util.MD5;
import com.renbenix.share.util.ShareModuleUtil;
import com.renbenix.share.website.IShareProcess;
import com.renbenix.share.website.WebShareBean;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mineRio.Android.Camera360.R;

/**
 * 服务连接类.
 * 所有从后台获取信息都通过这个链接类
 * 
 */
public class ServiceConnection {

	/**
	 * Context used for the version, cloud user id, local key, network type and IMEI lookups in the
	 * instance methods.
	 */
	private Context mContext;
	/**
	 * Shared instance, created on the first getServiceConnection call. After that, the Context
	 * passed on later calls is not used.
	 */
	private static ServiceConnection mSC;
	public ServiceConnection(Context context){
		mContext=context;
	}
	/**
	 * Returns the same object on every call after the first.
	 */
	public static ServiceConnection getServiceConnection(Context context){
		if(mSC==null){
			mSC=new ServiceConnection(context);
		}
		return mSC;
	}

	/**
	 * 生成 sig
	 *@param sb StringBuilder
	 */
	public static void addSig(StringBuilder sb) {

		// Everything after the first "?" is treated as the query. When there is no "?", indexOf
		// gives -1 and substring(0) takes the whole builder, which is how setAttention signs a
		// bare POST body.
		int index = sb.indexOf("?");
		String oriUri = sb.substring(index + 1);
		// Each element is a whole "key=value" string. Arrays.asList gives a fixed-size list, which
		// can still be sorted in place.
		List<String> params = Arrays.asList(oriUri.split("&"));
		// Sorts by the full "key=value" text, not by key alone. For example, "v=7&lang=zh&cuid=5"
		// sorts to cuid=5, lang=zh, v=7, and these are joined with no separator into
		// "cuid=5lang=zhv=7" before hashing. Values are hashed exactly as they appear in the URL,
		// so any URL-encoding is part of the signed text.
		Collections.sort(params, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		StringBuilder sb1 = new StringBuilder();
		for (String p : params) {
			sb1.append(p);
		}
		try {
			// The sig is appended after hashing, so it never feeds its own input. If the MD5
			// helper throws, the trace is printed and the URL is left without a sig parameter.
			sb.append("&sig=").append(MD5.renbenixMD5(sb1.toString()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成用户分享SIG的方法
	 * @param params
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String generateShareSig(Map<String, String> params) throws UnsupportedEncodingException {

		// Pairs are concatenated in the map's iteration order with no separator, for example
		// "cuid=5once=ab". With the TreeMap from sharePhotoes that order is ascending key order.
		// Null or empty values are skipped, the same rule sharePhotoes uses when adding multipart
		// parts, so the signed set matches the sent set.
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!TextUtils.isEmpty(entry.getValue())) {
				builder.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return MD5.renbenixMD5(builder.toString());
	}
	
	/**
	 * 绑定
	 * 
	 * @return json
	 * @throws IOException
	 */
	public String getBindObject()
			throws IOException {

		// Fixed dispatcher endpoint. The query carries v, lang and cuid and is signed before the
		// GET, and the raw JSON text is returned.
		StringBuilder sb = new StringBuilder("http://share.photoapp.example/dispatcher.json");

		sb.append("?");
		sb.append("v=").append(ShareModuleUtil.getMyVersion(mContext));
		sb.append("&lang=").append(ShareModuleUtil.getLocationInfo());
		sb.append("&cuid=").append(ShareAccess.getCloudUserId(mContext));
		
		addSig(sb);

		// Logs the full signed URL, including the cuid.
		GLogger.e("sync", "synchronize request = " + sb);
		return NetConnection.getForNormal(sb.toString());
	}

	/**
	 * 登出
	 * 
	 * @param siteCode
	 * @param cuid
	 * @param uid
	 * @return json
	 * @throws ConnectTimeoutException
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String loginout(String siteCode, String cuid,String uid)
			throws ConnectTimeoutException, SocketTimeoutException,
			ClientProtocolException, IOException {
		String version = ShareModuleUtil
				.getMyVersion(mContext);
		
		// The base address is the auth address of the dispatch bean held in BindSharedPreferences,
		// so that bean must be available before this call.
		StringBuilder sb = new StringBuilder(BindSharedPreferences.getServerDispatchBean(mContext).getAuth());
		
		sb.append("/ca_loginout.json");
		
		sb.append("?");

		// Site code, cuid and uid are appended as given, without URL-encoding, and the signature
		// covers them in that form.
		sb.append("site=").append(siteCode).append("&");
		sb.append("v=").append(version).append("&");
		sb.append("lang=").append(ShareModuleUtil.getLocationInfo()).append("&");
		sb.append("cuid=").append(cuid).append("&");
		sb.append("uid=").append(uid);
		
		addSig(sb);

		GLogger.e("JTest1107", "log out request = " + sb);
		return NetConnection.getForNormal(sb.toString());
	}

	/**
	 * 获取 美图明信片链接
	 * 
	 * @param url
	 * @param info
	 * @param title
	 * @param website
	 * @return json
	 */
	public String getPhotoWallLinks(String url, CloudShareInfo info,String title,String website) throws IOException {

		// Posted through ShareAccess.post with no sig parameter. aids is always an empty JSON
		// array "[]", and sideCode wraps the single site code in a one-element array, for example
		// "a1" becomes ["a1"].
		Map<String, String> params = new HashMap<String, String>();

		params.put("pids", info.getPidsJsonString());
		params.put("aids", new JSONArray().toString());
		params.put("title", title);
		JSONArray array = new JSONArray();
		array.put(website);
		params.put("sideCode", array.toString());
		params.put("isWallLink", "1");
		params.put("themeName", info.themeName);
		params.put("localkey", ShareAccess.loadLocalKey(mContext));
		params.put("app_key", "YOUR_APP_KEY");

		return ShareAccess.post(url, params);
	}
	/**
	 * 获取 美图明信片链接
	 * 
	 * @param url
	 * @param info
	 * @param title
	 * @param siteList 绑定的网站列表
	 * @return json
	 */
	public String getPhotoWallLinks(String url, CloudShareInfo info,String title,List<WebSiteInfoBean> siteList) throws IOException {

		// Same request as the single-site overload, but sideCode lists each bean's site_code in
		// list order. An empty list gives "[]".
		Map<String, String> params = new HashMap<String, String>();

		params.put("pids", info.getPidsJsonString());
		params.put("aids", new JSONArray().toString());
		params.put("title", title);
		JSONArray array = new JSONArray();
		for (WebSiteInfoBean webSiteInfoBean : siteList) {
			array.put(webSiteInfoBean.site_code);
		}
		params.put("sideCode", array.toString());
		params.put("isWallLink", "1");
		params.put("themeName", info.themeName);
		params.put("localkey", ShareAccess.loadLocalKey(mContext));
		params.put("app_key", "YOUR_APP_KEY");

		return ShareAccess.post(url, params);
	}

	/**
	 * 获取AT网站名称以及好友
	 * @param dispatchUrl 商城服务器地址
	 * @param context
	 * @param siteInfo 网站名称
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String getAt(String dispatchUrl, Context context, List<WebSiteInfoBean> siteInfo)
			throws ConnectTimeoutException, SocketTimeoutException, ClientProtocolException, IOException {
		// sil is the site list encoded by ShareModuleUtil. The result is returned unparsed.
		StringBuilder sb = new StringBuilder(dispatchUrl);
		sb.append("/at.json?");
		sb.append("v=").append(ShareModuleUtil.getMyVersion(mContext)).append("&");
		sb.append("sil=").append(ShareModuleUtil.getEncodeSiteInfo(siteInfo)).append("&");
		sb.append("lang=").append(ShareModuleUtil.getLocationInfo());
		addSig(sb);
		return NetConnection.getForNormal(sb.toString());
	}

	/**
	 * 获取网站搜索AT联想词.
	 * 
	 * @param dispatchUrl
	 * @param camera360WebSiteInfoBean
	 * @param searchName
	 * @return json
	 * @throws IOException
	 * @throws JSONException
	 */
	public AtBean getAtSinaSearch(String dispatchUrl, WebSiteInfoBean camera360WebSiteInfoBean, String searchName)
			throws IOException, JSONException {
		// The one site bean is wrapped in a list so it can go through the same sil encoding as
		// getAt.
		StringBuilder sb = new StringBuilder(dispatchUrl);
		List<WebSiteInfoBean> siteInfo = new ArrayList<WebSiteInfoBean>();
		siteInfo.add(camera360WebSiteInfoBean);
		sb.append("/atSuggest.json?");
		sb.append("v=").append(ShareModuleUtil.getMyVersion(mContext)).append("&");
		sb.append("sil=").append(ShareModuleUtil.getEncodeSiteInfo(siteInfo)).append("&");
		sb.append("lang=").append(ShareModuleUtil.getLocationInfo()).append("&");
		// The search text is URL-encoded as UTF-8 before addSig, so the signature covers the
		// encoded form.
		sb.append("q=").append(URLEncoder.encode(searchName, "UTF-8"));
		addSig(sb);
		GLogger.d("cx", "getAtSinaSearch:" + sb.toString());
		String result = NetConnection.getForNormal(sb.toString());
		// getString throws JSONException when "status" is missing, and that exception propagates
		// to the caller.
		JSONObject object = new JSONObject(result);
		// Stays null when the top-level status is not "200" or when no site entry reports "200".
		AtBean atBean = null;
		if ("200".equals(object.getString("status"))) {
			JSONArray sitesObj = object.getJSONArray("sites");
			// Each site whose status is "200" creates a fresh AtBean that replaces the previous
			// one, so only the last such site is returned.
			for (int i = 0; i < sitesObj.length(); i++) {
				JSONObject siteObj = sitesObj.getJSONObject(i);
				if ("200".equals(siteObj.getString("status"))) {
					atBean = new AtBean();
					atBean.setLastTime(System.currentTimeMillis());
					String siteCode = siteObj.getString("site_code");
					atBean.setSite_code(siteCode);
					// Installs an empty map when the new bean has none, so the friend loop below
					// can always add to it.
					if (atBean.getmAttentionMap() == null) {
						atBean.setmAttentionMap(new HashMap<String, AtAttentionBean>());
					}
					// optJSONArray returns null when "friends" is absent. In that case the bean is
					// returned with an empty map.
					JSONArray friends = siteObj.optJSONArray("friends");
					if (friends != null) {
						for (int j = 0; j < friends.length(); j++) {
							JSONObject friendObj = friends.getJSONObject(j);
							AtAttentionBean bean = new AtAttentionBean();
							bean.setName(friendObj.getString("name"));
							bean.setUid(friendObj.getString("uid"));
							bean.setAt(bean.getName());
							// Every friend is tagged with the requested site's name, uses its name
							// as the @ text and gets the default portrait drawable.
							bean.setSite(camera360WebSiteInfoBean.site_name);
							bean.setDefHead(R.drawable.img_portal_defaut);
							// Keyed by uid, so a repeated uid replaces the earlier entry.
							atBean.getmAttentionMap().put(bean.getUid(), bean);
						}
					}
				}
			}
		}
		return atBean;
	}

	/**
	 * 获取位置信息.
	 *@param dispatchUrl 商城服务器地址
	 *@param context
	 *@param lat 纬度
	 *@param lon 经度
	 *@param alt 高度
	 *@param lm 地点名 默认""
	 *@return
	 *@throws ConnectTimeoutException
	 *@throws SocketTimeoutException
	 *@throws ClientProtocolException
	 *@throws IOException
	 */
	public String getLocation(String dispatchUrl, Context context, String lat, String lon, String alt, String lm)
			throws ConnectTimeoutException, SocketTimeoutException, ClientProtocolException, IOException {
		StringBuilder sb = new StringBuilder(dispatchUrl);
		sb.append("/location.json?");
		// The current millisecond time makes each URL and its signature distinct.
		sb.append("o=").append(System.currentTimeMillis()).append("&");
		sb.append("v=").append(ShareModuleUtil.getMyVersion(mContext)).append("&");
		sb.append("lang=").append(ShareModuleUtil.getLocationInfo()).append("&");
		sb.append("lat=").append(lat).append("&");
		sb.append("lon=").append(lon).append("&");
		sb.append("alt=").append(alt).append("&");
		// lm is appended without encoding. The default "" still produces an "lm=" pair, which is
		// included in the signature.
		sb.append("lm=").append(lm).append("&");
		sb.append("cuid=").append(ShareAccess.getCloudUserId(mContext));
		addSig(sb);
		return NetConnection.getForNormal(sb.toString());
	}

	/**
	 * 绑定关系查询.
	 *@param dispatchUrl 商城服务器地址
	 *@param siteInfo
	 *@return
	 *@throws ConnectTimeoutException
	 *@throws SocketTimeoutException
	 *@throws ClientProtocolException
	 *@throws IOException
	 */
	public String isBind(String dispatchUrl, Context context, List<WebSiteInfoBean> siteInfo)
			throws ConnectTimeoutException, SocketTimeoutException, ClientProtocolException, IOException {
		StringBuilder sb = new StringBuilder(dispatchUrl);
		// Unlike getAt, this query has no lang parameter.
		sb.append("/loginc.json?");
		sb.append("v=").append(ShareModuleUtil.getMyVersion(mContext)).append("&");
		sb.append("sil=").append(ShareModuleUtil.getEncodeSiteInfo(siteInfo)).append("&");
		sb.append("cuid=").append(ShareAccess.getCloudUserId(mContext));
		addSig(sb);
		return NetConnection.getForNormal(sb.toString());
	}

	/**
	 * 查询版本阿新
	 *@param dispatchUrl 商城服务器地址
	 *@param contex
	 *@param params 参数和 商城服务器固定方法
	 *@return
	 *@throws ConnectTimeoutException
	 *@throws SocketTimeoutException
	 *@throws ClientProtocolException
	 *@throws IOException
	 */
	public String isNeedUpdate(String dispatchUrl, Context contex, Map<String, String> params)
			throws ConnectTimeoutException, SocketTimeoutException, ClientProtocolException, IOException {
		// Entries are copied in the map's iteration order, each followed by "&", so the URL ends
		// in "&", or in "?" when the map is empty. Values are not encoded and no sig is added.
		StringBuilder sb = new StringBuilder(dispatchUrl);
		sb.append("?");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(entry.getValue());
			sb.append("&");
		}
		return NetConnection.getForNormal(sb.toString());
	}

	public String getWebSites() throws IOException {

		// Same query and signing as getBindObject, against the v4 dispatcher path.
		StringBuilder sb = new StringBuilder("http://share.photoapp.example/v4/dispatcher.json");

		sb.append("?");
		sb.append("v=").append(ShareModuleUtil.getMyVersion(mContext));
		sb.append("&lang=").append(ShareModuleUtil.getLocationInfo());
		sb.append("&cuid=").append(ShareAccess.getCloudUserId(mContext));
		
		addSig(sb);

		GLogger.e("requestDispatch", "request = \n" + sb);

		return NetConnection.getForNormal(sb.toString());
	}
	
	/**
	 * 方法：单独关注
	 * @param dispatchUrl
	 * @param siteName <String> 单个网站的编号
	 * @return
	 * @throws IOException 
	 */
	public static  String setAttention(String dispatchUrl,String siteName) throws IOException {

		// The site code is Base64-encoded from its UTF-8 bytes. The method is static, so the
		// version is looked up with a null Context.
		byte[] encodeSiteInfo = Base64.encode(siteName.toString().getBytes("UTF-8"));
		String encode_site_info = new String(encodeSiteInfo, "UTF-8");

		StringBuilder sb = new StringBuilder(dispatchUrl);
		sb.append("/v4/focusc360.json");
		
		String tempUrl = sb.toString();
		
		// This body has no "?", so addSig signs the whole string and appends the sig to the POST
		// body rather than to the URL.
		StringBuilder sb1 = new StringBuilder();
		sb1.append("encode_site_info").append("=").append(encode_site_info).append("&");
		sb1.append("v").append("=").append(ShareModuleUtil.getMyVersion(null));

		addSig(sb1);
		
		String params = sb1.toString();

		GLogger.i("SetAttention", "url="+tempUrl+";param="+params);
		
		String res = NetConnection.post(tempUrl, 2000, 3000,params);

		GLogger.i("SetAttention", "response = "+res);
		
		return res;
	}

	/**
	 * 上传图片分享
	 * 
	 * @param webShareBean
	 * @param url
	 * @param context
	 * @param shareProcess
	 * @param albumUrl
	 * @return json
	 * @throws IOException
	 */
	public String sharePhotoes(WebShareBean webShareBean, String url, Context context,
			final IShareProcess shareProcess,String albumUrl) throws IOException {

		// A TreeMap keeps keys sorted, so generateShareSig hashes them in key order and the
		// multipart parts are added in that same order.
		final Map<String, String> params = new TreeMap<String, String>();

		if (webShareBean.getShareType() == 1) {
			// pid is sent only when it is non-null, not "0" and not empty. crc32 is put for every
			// type-1 share, though an empty value is later dropped from both the sig and the
			// parts.
			if (webShareBean.getPid() != null && !"0".equals(webShareBean.getPid()) && !"".equals(webShareBean.getPid())) {
				params.put("pid", webShareBean.getPid());
			}
				params.put("crc32", webShareBean.getCrc32());
		}
		// These values are put even when null. Null ones are skipped later by the empty-value
		// checks in both signing and part building.
		params.put("cuid", ShareAccess.getCloudUserId(mContext));
		params.put("once", webShareBean.getOnce());
		params.put("timespan", webShareBean.getTimespan());
		params.put("title", webShareBean.getTitle());
		params.put("effect", webShareBean.getEffect());
		
		params.put("device_name", Build.MODEL);
		params.put("client_os_version", Build.VERSION.RELEASE);
		params.put("client_lang", ShareModuleUtil.getLocationInfo());
		params.put("client_imei", ShareModuleUtil.getIMEI(context));
		
		params.put("style_id", webShareBean.getStyle_id());
		params.put("version", ShareModuleUtil.getMyVersion(context));
		
		if (webShareBean.getCamera_model() != null) {
			params.put("camera_model", webShareBean.getCamera_model());
		}
		
		params.put("encode_site_info", webShareBean.getEncode_site_info());
		params.put("network_type", ShareModuleUtil.getNetType(mContext));
		
		// Network, device, client version and locale are sent a second time under c-prefixed keys.
		params.put("cnet", ShareModuleUtil.getNetType(mContext));
		params.put("cdeivce", Build.MODEL);
		params.put("cclient", ShareModuleUtil.getMyVersion(context));
		params.put("clang", ShareModuleUtil.getLocationInfo());

		// Latitude and longitude are each sent under two keys, and only when they are present.
		if (webShareBean.getLatitude() != null) {
			params.put("latitude", webShareBean.getLatitude());
			params.put("clatitude", webShareBean.getLatitude());
		}
		if (webShareBean.getLongitude() != null) {
			params.put("longitude", webShareBean.getLongitude());
			params.put("clongitude", webShareBean.getLongitude());
		}
		if (webShareBean.getAltitude() != null) {
			params.put("altitude", webShareBean.getAltitude());
		}
		if (webShareBean.getAddress() != null) {
			params.put("address", webShareBean.getAddress());
		}
		if(webShareBean.getLocation() != null){
			params.put("location",webShareBean.getLocation());
		}
		if (webShareBean.getLocation_id() != null) {
			params.put("location_id", webShareBean.getLocation_id());
		}
		// at is never null here. An empty value is still left out of the sig and the parts.
		params.put("at", webShareBean.getAt() == null ? "" : webShareBean.getAt());
		
		// Type 2 marks a cloud share that refers to uploaded items by key instead of sending image
		// bytes.
		if (webShareBean.getShareType() == 2) {
			params.put("share_version", "v2.3");
			
			// 图片参数格式：key_h_w，以逗号分隔
			StringBuilder picBuilder = new StringBuilder();
			// For items k1 (h 600, w 800) and k2 (h 480, w 640), the builder holds
			// "k1_600_800,k2_480_640,". The next step removes the trailing comma.
			for (int i = 0; i < webShareBean.getCloudShareInfo().getShareItems().size(); i++) {
				CloudShareInfo.ShareItem shareItem = webShareBean.getCloudShareInfo().getShareItems().get(i);
				picBuilder.append(shareItem.key).append("_").append(shareItem.h).append("_").append(shareItem.w).append(",");
			}
			picBuilder.delete(picBuilder.length() - 1, picBuilder.length());
			
			params.put("pic_urls", picBuilder.toString());
			// For an audio photo, cloud_key is the first item's key, and album_url is not sent. If
			// reading that key throws, the error is logged and cloud_key is left out.
			if (webShareBean.getCloudShareInfo().isAudioPhoto()) {
				try{
					params.put("cloud_key", webShareBean.getCloudShareInfo().getShareItems().get(0).key);
				} catch (Exception e) {
					e.printStackTrace();
					GLogger.i("share", "cloud share param photos is error");
				}
			}else{

				params.put("album_url",albumUrl);
			}
			
		}

		// Must run after every params.put, because the sig covers only what the map holds at this
		// point.
		String sig = generateShareSig(params);

		final ProgressMultiPartEntity mpre = new ProgressMultiPartEntity(null);

		mpre.setProgressListener(new ProgressMultiPartEntity.ProgressListener() {

			@Override
			public void transferred(long num) {
				// Scales sent bytes to 0–99, so the upload itself never reports 100. For example,
				// 500 of 1000 bytes gives 0.5, then 49.5, which is truncated to 49.
				float jd = (float) num / mpre.getContentLength();
				int rate = (int) (99 * jd);
				if (shareProcess != null)
					shareProcess.rate(rate);
			}
		});

		Iterator iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry e = (Map.Entry) iterator.next();
			// Skips null and empty values, the same rule generateShareSig applies, so the server
			// can recompute the same signature from the received parts.
			if (!TextUtils.isEmpty((String) e.getValue())) {
				// 参数（标题、位置名、地址、@等）转化为utf-8
				mpre.addPart((String) e.getKey(), new StringBody((String) e.getValue(), Charset.forName("utf-8")));
			}
		}
		// sig is added last as its own part and is not part of the signed text.
		mpre.addPart("sig", new StringBody(sig));

		// Raw image bytes are attached only for a type-1 share whose pid was left out above.
		if (webShareBean.getShareType() == 1 && !params.containsKey("pid")) {
			mpre.addPart("media", new ByteArrayBody(webShareBean.getMedia(), "photo.jpg"));
		}
		return NetConnection.uploadFile(url, mpre);
	}

	/**
	 * 获取绑定网站
	 *@param encryuid
	 *@param c
	 *@param siteCode 网站编号
	 *@return
	 *@throws ConnectTimeoutException
	 *@throws SocketTimeoutException
	 *@throws ClientProtocolException
	 *@throws IOException
	 */
	public String ssoBind(String dispatchUrl, String encryuid, Context c, String siteCode, String email)
			throws ConnectTimeoutException, SocketTimeoutException, ClientProtocolException, IOException {
		// Delegates with source fixed at 2.
		return ssoBind(dispatchUrl, encryuid, c, siteCode, email, 2);
	}

	/**
	 * 获取绑定网站
	 *@param encryuid
	 *@param c
	 *@param siteCode 网站编号
	 *@return
	 *@throws ConnectTimeoutException
	 *@throws SocketTimeoutException
	 *@throws ClientProtocolException
	 *@throws IOException
	 */
	public String ssoBind(String dispatchUrl, String encryuid, Context c, String siteCode, String email, int source)
			throws ConnectTimeoutException, SocketTimeoutException, ClientProtocolException, IOException {

		StringBuilder sb = new StringBuilder(dispatchUrl);
		sb.append("/addbinding.json?");
		sb.append("v=").append(ShareModuleUtil.getMyVersion(mContext)).append("&");
		sb.append("site=").append(siteCode).append("&");
		sb.append("lang=").append(ShareModuleUtil.getLocationInfo()).append("&");
		// encryuid is Base64-encoded from the platform's default-charset bytes. The email in f is
		// appended without encoding.
		sb.append("value=").append(new String(Base64.encode(encryuid.getBytes()))).append("&");
		sb.append("f=").append(email).append("&");
		sb.append("cuid=").append(ShareAccess.getCloudUserId(c)).append("&");
		sb.append("source=").append(source);
        addSig(sb);
		GLogger.e("JTest1107", "sso bind request = " + sb);
		return NetConnection.getForNormal(sb.toString());
	}

	/**
	 * 统计微信分享.
	 * @param dispatchUrl
	 * @param platform
	 * @return
	 */
	public String statForWeChat(String dispatchUrl, String platform) {
		// The IMEI is sent both as deviceid and as usid, and weiboid is always sent empty. This
		// query is not signed.
		String imei = ShareModuleUtil.getIMEI(mContext);
		
		StringBuilder sb = new StringBuilder(dispatchUrl);
		sb.append("/?");
		sb.append("deviceid=").append(imei).append("&");
		sb.append("idtype=").append("imei").append("&");
		sb.append("platform=").append(platform).append("&");
		sb.append("usid=").append(imei).append("&");
		sb.append("cuid=").append(ShareAccess.getCloudUserId(mContext)).append("&");
		sb.append("weiboid=");
		GLogger.i("share", "Stat for wechat url:" + sb.toString());
		String result = null;
		// Every listed network failure is caught and printed, so the method returns null instead
		// of throwing when the request fails.
		try {
			result = NetConnection.get(sb.toString(), 10 * 1000, 10 * 1000);
			GLogger.i("share", "Stat for wechat result:" + result);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

}
