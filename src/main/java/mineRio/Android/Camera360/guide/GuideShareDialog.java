/*
 * Bottom-sheet share dialog for the guide, showing three share targets in a grid. The constructor
 * builds the whole Dialog at once, so show, cancel and isShowing only act on it. A tap on a grid
 * cell reaches onItemClick, which switches on the item's SocialSite value. It either sends a
 * Weixin image share with an asset thumbnail or starts a website share with a locale-chosen asset,
 * and then it always closes the dialog.
 */
package mineRio.Android.Camera360.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.push.utils.SystemUtil;
import com.renbenix.lib.util.Util;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareConstants;
import com.renbenix.share.ShareInfo;
import com.renbenix.share.ShareManager;
import com.renbenix.share.local.LocalWXShare;
import com.renbenix.share.util.ShareModuleUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mineRio.Android.Camera360.R;

public class GuideShareDialog implements AdapterView.OnItemClickListener{

	private Dialog mShareDialog;
	private Activity mActivity;

	/**
	 * site holds a SocialSite value, iconId a drawable resource and strId a string resource.
	 */
	public static class ShareItem {
		public int site;
		public int iconId;
		public int strId;
	}
	
	/**
	 * A null list becomes an empty list, so getCount is 0 instead of throwing. getItemId is 0 for
	 * every row, and clicks are resolved by position instead.
	 */
	private static class ShareGridViewAdapter extends BaseAdapter {
		
		private List<ShareItem> mShareItemList;
		
		public ShareGridViewAdapter(List<ShareItem> siteList) {
			if (siteList == null) {
				siteList = Collections.emptyList();
			}
			mShareItemList = siteList;
		}

		@Override
		public int getCount() {
			return mShareItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShareItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = null;
			// Reuses the recycled row when one is given, and binds icon and name again every time
			// so no stale content stays.
			if (convertView == null) {
				view = inflater.inflate(R.layout.guide_layout_share_gv_item, null, false);
			} else {
				view = convertView;
			}
			
			ShareItem item = mShareItemList.get(position);
			ImageView thirdSiteIcon = (ImageView) view.findViewById(R.id.guide_third_site_icon);
			TextView thirdSiteName = (TextView) view.findViewById(R.id.guide_third_site_name);
			thirdSiteIcon.setImageResource(item.iconId);
			thirdSiteName.setText(item.strId);
			return view;
		}
	}
	
	/**
	 * Only the first three values are put in the grid; FACEBOOK and TWITTER only share the SINA
	 * branch in onItemClick.
	 */
	public static interface SocialSite {
		int WEI_XIN_FRIENDS = 0;
		int WEI_XIN_FCIRCLE = 1;
		int SINA = 2;
		int FACEBOOK = 3;
		int TWITTER = 4;
	}
	
	/**
	 * Builds the dialog straight away, so the activity must be usable for inflation and window
	 * creation when constructed.
	 */
	public GuideShareDialog(Activity activity) {
		mActivity = activity;
		initShareDialog();
	}
	
	public void cancel() {
		if (mShareDialog != null) {
			mShareDialog.cancel();
		}
	}
	
	public void show() {
		if (mShareDialog != null) {
			mShareDialog.show();
		}
	}
	
	public boolean isShowing() {
		return mShareDialog != null && mShareDialog.isShowing();
	}
	
	private String getShareBigPicAssetPath() {
        String sharePath = null;
        // The chosen asset name is later passed as the URL argument of content2ShareInfo.
        if (SystemUtil.isZh()) {
            sharePath = "guide_share_sina_6_0.jpg";
        } else {
            sharePath = "guide_share_sina_6_0_en.jpg";
        }

	    return sharePath;
	}
	
