/*
 * Bridges a data-request callback to EmbededContainer: each dataReceived passes the status and
 * promoter list, together with the LoadingOverlay given at construction, to
 * container.onPromotersReceived.
 */
package com.umeng.newxp.view;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.XpListenersCenter;

import java.util.List;

class ContainerDataListener implements
		XpListenersCenter.ExchangeDataRequestListener {
	private final LoadingOverlay adapter;
	final EmbededContainer container;

	ContainerDataListener(EmbededContainer container, LoadingOverlay adapter) {
		this.container = container;
		this.adapter = adapter;
	}

	@Override
	public void dataReceived(int status, List<Promoter> promoters) {
		this.container.onPromotersReceived(this.adapter, status, promoters);
	}
}
