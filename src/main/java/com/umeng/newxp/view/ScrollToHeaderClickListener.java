/*
 * Back-to-top handler for the footer: selecting index getHeaderViewsCount moves the list to its
 * first real item past the headers, e.g. index 1 with one header.
 */
package com.umeng.newxp.view;

import android.view.View;

class ScrollToHeaderClickListener implements View.OnClickListener {
	final PageDataListener owner;

	ScrollToHeaderClickListener(PageDataListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		int headerCount = this.owner.containerHolder.container.listView
				.getHeaderViewsCount();
		this.owner.containerHolder.container.listView.setSelection(headerCount);
	}
}
