/*
 * Posted by PageDataListener 150 ms after a page is appended: if the list sits at the top and the
 * captured position is within the item count, it stops and hides the footer spinner and resets the
 * footer label.
 */
package com.umeng.newxp.view;

import android.view.View;

class DelayedScrollCheck implements Runnable {
	final PageDataListener owner;
	private final int position;

	DelayedScrollCheck(PageDataListener owner, final int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void run() {
		if ((this.owner.containerHolder.container.listView
				.getFirstVisiblePosition() == 0)
				&& (this.position <= this.owner.containerHolder.container.items
						.size())) {
			this.owner.containerHolder.footerImage.clearAnimation();
			this.owner.containerHolder.footerImage.setVisibility(View.GONE);
			this.owner.containerHolder.footerText
					.setText(this.owner.containerHolder.getFooterLabel());
		}
	}
}
