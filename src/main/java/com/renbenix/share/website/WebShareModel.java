/*
 * Runs a share to the user's bound sites. startShare checks the network, the bindings, the active
 * sites and the jiepang location on the calling thread. It then picks the upload URL, shows the
 * dialog and starts this object on a new thread. run fills in the checksum and once values and may
 * reuse a picture id from the previous matching share. It drops sites whose tokens have expired,
 * uploads, and turns the JSON reply into one ShareResultBean per site. Static fields keep the last
 * successful request and the last once value across instances, so a restart or a later share can
 * reuse them.
 */
package com.renbenix.share.website;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.ShareConstants;
import com.renbenix.share.bind.BindManager;
import com.renbenix.share.bind.BindSharedPreferences;
import com.renbenix.share.bind.DispatchBean;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.share.util.ShareModuleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

import mineRio.Android.Camera360.R;

public class WebShareModel implements Runnable {
	private WebShareBean mWebShareBean;
	private Context mContext;
	private IShareProcess mShareProcess;
	/**
	 * The sites for this run; run removes expired sites from this same list, so afterwards it
	 * holds only the sites actually sent.
	 */
	private List<WebSiteInfoBean> mWebList;
	/**
	 * Set only on a fresh share (null site list); a restart keeps the URL chosen by the earlier
	 * call on this instance.
	 */
	private String mUrl;
	/**
	 * Shared by all instances; set when a site succeeds and a picture id came back, and cleared
	 * when the overall status is 50104.
	 */
	private static WebShareBean mLastWebShareBean;
	private boolean mIsReStart;
	/**
	 * The once value of the last finished run on any instance; a restart sends it again instead of
	 * a new one.
	 */
	private static String mLastOnce;
	
	public WebShareModel(Activity activity,IShareProcess shareProcess)
	{
		// Only the application context is kept, not the activity.
		mContext = activity.getApplicationContext();
		mShareProcess = shareProcess;
	}
	
	public void startShare(WebShareBean wsb) 
	{
		startShare(wsb, null, false);
	}
	/**
	 * 1. 判断是否已经绑定
	 * 2. 判断分享的类型
	 */
	public void startShare(WebShareBean wsb,List<WebSiteInfoBean> alist, boolean isReStart)
	{
		GLogger.i("share", "=====>startShare");
		// Stored before the network check; run reads it to decide whether the once and picture id
		// are reused.
		mIsReStart = isReStart;
		if (!ShareModuleUtil.hasNet(mContext))
		{
			//没有网络
			if (mShareProcess != null)
				mShareProcess.noNet();
			return;
		}
		// Assigned only after the network check passes, so an early no-network return leaves the
		// previous bean in place for reStartShare.
		mWebShareBean = wsb;
		// A null list means a fresh share that reads the bindings and picks a URL; a non-null list
		// is a restart with the given sites and skips those steps.
		if (alist == null)
		{
			mWebList = new  ArrayList<WebSiteInfoBean>();
			DispatchBean db = BindManager.getDispatchBean(mContext);
			// No dispatch data or an empty binding list ends the share before any URL or dialog.
			if (db == null || db.getBindArray() == null || db.getBindArray().size() == 0) {
				if (mShareProcess != null)
					mShareProcess.noBind();
				return;
			}

			// Type 1 is a photo share, and a non-empty sound info selects the audio endpoint; any
			// other type is a cloud share, where the cloud info's audio flag picks the endpoint.
			if (mWebShareBean.getShareType() == 1) {
				if (wsb.getSoundInfo() != null && !"".equals(wsb.getSoundInfo())) {
					mUrl = db.getShare() + "/shareaudio.json";
					GLogger.i("Test","share sound photo!");
				}
				else
					mUrl = db.getShare() + "/share.json";
			} else {
				//云分享
				if (mWebShareBean.getCloudShareInfo().isAudioPhoto()) {
					mUrl = db.getShare() + "/cloudshareaudio.json";
				} else {
					mUrl = db.getShare() + "/cloudshare.json";
				}
			}
			GLogger.i("share", "share url:" + mUrl);
			// Sites switched off by the user are skipped; if none are left, noActive is reported
			// and nothing is sent.
			for (WebSiteInfoBean wsib : db.getBindArray()) {
				// 筛选出状态为关闭的分享,不参加分享
				if(!wsib.isActivate()) continue;
				mWebList.add(wsib);
			}
			if (mWebList.size() == 0) {
				if (mShareProcess != null)
					mShareProcess.noActive();
				return;
			}
			//设定time值
			long now = System.currentTimeMillis();
			long loc = db.getLocationTime();
			// Elapsed milliseconds since the dispatch's location time are integer-divided to whole
			// seconds (5999 ms gives 5) and combined with the dispatch's timespan.
			mWebShareBean.setTimespan(String.valueOf(((now - loc) / 1000)
					+ db.getTimespan()));
		}
		else
		{
			mWebList = alist;
		}
		for (WebSiteInfoBean webSiteInfo : mWebList) {
		    // On a restart, a site whose timespan is not positive or whose nickname is missing
		    // gets its stored info refreshed first.
		    if (mIsReStart) {
		        // 当token过期重新来获取nickName
                if (webSiteInfo.getTimespan() <= 0 || webSiteInfo.getNickName() == null) {
                    BindSharedPreferences.refreshWebSiteInfo(mContext, webSiteInfo);
                }
            }
			
			// A single jiepang site without a location id stops the whole share, even if other
			// sites could go ahead.
			if ("jiepang".equals(webSiteInfo.site_code) && (mWebShareBean.getLocation_id() == null || "".equals(mWebShareBean.getLocation_id()))) {
				if (mShareProcess != null)
					mShareProcess.noLocationIdForJiepang();
				return;
			}
		}

		if (mShareProcess != null)
			mShareProcess.showDialog(mWebShareBean);
		// A new thread is started on each call and reads this instance's fields, so calling
		// startShare again while one is running overwrites the state it uses.
		new Thread(this).start();
	}

