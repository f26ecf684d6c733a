/*
 * Forwards list item selection first to the base adapter's handling and then to the owning
 * ExchangeListController, so the controller's hook runs after the adapter has processed the
 * selection.
 */
package com.umeng.newxp.view;

import android.content.Context;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.List;

class ExchangeListAdapter extends ExchangeAdapterBase {

	final ExchangeListController owner;

	ExchangeListAdapter(ExchangeListController owner, Context context,
	int resId, List<Promoter> promoters, int slot_id, int adapterStyle,
	ExchangeDataService dataService) {
		super(context, resId, promoters, slot_id, adapterStyle, dataService);
		this.owner = owner;
	}

	@Override
	public void onItemSelected(int postion) {
		super.onItemSelected(postion);
		owner.onItemSelected(postion);
	}

}
