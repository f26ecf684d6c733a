/*
 * Click handler for a promoter shown in a PromoterDialog. It dismisses the dialog first. It then
 * either places a phone call when the dialog's action type is CALL, or builds a click report and
 * passes it with the promoter to PromoterClickHandler. The promoter, its list position and the
 * data service are captured at construction.
 */
package com.umeng.newxp.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.umeng.common.DeviceUtils;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.PromoterUtils;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.net.PromoterClickHandler;
import com.umeng.newxp.net.ReportRequest;

class PromoterClickListener2 implements View.OnClickListener {

	final PromoterDialog dialog;
	private final Promoter promoter;
	private final int position;
	private final ExchangeDataService service;

	PromoterClickListener2(PromoterDialog dialog, final Promoter promoter,
						   final int position, final ExchangeDataService service) {
		this.dialog = dialog;
		this.promoter = promoter;
		this.position = position;
		this.service = service;
	}

	private void dialCall(Promoter promoter, int position,
			ExchangeDataService service) {

		Uri uri = Uri.parse(promoter.url);
		// Without CALL_PHONE granted, only a toast appears and no intent is started, since
		// ACTION_CALL requires that permission.
		if (!DeviceUtils.checkPermission(this.dialog.context, "android.permission.CALL_PHONE")) {
			Toast.makeText(this.dialog.context, "This App has no call_phone permission!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String authority = uri.getAuthority();
		Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + authority));
		this.dialog.context.startActivity(intent);
	}

	private void reportClick(Promoter promoter, int position,
			ExchangeDataService service) {

		// 统计 点击
		int len = this.dialog.getPage(this.dialog.context);
		ReportRequest.ReportRequestBuilder requestBuilder = new ReportRequest.ReportRequestBuilder(
				this.dialog.context)
				.setAction(3)
				.setTimeConsuming(service.getTimeConsuming())
				.setPosition(position)
				.setPage(len)
				.setLayoutType(this.dialog.layoutType)
				.setPromoters(new Promoter[] { promoter })
				.setExtra(PromoterUtils.buildReportExtra(this.dialog.context, service))
				.setSlotId(service.slot_id)
				.setSessionId(service.sessionId);
		PromoterClickHandler xpClient = new PromoterClickHandler(this.dialog.context,
				promoter, requestBuilder);
		xpClient.handle();
	}

	@Override
	public void onClick(View v) {
		// Dismissing comes first, so the dialog is gone before the call or the click handling
		// runs.
		this.dialog.dismiss();

		if (this.dialog.actionType == PromoterDialog.ActionType.CALL) {
			dialCall(this.promoter, this.position, this.service);
		}
        else{
	        reportClick(this.promoter, this.position, this.service);
        }
    }
}