	private void initShareDialog() {
		LayoutInflater inflaterShare = (LayoutInflater) mActivity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View shareView = inflaterShare.inflate(R.layout.guide_layout_share, null);
		
		initShareDialogGridView((GridView) shareView.findViewById(R.id.guide_share_gridView));
		
		shareView.findViewById(R.id.guide_share_dismiss_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mShareDialog != null) {
					mShareDialog.cancel();
				}
			}
		});
		
		Dialog shareDialog = new Dialog(mActivity ,R.style.Theme_BottomMenu);
		
		ViewGroup vgShare = (ViewGroup) inflaterShare.inflate(R.layout.dialog_bottom_menu, null);
		vgShare.addView(shareView,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		// A minimum width far above any screen width makes the container take all the width the
		// window allows.
		vgShare.setMinimumWidth(10000);

		final Window windowShare = shareDialog.getWindow();
		final WindowManager.LayoutParams attributesShare = windowShare.getAttributes();
        windowShare.setWindowAnimations(R.style.OrderListDialog_DialogDownInDownOut);
		
		attributesShare.x = 0;
		attributesShare.y = -1000;
		// Anchors the window to the bottom edge, with no horizontal offset.
		attributesShare.gravity = Gravity.BOTTOM;
	
		shareDialog.onWindowAttributesChanged(attributesShare);
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.setContentView(vgShare);
		
		mShareDialog = shareDialog;
	}
	
	private void initShareDialogGridView(GridView shareGridView) {
			
		shareGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		shareGridView.setOnItemClickListener(this);
		
		// List order is grid order: chats, moments, then the "more" cell, which uses SINA as its
		// site.
		List<ShareItem> siteList = new ArrayList<ShareItem>(3);
        ShareItem item = null;

		item = new ShareItem();
		item.iconId = R.drawable.weixin_icon;
		item.strId = R.string.big_picture_share_item_wx_chats;
		item.site = SocialSite.WEI_XIN_FRIENDS;
		siteList.add(item);
		
		item = new ShareItem();
		item.iconId = R.drawable.weixin_fcircle_icon;
		item.strId = R.string.big_picture_share_item_wx_friends;
		item.site = SocialSite.WEI_XIN_FCIRCLE;
		siteList.add(item);
		
			
		item = new ShareItem();
		item.iconId = R.drawable.guide_share_more_icon;
		item.strId = R.string.big_picture_share_item_website_4guide;
		item.site = SocialSite.SINA;
		siteList.add(item);
        shareGridView.setAdapter(new ShareGridViewAdapter(siteList));

	}
	
	/**
	 * Decodes in two passes: the first reads only the bounds, and the second samples down toward
	 * about 120x120. For example, a 600x600 source gives sqrt(360000 / 14400) = 5, plus 0.8 gives
	 * 5.8, which truncates to a sample size of 5. Returns null if the asset cannot be opened.
	 */
	private Bitmap getShareThumbnail4Weixin() {
		AssetManager am = mActivity.getResources().getAssets();
		
		Bitmap bitmap= null;
		
		InputStream is = null;
		try {
			is = am.open("guide_share_icon_abroad.jpg");
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);
			int targetSize = 120 * 120;
			int sourceSize = opts.outWidth * opts.outHeight;
			int sampleSize = Math.max(1, (int)(0.8 + Math.sqrt(sourceSize * 1.0 / targetSize)));
			// The first decode consumed the stream, so it is closed and the asset reopened for the
			// real decode.
			Util.closeSilently(is);
			is = null;
			is = am.open("guide_share_icon_abroad.jpg");
			opts.inSampleSize = sampleSize;
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			
		} catch (IOException e) {
			e.printStackTrace();
		}  finally {
			Util.closeSilently(is);
		}
		
		return bitmap;
	}
	
	/**
	 * Shows a short toast and returns false when the Weixin app is missing, so callers skip the
	 * share without any extra message.
	 */
	private boolean weixinInstalled() {
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, ShareConstants.WX_APP_ID);
        boolean wxInstalled = api.isWXAppInstalled();
        boolean canHandle = true;
        if (!wxInstalled) {
        	new RotateTextToast(mActivity, R.string.guide_share_not_install_weixin, Toast.LENGTH_SHORT).show();
        	canHandle = false;
        }
        return canHandle;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ShareGridViewAdapter adapter = (ShareGridViewAdapter) parent.getAdapter();
		ShareItem item = (ShareItem) adapter.getItem(position);
		Bitmap wxThumbImg = null;
		// In both Weixin branches the thumbnail is recycled after being turned into bytes, and
		// only when it was actually created.
		switch (item.site) {
			case SocialSite.WEI_XIN_FCIRCLE:
				if (weixinInstalled()) {
                    UmengStatistics.Camera.cameraHomeGuideShare("WEI_XIN_FCIRCLE");
					String title = mActivity.getString(R.string.guide_share_weixin_fcircle);
					String text = mActivity.getString(R.string.app_name);
					wxThumbImg = getShareThumbnail4Weixin();
					byte[] thumb = ShareModuleUtil.bmpToByteArray(wxThumbImg, false);
					LocalWXShare.newSendImageForFriends(mActivity, thumb, 
							"http://share.example/activity/bootshare/android", false, title, text, true);
				}
				if (wxThumbImg != null) {
					wxThumbImg.recycle();
				}
				break;
			case SocialSite.WEI_XIN_FRIENDS:
				if (weixinInstalled()) {
                    UmengStatistics.Camera.cameraHomeGuideShare("WEI_XIN_FRIENDS");
					String weixinTitle = mActivity.getString(R.string.app_name);
					String weixinContent = mActivity.getString(R.string.guide_share_weixin_friend);
					wxThumbImg = getShareThumbnail4Weixin();
					byte[] thumb = ShareModuleUtil.bmpToByteArray(wxThumbImg, false);
					LocalWXShare.newSendImageForChats(mActivity, thumb, 
							"http://share.example/activity/bootshare/android", false, weixinTitle, weixinContent, true);
				}
				if (wxThumbImg != null) {
					wxThumbImg.recycle();
				}
				break;
			case SocialSite.SINA:
			case SocialSite.FACEBOOK:
			case SocialSite.TWITTER:
                // The SINA, FACEBOOK and TWITTER cases all start the same website share, marked as
                // coming from the home page, and then fall through to the empty default.
                String content = mActivity.getString(R.string.guide_share);
                String URL = getShareBigPicAssetPath();
                ShareInfo shareInfo = ShareAccess.content2ShareInfo(mActivity, URL, content);
                shareInfo.fromHomePage = true;
                ShareManager.websiteShare(mActivity, shareInfo);
			default:
				break;
		}
		
		// Runs after every tap, so the dialog closes even when Weixin is missing and nothing was
		// shared.
		cancel();
	}
}