	/**
	 * 用给定的网站列表重新分享上次的内容
	 */
	public void reStartShare(List<WebSiteInfoBean> mShareSiteList) {
		// Reuses the bean from the previous startShare on this instance, so one must have run
		// first.
		startShare(mWebShareBean, mShareSiteList, true);
	}
	
	/**
	 * 在后台线程中执行分享
	 * 照片分享时计算CRC校验值
	 */
	@Override
	public void run() {
		if (this.mWebShareBean != null)
		{
			if (this.mShareProcess != null)
				this.mShareProcess.processBefore(mWebShareBean);
			// The CRC covers the entire media array and is what identifies the same image across
			// shares.
			if (mWebShareBean.getShareType() == 1) {
				// 照片分享计算CRC校验值
				CRC32 crc32 = new CRC32();
				crc32.update(mWebShareBean.getMedia(), 0,
						mWebShareBean.getMedia().length);
				mWebShareBean.setCrc32(String.valueOf(crc32.getValue()));
			}
			// A fresh once value from the current time; the reuse checks below may replace it.
			mWebShareBean.setOnce(String.valueOf(System.currentTimeMillis()));
		}
	
		// 判断此次分享是否和上次分享一致
		if (this.mWebShareBean != null && mWebShareBean.getShareType() == 1) {
			// Two checks. If this is not a restart and title, style, CRC, tags and location all
			// match the last successful share, both the picture id and the once value are reused.
			// If only the CRC matches, restarts included, the picture id alone is reused.
			if (mLastWebShareBean != null) {
				if (!mIsReStart && mLastWebShareBean.getTitle() != null && mLastWebShareBean.getTitle().equals(mWebShareBean.getTitle()) &&
					mLastWebShareBean.getStyle_id() != null && mLastWebShareBean.getStyle_id().equals(mWebShareBean.getStyle_id()) &&
					mLastWebShareBean.getCrc32() != null && mLastWebShareBean.getCrc32().equals(mWebShareBean.getCrc32()) &&
					mLastWebShareBean.getAt() != null && mLastWebShareBean.getAt().equals(mWebShareBean.getAt()) && 
					mLastWebShareBean.getLocation() != null && mLastWebShareBean.getLocation().equals(mWebShareBean.getLocation())) {
					// 上次招片ID(pid)直接赋给本次
					mWebShareBean.setPid(mLastWebShareBean.getPid());
					mWebShareBean.setOnce(mLastWebShareBean.getOnce());
				}
				// 重传只根据照片内容判断
				if (mLastWebShareBean.getCrc32() != null && mLastWebShareBean.getCrc32().equals(mWebShareBean.getCrc32())) {
					// 上次招片ID(pid)直接赋给本次
					mWebShareBean.setPid(mLastWebShareBean.getPid());
				}
			}
			// A restart always sends the previous run's once value, even over one taken from the
			// full match above.
			if (mIsReStart && mLastOnce != null) {
				mWebShareBean.setOnce(mLastOnce);
			}
		}

		// 各网站的分享结果
		Map<String,ShareResultBean> swrList = new HashMap<String,ShareResultBean>();

		ShareResultBean srb;
		Iterator<WebSiteInfoBean> siteIterator = this.mWebList.iterator();
		while (siteIterator.hasNext()) {
			WebSiteInfoBean wsib = siteIterator.next();
			// Each site starts as failed and not re-bound; results are keyed by site_code, so two
			// sites with the same code keep only the later entry.
			srb = new ShareResultBean();
			srb.setWsib(wsib);
			srb.setSuccess(false);
			srb.setReBind(false);
			swrList.put(wsib.site_code, srb);

			// Example: expire_in 3600 gives 3,600,000 ms, so a site bound at time T expires at T +
			// 3,600,000. If now is later, the site is marked for re-binding, its binding is
			// cleared, and it is removed from the list.
			long per = wsib.getExpire_in() * 1000L;
			long tss = wsib.getTimespan();
			long expires = tss + per;
			long now = System.currentTimeMillis();
			if (now > expires) {
				srb.setReBind(true);
				BindManager.clearWebSite(srb.getWsib(), mContext);
				// The removed site's result stays in swrList, so finish still reports it even
				// though it is not sent.
				siteIterator.remove();
			}
		}

		GLogger.i("share", "mWebList size:" + (this.mWebList == null ? 0 : this.mWebList.size()));
        // Counts successful sites despite its name; it becomes the successCount passed to finish.
        int pid = 0;
        String jsonResult = null;
		try 
		{	
			// If every site expired, nothing is sent, and finish receives only re-bind results and
			// a count of 0.
			if (this.mWebList != null && !this.mWebList.isEmpty())
			{				
				mWebShareBean.setEncode_site_info(ShareModuleUtil.getEncodeSiteInfo(mWebList));
				String photoWallUrl = "";
				GLogger.i("share", "share photoWall");
				// A cloud share that needs a photo wall uses the existing album URL if there is
				// one; otherwise it asks the cloud host to create links for the title and sites.
				if (mWebShareBean.getShareType() == 2 && mWebShareBean.getCloudShareInfo().isNeedPhotoWall()) {
					if (mWebShareBean.getCloudShareInfo().cloudAlbumUrl != null && mWebShareBean.getCloudShareInfo().cloudAlbumUrl.length() > 0)//已经有云相册，直接得到URL,不再新建
						photoWallUrl = mWebShareBean.getCloudShareInfo().cloudAlbumUrl;
					else {
						try {
						    List<WebSiteInfoBean> siteList = mWebList;
						    
						    String wallUrl = ServiceConnection.getServiceConnection(mContext).getPhotoWallLinks(ShareConstants.HOST_CLOUD + "/mobile/share/getPhotoWallLinks", 
								    mWebShareBean.getCloudShareInfo(), mWebShareBean.getTitle(), siteList);
							JSONObject obj = new JSONObject(wallUrl);
							GLogger.i("share", "photoWallResult:" + obj);
							if ("200".equals(obj.getString("status"))) {
								photoWallUrl = obj.getJSONObject("data").getString("puburl");
							}
						} catch (Exception ex) {
							GLogger.i("share", "photoWallResult exception\n" + ex.toString());
							// Null here skips the upload below, while a non-200 status leaves the
							// URL empty and the upload still runs with it.
							photoWallUrl = null;
						}
					}
				}					
				GLogger.i("share", "share sharePhotoes");
				if (photoWallUrl != null) {
					jsonResult = ServiceConnection.getServiceConnection(
							mContext).sharePhotoes(this.mWebShareBean, mUrl, this.mContext, this.mShareProcess, photoWallUrl);
					GLogger.e("share", "result received");
				}
				// Progress is set to 100 as soon as the upload call returns, before the reply is
				// parsed.
				if (this.mShareProcess != null)
					this.mShareProcess.rate(100);

				JSONObject json = new JSONObject(jsonResult);
				String status = json.getString("status");
				String message = json.getString("message");
				// With an overall 200, each site entry decides its own result: 200 marks success,
				// 401 clears the binding and marks it for re-binding, and any other status stays a
				// failure with the site's message.
				if ("200".equals(status)) {
					JSONArray siteResult = json.getJSONArray("site_result");

					JSONObject site;
					for (int i = 0; i < siteResult.length(); ++i) {
						site = siteResult.getJSONObject(i);
						srb = swrList.get(site.getString("site_code"));
						String siteStatus = site.getString("status");
						message = site.getString("message");
						srb.setMessage(message);
						GLogger.i("share", "share result:" + siteStatus + ", " + srb.getWsib().site_name);
						if ("200".equals(siteStatus))
						{
							// Each success raises the count and stores the top-level picture_id;
							// the request is then remembered as the last share for later picture
							// id reuse.
							srb.setSuccess(true);
							pid++;
							//刷新Token start
							int isRefresh = site.getInt("is_refresh");
							if (isRefresh == 1) {
								String refreshToken = site.getString("refresh_token");
								long expireTime = site.getLong("expire_time");
								if (!TextUtils.isEmpty(refreshToken) && expireTime > 0) {
									srb.setRefreshToken(refreshToken);
									srb.setExpiredTime(expireTime);
									srb.setIsRefresh(true);
								}
							}
							//刷新Token end
							this.mWebShareBean.setPid(json.getString("picture_id"));								
							//记住最后被成功使用过的分享
							if (this.mWebShareBean.getPid() != null)
								mLastWebShareBean = this.mWebShareBean;								
						}
						else if ("401".equals(siteStatus))
						{
							srb.setReBind(true);
							BindManager.clearWebSite(srb.getWsib(), mContext);
						}
					}
				} else {
					// Any overall status other than 200 puts the top-level message on every
					// result, including sites removed as expired.
					for (ShareResultBean srb1 : swrList.values()) {
						GLogger.i("share", "share result else:" + status
								+ ", set rebind true, " + srb1.getWsib().site_name);
						srb1.setMessage(message);
					}
				}					
				// Status 50104 drops the stored picture id and the last request, so the next share
				// cannot reuse that id.
				if ("50104".equals(status)) {
					this.mWebShareBean.setPid(null);
					mLastWebShareBean = null;
				}
			}
		} 
		catch (Exception ex)
		{
			GLogger.w("share", "share Exception:" + ex.toString());
			// Any exception during the photo wall request, upload or parsing replaces every
			// result's message with the no_connect string.
			String message = this.mContext.getString(R.string.no_connect);
			for (ShareResultBean srb1 : swrList.values()) {
				srb1.setMessage(message);
			}							
		}
		finally
		{
			if (this.mShareProcess != null)
			{
				// The once value is saved before finish is called, for a possible restart; finish
				// is called on this worker thread, not the UI thread.
				if (this.mWebShareBean != null)
					mLastOnce = this.mWebShareBean.getOnce();
				this.mShareProcess.finish(swrList,pid);
			}
		}
	}
}
