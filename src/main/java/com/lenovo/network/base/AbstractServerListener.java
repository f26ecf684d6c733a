/*
 * Adapts INetworkStatusListener for the hosting side: only onServerStatusChanged must be
 * implemented, and the scan and client-status callbacks have empty bodies.
 */
package com.lenovo.network.base;

import java.util.List;

public abstract class AbstractServerListener implements INetworkStatusListener {

	@Override
	public void onScanResult(List<Device> devices) {
	}

	@Override
	public void onScanFailed() {
	}

	@Override
	public abstract void onServerStatusChanged(boolean enabled);

	@Override
	public void onClientStatusChanged(boolean enabled) {
	}

}
