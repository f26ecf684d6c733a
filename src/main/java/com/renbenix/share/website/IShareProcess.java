/*
 * Callbacks a share run uses to report back to its caller: one hook for each unmet precondition,
 * then the dialog, progress, and the per-site results with their success count.
 */
package com.renbenix.share.website;

import java.util.List;
import java.util.Map;

public interface IShareProcess {
	void processBefore(WebShareBean ws);
	void noActive();
	void noNet();
	void noBind();
	void noLocationIdForJiepang();
	void reBind(List<WebSiteInfoBean> resultMap);
	void finish(Map<String,ShareResultBean> resultMap, int successCount);
	void showDialog(WebShareBean ws);
	void rate(int per);
}
