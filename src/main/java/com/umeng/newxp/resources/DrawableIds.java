/*
 * Maps each drawable the ad views use to its integer resource id by passing a fixed resource name
 * to ResourceLookup for the given Context. Every getter follows one pattern and keeps no state of
 * its own. The id comes from ResourceLookup when the getter is called, not from a compiled R
 * field, so each name must match a drawable resource packaged with the host app.
 */
package com.umeng.newxp.resources;

import android.content.Context;

import com.umeng.common.ResourceLookup;

public class DrawableIds {

	/**
	 * The four ad action selectors differ only in the verb inside the name: browse, download, open
	 * or phone.
	 */
	public static int getAdActionBrowseSelector(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_ad_action_browse_selector");
	}

	public static int getAdActionDownloadSelector(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_ad_action_download_selector");
	}

	public static int getAdActionOpenSelector(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_ad_action_open_selector");
	}

	public static int getAdActionPhoneSelector(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_ad_action_phone_selector");
	}

	public static int getHandlerRc(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_handler_rc");
	}

	/**
	 * These are three distinct landscape names, and each must exist as its own drawable.
	 */
	public static int getLandscapeBackgroundClicked(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_landscape_background_clicked");
	}

	public static int getLandscapeBackground(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_landscape_background");
	}

	public static int getLandscapeBackgroundSelector(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_landscape_background_selector");
	}

	/**
	 * The banner download selector and the open banner selector below put their words in different
	 * orders, so each string must be copied exactly.
	 */
	public static int getBannerDownloadButtonSelector(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_banner_download_button_selector");
	}

	public static int getIconOpen(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_icon_open");
	}

	public static int getIconWeb(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_icon_web");
	}

	public static int getIconDownload(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_icon_download");
	}

	public static int getLoading(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_loading");
	}

	/**
	 * The name is used exactly as written, umeng_xp_zhanwei, and any rename here must match the
	 * resource file.
	 */
	public static int getZhanwei(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_zhanwei");
	}

	public static int getGridMore(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_grid_more");
	}

	public static int getPartnersBannerBg(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_partners_banner_bg");
	}

	public static int getButtonOpenBannerSelector(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_button_open_banner_selector");
	}

	public static int getTopSwitcherExpandedBackground(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_top_switcher_expanded_background");
	}

	public static int getTopSwitcherCollapsedBackground(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_top_switcher_collapsed_background");
	}

	/**
	 * The method says banner but the resource is the shorter umeng_xp_ban_top, so search for that
	 * string when tracing the file.
	 */
	public static int getBannerTop(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_ban_top");
	}

    /**
     * This is the reverse variant of the same resource, umeng_xp_ban_top_reverse.
     */
    public static int getBannerTopReverse(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_ban_top_reverse");
	}

	public static int getStandaloneBg(Context ctx) {
		return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_standalone_bg");
	}

    /**
     * The bottom switcher's expanded and collapsed pair mirrors the top switcher pair above, and
     * each is a separate name.
     */
    public static int getBottomSwitcherExpandedBackground(Context ctx) {
        return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_bottom_switcher_expanded_background");
    }
    public static int getBottomSwitcherCollapsedBackground(Context ctx) {
        return ResourceLookup.getInstance(ctx).getDrawableId("umeng_xp_bottom_switcher_collapsed_background");
    }
}
