/*
 * Connects a ListView to an adapter over a private copy of the given promoters, attaching the
 * optional header before the adapter is set. Later additions go into that copy. The adapter holds
 * the same list instance, so added rows show up after notifyDataSetChanged.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.widget.ListView;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.XpListenersCenter;

import java.util.ArrayList;
import java.util.List;

public class ExchangeListController {

	private int adapterStyle;
	private ExchangeAdapterBase adapter;
	private List<Promoter> promoters;

	private ExchangeDataService dataService;

	public ExchangeListController(ListView listView, Context context,
			int slot_id, ExHeader header, List<Promoter> prs, int adapterStyle,
			ExchangeDataService dataService) {
		this.adapterStyle = adapterStyle;
		this.dataService = dataService;
		if (header != null)
			header.attachToList(context, listView);

		promoters = new ArrayList<Promoter>();
		// Copying the list means later additions do not change the caller's list. A null list
		// throws NullPointerException here.
		promoters.addAll(prs);
		adapter = new ExchangeListAdapter(this, context, 17367045, promoters,
				slot_id, this.adapterStyle, this.dataService);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(true);
	}

	public ExchangeAdapterBase getAdapter() {
		return adapter;
	}

	public void setAdapterListener(XpListenersCenter.AdapterListener listener) {
		if (adapter != null) {
			adapter.setAdapterListener(listener);
		}
	}

	/**
	 * Empty hook that ExchangeListAdapter calls after its own selection handling.
	 */
	public void onItemSelected(int postion) {

	}

	public void setListClickListener(XpListenersCenter.ListClickListener listClickListener) {
		this.adapter.listClickListener = listClickListener;
	}

	/**
	 * Appends the given promoters to the list, skipping those with display_type 1.
	 * 
	 * @param prs
	 */
	public void addPromoters(List<Promoter> prs) {
		// The adapter is notified after each accepted promoter, so a batch of n accepted items
		// triggers n refreshes.
		for (Promoter pr : prs) {
			if (pr.display_type != 1) {
				promoters.add(pr);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
