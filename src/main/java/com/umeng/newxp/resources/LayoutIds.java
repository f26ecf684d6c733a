/*
 * Every getter returns a string resource id, not a layout, by handing a fixed umeng_xp_ name to
 * ResourceLookup.getStringId for the given Context.
 */
package com.umeng.newxp.resources;

import android.content.Context;

import com.umeng.common.ResourceLookup;

public class LayoutIds {
	/**
	 * Each returned int is an id, not the text itself; resolve it with Context.getString(id)
	 * before showing it.
	 */
	public static int getSize(Context ctx) {
		return ResourceLookup.getInstance(ctx).getStringId("umeng_xp_size");
	}

	public static int getActionOpen(Context ctx) {
		return ResourceLookup.getInstance(ctx).getStringId("umeng_xp_action_open");
	}

	public static int getActionBrowse(Context ctx) {
		return ResourceLookup.getInstance(ctx).getStringId("umeng_xp_action_browse");
	}

	public static int getActionDownload(Context ctx) {
		return ResourceLookup.getInstance(ctx).getStringId("umeng_xp_action_download");
	}

	public static int getActionCallphone(Context ctx) {
		return ResourceLookup.getInstance(ctx).getStringId("umeng_xp_action_callphone");
	}

	public static int getBackToTop(Context ctx) {
		return ResourceLookup.getInstance(ctx).getStringId("umeng_xp_back_to_top");
	}

	public static int getMore(Context ctx) {
		return ResourceLookup.getInstance(ctx).getStringId("umeng_xp_more");
	}

	public static int getInfoBannerDeprecated(Context context) {
		return ResourceLookup.getInstance(context).getStringId("umeng_xp_info_banner_deprecated");
	}

	/**
	 * This uses the same lookup, and the name must match a string resource in the host app.
	 */
	public static int getNetworkBreakAlert(Context context) {
		return ResourceLookup.getInstance(context).getStringId("umeng_xp_network_break_alert");
	}
}
