/*
 * Clickable span for a text-flipper link: it draws the link in the promoter's colour without an
 * underline and forwards clicks to ExchangeActionHandler.handleItemAction. The item it hands over
 * is chosen by the clicked view, not by the promoter stored in the span.
 */
package com.umeng.newxp.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.umeng.common.Log;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeActionHandler;
import com.umeng.newxp.controller.PromoterPager;

class PromoterClickableSpan extends ClickableSpan {
	private final Promoter promoter;
	final PromoterTextFlipper textFlipper;
	PromoterClickableSpan(PromoterTextFlipper flipper, Promoter promoter) {
		super();
		this.textFlipper = flipper;
		this.promoter = promoter;
	}
	
	@Override
	public void onClick(View widget) {
		PromoterPager.PromoterItem item;
		// A null widget, or any view other than the first text view, resolves to the flipper's
		// second item.
		if(widget == null || widget != textFlipper.firstTextView){
			item = textFlipper.secondItem;
		}else{
			item = textFlipper.firstItem;
		}
		ExchangeActionHandler.handleItemAction(item, textFlipper.context,
				textFlipper.dataService, textFlipper.layoutType, false, 0);
				
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		// Opaque black is kept when text_color cannot be parsed; parse errors of any kind are
		// caught and logged.
		int color = 0xff000000;
		try {
			color = Color.parseColor(promoter.text_color);
		}
		catch(Exception e) {
			Log.e(ExchangeConstants.LOG_TAG, "Parse color error;[parse code:" + promoter.text_color + "]");
		}
		ds.setColor(color);
		ds.setUnderlineText(false);
	}
}
