package com.lenovo.network.base;

import java.util.List;

/**
 * Callbacks from the network service. Listeners that care about one role can extend
 * AbstractClientListener or AbstractServerListener instead.
 */
public interface INetworkStatusListener{

	/**
	 * called when local server is enabled or disabled
	 * @param enabled	weather have a connection from client
	 */
	public void onServerStatusChanged(boolean enabled);

	/**
	 * called when local client is enabled or disabled
	 * @param enabled	weather have a connection to a server
	 */
	public void onClientStatusChanged(boolean enabled);

	/**
	 * @param result	all devices in the network which support the apshare service
	 */
	public void onScanResult(List<Device> result);
	
	/**
	 * called when scan failed
	 */
	public void onScanFailed();

}
