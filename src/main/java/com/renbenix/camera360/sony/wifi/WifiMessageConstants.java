/*
 * Message codes passed through WifiModelListener's message methods, the states of the model's
 * connection flow, and the dialog type ids given to createWifiConfigDialog.
 */
package com.renbenix.camera360.sony.wifi;

public interface WifiMessageConstants {
	
	/**
	 * Message codes are offsets from MESSAGE_BASE, giving 1 through 11, so changing the base
	 * shifts them all.
	 */
	public static final int MESSAGE_BASE = 0x0000;
	
	public static final int MESSAGE_SCAN_TIMEOUT = MESSAGE_BASE + 1;
	
	public static final int MESSAGE_CONNECT_TIMEOUT = MESSAGE_BASE + 2 ;
	
	public static final int MESSAGE_SSDP_RETRY = MESSAGE_BASE + 3  ;
	
	public static final int MESSAGE_SHOW_SCAN = MESSAGE_BASE + 4  ;
	
	public static final int MESSAGE_CREATE_WIFI_DIALOG = MESSAGE_BASE + 5  ;
	
	public static final int MESSAGE_WIFI_CONNECTING_DIALOG = MESSAGE_BASE + 6;
	
	public static final int MESSAGE_SHOW_NO_DEVICE = MESSAGE_BASE + 7;
	
	public static final int MESSAGE_HIDE_SCAN_DIALOG = MESSAGE_BASE + 8;
	
	public static final int MESSAGE_SHOW_RETRY_DIALOG = MESSAGE_BASE + 9;
	
	public static final int MESSAGE_FINIDH_ME = MESSAGE_BASE + 10;
	
	public static final int MESSAGE_SHOW_PASSWORD_ERROR = MESSAGE_BASE + 11;
	
	
	/**
	 * States 0 to 6 stored in SonyWifiModel.mWifiState.
	 */
	public static final int SONY_WIFI_DISCONNECTED = 0;
	
	/**
	 * States are consecutive, so SONY_WIFI_DEVICE_NOT_FOUND is 6.
	 */
	public static final int SONY_WIFI_SCANNER = SONY_WIFI_DISCONNECTED + 1;
	
	public static final int SONY_WIFI_SHOW_DIAOG_OR_DIALOGS = SONY_WIFI_DISCONNECTED + 2;
	
	public static final int SONY_WIFI_CONNECTING = SONY_WIFI_DISCONNECTED + 3;
	
	public static final int SONY_WIFI_CONNECTED_FAIL = SONY_WIFI_DISCONNECTED + 4;
	
	public static final int SONY_WIFI_CONNECTED = SONY_WIFI_DISCONNECTED + 5;
	
	public static final int SONY_WIFI_DEVICE_NOT_FOUND = SONY_WIFI_DISCONNECTED + 6;
	
	/**
	 * WIFI_DIALOG_IDS selects the list dialog for several matches, and WIFI_DIALOG_ID selects the
	 * dialog for one point.
	 */
	public static final int WIFI_DIALOG_IDS = 2;
	
	public static final int WIFI_DIALOG_ID = 1;

}
