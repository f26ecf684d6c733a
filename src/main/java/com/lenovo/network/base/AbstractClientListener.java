/*
 * Adapts INetworkStatusListener for the joining side: implementations must supply the scan and
 * client-status callbacks, while server-status changes are ignored by an empty body.
 */
package com.lenovo.network.base;

import java.util.List;

public abstract class AbstractClientListener implements INetworkStatusListener {

	@Override
	public abstract void onScanResult(List<Device> devices);
	
	@Override
	public abstract void onScanFailed();
	
	@Override
	public void onServerStatusChanged(boolean enabled) {
	}

	@Override
	public abstract void onClientStatusChanged(boolean enabled);

}
