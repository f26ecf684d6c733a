/*
 * Walks the device through finding and joining a Wi-Fi network whose SSID, lowercased with quotes
 * removed, starts with "direct". startWifi or reset(true) sets mWifiState to scanning, forces a
 * scan and arms a 20-second scan timeout. The broadcast receiver then sends scan results to
 * updateAccessPoints, which either connects to a single match or hands several matches to the
 * listener's selection dialog. connectSonyWifiAccessPoint enables the saved network and enters the
 * connecting state. updateConnectionState then turns supplicant and network broadcasts into
 * wifiConnectSuccess or a time-gated wifiConnectFail, while a per-SSID authentication code in
 * SonyCameraBusinessSettings decides whether a saved network is retried or removed and
 * re-prompted.
 */
package com.renbenix.camera360.sony.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;
import android.net.wifi.WifiManager.WifiLock;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.widget.EditText;

import com.renbenix.camera360.sony.model.SonyCameraBusinessSettings;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives joining an access point whose SSID starts with "direct" (case-insensitive, quotes
 * ignored). Call order: setContext, create, setWifiScanner, setWifiModeListener, then resume/pause
 * in pairs. mWifiState holds the WifiMessageConstants.SONY_WIFI_* values.
 */
public class SonyWifiModel{
	
	private  WifiManager mWifiManager; 
	/**
	 * Network the device was on when startWifi first ran, later replaced only by a non-"direct"
	 * network; exposed through getConnectedWifiInfo.
	 */
	private WifiInfo mConnectedWifiInfo;
	/**
	 * Connection info for the matched network, set once the current SSID is confirmed to start
	 * with "direct" or already equals the target point.
	 */
	private WifiInfo mSonyWifiInfo;
	private WifiLock mWifiLock;
	private MulticastLock mWifiMulticastLock;
    private IntentFilter mFilter;  
    private BroadcastReceiver mReceiver;  
    private WifiModelListener mModelListener;
    private SonyWifiScan mWifiScanner;
	private Context mContext;
    private WifiInfo mLastInfo;
    /**
     * Connect timeouts in milliseconds. connectWifiFail ignores a failure until this much time has
     * passed since mWifiStartConnectTime, and the longer one is also the delay of
     * MESSAGE_CONNECT_TIMEOUT.
     */
    public static  final long CONNECT_TIMEOUT_LONG = 30000;
    public static final long CONNECT_TIMEOUT_SHOT = 25000;  
    /**
     * Delay of MESSAGE_SCAN_TIMEOUT after each forced scan; updateAccessPoints cancels it when it
     * processes results.
     */
    private final static long SCAN_TIMEOUT = 20000;  
    /**
     * True when Wi-Fi was already on at resume or setWifiEnabled(true) returned true. While false,
     * handleEvent drops every broadcast and startWifi reports failure at once.
     */
    private boolean mWifiEnable;  
    /**
     * Makes startWifi record the first connection info only once per create.
     */
    private boolean mFirstConnectWifi = false;
    /**
     * Updated from network-state broadcasts; while true, supplicant state changes no longer reach
     * updateConnectionState.
     */
    private AtomicBoolean mConnected = new AtomicBoolean(false);  
    /**
     * Set true only when Wi-Fi was already enabled at resume, not when resume turned it on.
     */
    private boolean mWifiIsOpen = false;	
    /**
     * Gate for handleEvent: broadcasts are ignored until startWifi, reset(true) or
     * setStartWifi(true) sets it.
     */
    private boolean mStartWifi;  
    private WakeLock wakeLock = null;  
    /**
     * List handed to the selection dialog; it is refilled in place, so the listener keeps seeing
     * the same list object.
     */
    private List<AccessPoint> mSonyAccessPoints;
    private int mWifiState;
    /**
     * Start of the current attempt, used by connectWifiFail to suppress failures that arrive too
     * early; 0 makes every timeout count as already elapsed.
     */
    private long mWifiStartConnectTime;
    /**
     * Last saved access point passed to connectSonyWifiAccessPoint; handleEvent checks its SSID
     * when an authentication error arrives.
     */
    private AccessPoint mDlgAccessPoint;
    
    /**
     * Callbacks into the UI layer: message posting and cancelling, dialog creation and visibility
     * checks, and the final success or failure. needAutch tells the failure handler whether
     * authentication was the cause.
     */
    public interface WifiModelListener  {
		public void wifiConnectFail(boolean needAutch);
		public void wifiConnectSuccess();
		public void sendMessageDelayed(int msg,long delayMillis);
		public void sendMessageForWhat(int msg);
		public void removeHandleMessage(int msg);
		public BSAlertDialog createWifiConfigDialog(int accessPointType,AccessPoint accesspoint,List<AccessPoint> accessPonits,boolean needAutch);
        public boolean checkWifiDialogShow();
        public boolean checkWifiDialogsShow();
	}
    
   
	
	
	/**
	 * Only sets defaults; setContext must come before create, because create reads mContext.
	 */
	public SonyWifiModel()
	{
		mConnectedWifiInfo = null;
		mSonyAccessPoints = new ArrayList<AccessPoint>();
		mWifiState = WifiMessageConstants.SONY_WIFI_DISCONNECTED;
		mWifiStartConnectTime = 0;
	}
	

	
	/**
	 * Builds the locks and the receiver without acquiring or registering them, which resume does.
	 * The receiver forwards every matching broadcast to handleEvent.
	 */
	public void create()
	{
		mWifiManager  = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mWifiIsOpen = false;
		mFirstConnectWifi = false;
		mWifiLock = mWifiManager.createWifiLock("renbenix_wifi");    
		mWifiMulticastLock = mWifiManager.createMulticastLock("renbenix_multicastWifi");
		PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);  
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "renbenix_power");  
		
		mFilter = new IntentFilter();  
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);  
		mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);    
		mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);    
		mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);    
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);    
		mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);   
		mReceiver=new BroadcastReceiver() {  
		   	@Override  
			public void onReceive(Context context, Intent intent) {  
		   		handleEvent(context, intent);  
			}  
		};		
		
	}
	
	public void setWifiScanner(SonyWifiScan mWifiScanner) {
		this.mWifiScanner = mWifiScanner;
	}
	
	/**
	 * Tries to turn Wi-Fi on if it is off, and the result of that request sets mWifiEnable. It
	 * then takes the locks, registers the receiver and resumes the scanner; pause undoes these
	 * three steps, so the two calls must alternate.
	 */
	public void resume()
	{
	   
		if(!mWifiManager.isWifiEnabled())
		{
			if(mWifiManager.setWifiEnabled(true))
			{
				mWifiEnable = true;	
			}
			else
			{
				mWifiEnable = false;	
			}
		}
		else
		{
			mWifiEnable = true;	
			mWifiIsOpen = true;
		}
		acquireLock();
		mContext.registerReceiver(mReceiver, mFilter);  
		mWifiScanner.resume();
	}
	
	public void pause()
	{
		releaseLock();
		// Android throws when unregistering a receiver that is not registered, so pause must
		// follow a matching resume.
		mContext.unregisterReceiver(mReceiver); 
		mWifiScanner.pause();
	}
	
	public void setContext(Context context) {
		mContext = context;
		
	}
	
	/**
	 * Only drops references; it neither releases the locks nor unregisters the receiver, so pause
	 * should come first.
	 */
	public void destroy()
	{
		clean();
	}
	
	public void setWifiModeListener(WifiModelListener listen)
	{
		mModelListener = listen;
	}

	/**
	 * Restarts the flow from the disconnected state. With us true, it skips startWifi's enabled
	 * check and first-connection bookkeeping, then shows the scan UI, forces a scan and arms the
	 * scan timeout. With false, mStartWifi stays false, so broadcasts are ignored.
	 */
	public void reset(boolean us) {
		checkArgumentInit();
		mStartWifi = us;
		mWifiState = WifiMessageConstants.SONY_WIFI_DISCONNECTED;
		mConnected.set(false);
		if(us) {
			WifiInfo info = mWifiManager.getConnectionInfo();
			if(info!=null){
				info.getNetworkId();	
			}
			mWifiState = WifiMessageConstants.SONY_WIFI_SCANNER;
			if(mModelListener!=null)
			{
				mModelListener.sendMessageForWhat(WifiMessageConstants.MESSAGE_SHOW_SCAN);	
			}
			mWifiScanner.forceScan();
			if(mModelListener!=null)
			{
				mModelListener.sendMessageDelayed(WifiMessageConstants.MESSAGE_SCAN_TIMEOUT, SCAN_TIMEOUT);	
			}
		}
	}
	
	/**
	 * Throws if setContext, create or setWifiScanner was skipped.
	 */
	private void checkArgumentInit(){
		if(mContext==null){
			throw new WifiRuntimeException();
		}
		
		if(mWifiManager==null){
			throw new WifiRuntimeException();
		}
		
		if(mWifiScanner==null){
			throw new WifiRuntimeException();
		}
	}

	/**
	 * Does nothing while either listener dialog is open. Otherwise it copies the candidates into
	 * mSonyAccessPoints and creates the list dialog with no preselected point.
	 */
	private void showWifiAccessPonits(List<AccessPoint> accessPoints) {
		if(mModelListener!=null){
			if(mModelListener.checkWifiDialogShow()){
				return;
			}
			
			if(mModelListener.checkWifiDialogsShow()){
				return;
			}
		}
		
		
		mSonyAccessPoints.clear();
		mSonyAccessPoints.addAll(accessPoints);
		if(mModelListener!=null)
		{
			mModelListener.createWifiConfigDialog(WifiMessageConstants.WIFI_DIALOG_IDS,null,mSonyAccessPoints,false);
		}
	}

	/**
	 * Stops reacting to broadcasts without touching the locks, the receiver or the scanner.
	 */
	public void clear()
	{
		mStartWifi = false;
		mWifiState = WifiMessageConstants.SONY_WIFI_DISCONNECTED;
		mConnected.set(false);
	}
	
/**  
 * 获得所有wifi AP，并通过Handler实现  
 */   
	private void updateAccessPoints(){
		// Acts only while scanning and while no listener dialog is open. It then cancels the scan
		// timeout and moves to SONY_WIFI_SHOW_DIAOG_OR_DIALOGS, so later scan results are ignored
		// until the state returns to scanning.
		if(mWifiState==WifiMessageConstants.SONY_WIFI_SCANNER){
			if(mModelListener!=null){
				if(mModelListener.checkWifiDialogShow()){
					return;
				}
				
				if(mModelListener.checkWifiDialogsShow()){
					return;
				}
			}
		}else{
			return;
		}
		
		if(mModelListener!=null){
			mModelListener.removeHandleMessage(WifiMessageConstants.MESSAGE_SCAN_TIMEOUT);
			mModelListener.sendMessageForWhat(WifiMessageConstants.MESSAGE_HIDE_SCAN_DIALOG);
		}
		
		mWifiState = WifiMessageConstants.SONY_WIFI_SHOW_DIAOG_OR_DIALOGS;
		// If Wi-Fi is not enabled at this point, the state drops to disconnected and no message is
		// sent.
		switch(mWifiManager.getWifiState() )   
		{   
			case WifiManager.WIFI_STATE_ENABLED:   
				Collection<AccessPoint> tmpAccessPoint = constructAccessPoints();
				List<AccessPoint> saonyAccessPoint = new ArrayList<AccessPoint>();
				saonyAccessPoint.clear();
				Iterator<AccessPoint> asIter=tmpAccessPoint.iterator();
	            while(asIter.hasNext()){
	            	AccessPoint apoint = asIter.next();
	            	String ssid = apoint.ssid;				
					// Example: "\"DIRECT-ab\"" becomes "direct-ab" and matches. Points whose
					// getRssi returns Integer.MAX_VALUE are left out.
					String strSsid = ssid.toLowerCase(Locale.ENGLISH).replaceAll("\"", "");	 
					if(strSsid.startsWith("direct")&&apoint.getRssi()!=Integer.MAX_VALUE)
					{
						saonyAccessPoint.add(apoint);
					}
	            }
				
				int saonyAccessPointSize = saonyAccessPoint.size();
				// One match connects at once, two or more go to the selection dialog, and none
				// sets the not-found state and posts the no-device message.
				if(saonyAccessPointSize>0){
					if(saonyAccessPointSize==1){
						
						AccessPoint accesspoint = saonyAccessPoint.get(0);
						connectSonyWifiAccessPoint(accesspoint);
						
					}else{
						showWifiAccessPonits(saonyAccessPoint);
					}
				}else{
					mWifiState = WifiMessageConstants.SONY_WIFI_DEVICE_NOT_FOUND;
					if(mModelListener!=null){
						mModelListener.sendMessageForWhat(WifiMessageConstants.MESSAGE_SHOW_NO_DEVICE);
					}
				}
				
				break;  
			default: 
				mWifiState = WifiMessageConstants.SONY_WIFI_DISCONNECTED;
				break;   
		}   
	}
	
    /** 
     * 更新当前连接状态并通过Handler实现 
     * @param detailState 
     */
	private void updateConnectionState(DetailedState detailState){
		// Only runs during an attempt begun by connectSonyWifiAccessPoint. With Wi-Fi off, it
		// pauses the scanner and stops.
		if(mWifiState!=WifiMessageConstants.SONY_WIFI_CONNECTING){
			return;
		}
		
		if(!mWifiManager.isWifiEnabled()){
			mWifiScanner.pause();
			return;
		}
		
		// The current connection, not the target point, decides the outcome. An RSSI of
		// Integer.MAX_VALUE reports an authentication failure with no time gate. A "direct" SSID
		// reports success on CONNECTED, or a failure after 25 s on DISCONNECTED or FAILED. Any
		// other SSID reports a failure only on DISCONNECTED, after 30 s.
		mLastInfo = mWifiManager.getConnectionInfo();
		if(mLastInfo!=null){
			String ssid = mLastInfo.getSSID();
			if(mLastInfo.getRssi()==Integer.MAX_VALUE){
				connectWifiFail(0,true,"33333333333");
				return;
			}else if(ssid!=null&&ssid.toLowerCase(Locale.ENGLISH).replaceAll("\"", "").startsWith("direct")){
				mSonyWifiInfo = mLastInfo;
				// detailState.CONNECTED is a static enum access, so this is an identity comparison
				// that also works when detailState is null, as it is for RSSI broadcasts.
				if(detailState.CONNECTED==detailState){
					if(mModelListener!=null){
						mModelListener.wifiConnectSuccess();
					}
				}else if(detailState.DISCONNECTED==detailState){
					connectWifiFail(CONNECT_TIMEOUT_SHOT,false,"444444444444");
				}else if(detailState.FAILED==detailState){
					connectWifiFail(CONNECT_TIMEOUT_SHOT,false,"5555555555");
				}
			}else if(detailState.DISCONNECTED==detailState){
				connectWifiFail(CONNECT_TIMEOUT_LONG,false,"666666666");
			}
		}else{
			if(detailState.DISCONNECTED==detailState){
				connectWifiFail(CONNECT_TIMEOUT_SHOT,false,"7777777777");
			}
		}
		// Unless the new state is OBTAINING_IPADDR, the scanner is resumed, including for the null
		// state from RSSI broadcasts.
		if(detailState!=detailState.OBTAINING_IPADDR){	
			mWifiScanner.resume();
		}
	}
	
    /** 
     * 更新当前的wifi状态并通过Handler实现 
     * @param state 
     */
	private void updateWifiState(int state){
		// The scanner runs only while Wi-Fi reports enabled; exceptions from the scanner are
		// printed and swallowed.
		try{
			switch(state){
	        	case WifiManager.WIFI_STATE_ENABLED:   
	        		mWifiScanner.resume();		
	        		break;  
	        	default: 
	        		mWifiScanner.pause();
	        		break;
	        }
		}catch(Exception e){
			e.printStackTrace();
		} 
	}
	
	/** 
     * wifi发生变化时，调用此函数，每当wifi的状态、连接状态、或新的AP出现时都会被调用 
     * @param context  
     * @param intent 
     */
	private void handleEvent(Context context, Intent intent){
		// Nothing is handled until a flow has started and Wi-Fi was enabled at resume.
		if(!mStartWifi||!mWifiEnable){
			return;
		}
		
		// Authentication errors for a pending "direct" point are handled first and end processing
		// of the broadcast. The first such error stores ERROR_AUTHENTICATING for the unquoted SSID
		// and reports a failure needing authentication, while repeats are swallowed as long as
		// that code is stored. The next connectSonyWifiAccessPoint for that SSID then removes the
		// saved network and asks for a password.
		if(mDlgAccessPoint!=null){
			String ssid = mDlgAccessPoint.ssid;
			if(ssid!=null&&ssid.toLowerCase(Locale.ENGLISH).replaceAll("\"", "").startsWith("direct")
					&&intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)==WifiManager.ERROR_AUTHENTICATING){
				
				SonyCameraBusinessSettings mSonyCameraBusinessSettings = SonyCameraBusinessSettings.getInstance();
				int autchCode = mSonyCameraBusinessSettings.getAutchCode(context,ssid.replaceAll("\"", ""));
			
				if(autchCode!=SonyCameraBusinessSettings.ERROR_AUTHENTICATING){
					mSonyCameraBusinessSettings.saveAutchCode(context, ssid.replaceAll("\"", ""), SonyCameraBusinessSettings.ERROR_AUTHENTICATING);
					connectWifiFail(0,true,"222222222");
				}
				return;
			}
		}
		
		String action = intent.getAction();  
		if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {  
		    updateWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)); 
		}else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)){  
		     updateAccessPoints();  
		}
		else if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)){  
		    // While mConnected is true, only network-state broadcasts drive updateConnectionState.
		    SupplicantState state = (SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
		    if(!mConnected.get()){
		    	updateConnectionState(WifiInfo.getDetailedStateOf(state));
		    }
		}else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){  
			NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);  
		    // Scan results are re-evaluated here too, so a network change during scanning can
		    // trigger selection.
		    mConnected.set(networkInfo.isConnected()); 
		    updateAccessPoints();  
		    updateConnectionState(networkInfo.getDetailedState());  
		}else if(WifiManager.RSSI_CHANGED_ACTION.equals(action)){  
			// RSSI changes pass a null state, which reports a failure only through the RSSI check
			// and otherwise just resumes the scanner.
			updateConnectionState(null);  
		}
	}
	
	 private class WifiRuntimeException extends RuntimeException{
			public WifiRuntimeException() {
	
				super("请初始划正确的wifi参数列表");
			}
		}
	
	/**
	 * Merges saved configurations with the latest scan. Each scan result updates every saved point
	 * with the same SSID whose update returns true, and gets a new point only when none does.
	 * Results with an empty SSID or an [IBSS] capability are skipped, and saved networks missing
	 * from the scan stay in the list.
	 */
	private List<AccessPoint> constructAccessPoints() {
	         ArrayList<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
	         /** Lookup table to more quickly update AccessPoints by only considering objects with the
	          *  correct SSID.  Maps SSID -> List of AccessPoints with the given SSID.  */
	         Multimap<String, AccessPoint> apMap = new Multimap<String, AccessPoint>();
	
	         final List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
	         if (configs != null) {
	             for (WifiConfiguration config : configs) {
	                 AccessPoint accessPoint = new AccessPoint(mContext, config);
	                 accessPoints.add(accessPoint);
	                 apMap.put(accessPoint.ssid, accessPoint);
	             }
	         }
	
	         final List<ScanResult> results = mWifiManager.getScanResults();
	         if (results != null) {
	             for (ScanResult result : results) {
	                 // Ignore hidden and ad-hoc networks.
	                 if (result.SSID == null || result.SSID.length() == 0 ||
	                         result.capabilities.contains("[IBSS]")) {
	                     continue;
	                 }
	
	                 boolean found = false;
	                 for (AccessPoint accessPoint : apMap.getAll(result.SSID)) {
	                     if (accessPoint.update(result)) {
	                         found = true;
	                     }
	                 }
	                 if (!found) {
	                     AccessPoint accessPoint = new AccessPoint(mContext, result);
	                     accessPoints.add(accessPoint);
	                     apMap.put(accessPoint.ssid, accessPoint);
	                 }
	             }
	         }
	         return accessPoints;
	}
	

	/**
	 * Keeps a list of values per key. getAll never returns null, so callers can loop without
	 * checks, and put appends, keeping duplicates.
	 */
	private class Multimap<K,V>  
	{  
	    private HashMap<K,List<V>> store = new HashMap<K,List<V>>();  
	
	    /** retrieve a non-null list of values with key K */  
	    List<V> getAll(K key)  
	    {  
	        List<V> list = store.get(key);  
	        return list != null ? list : Collections.<V>emptyList();  
	    }  
	
	    void put(K key, V val)  
	    {  
	        List<V> list = store.get(key);  
	        if (list == null)  
	            store.put(key, list = new ArrayList<V>(3));  
	        list.add(val);  
	    }  
	}  
	
	
	/**
	 * If Wi-Fi could not be enabled at resume, it reports failure at once with timeout 0. The
	 * first call after create records the current connection; later calls replace it only with a
	 * different WifiInfo object whose SSID is non-empty, is not "0x" and does not start with
	 * "direct". It then starts scanning as reset(true) does.
	 */
	public void startWifi() {
		checkArgumentInit();
		mStartWifi = true;
		if(!mWifiEnable){
			connectWifiFail(0/*最大时间间隔*/,false,"11111111");
		}else{
			WifiInfo info = mWifiManager.getConnectionInfo();
			if(!mFirstConnectWifi){
				mFirstConnectWifi = true;
				mConnectedWifiInfo = info;
			}else{
				if(info!=null){
					String ssid = info.getSSID();
					if(ssid!=null&&!ssid.equalsIgnoreCase("")&&
							!ssid.toLowerCase(Locale.ENGLISH).replaceAll("\"", "").startsWith("direct")
							&&!ssid.toLowerCase(Locale.ENGLISH).equals("0x")&&mConnectedWifiInfo!=info){
						mConnectedWifiInfo = info;
					}
				}
			}
			
			mWifiState = WifiMessageConstants.SONY_WIFI_SCANNER;
			if(mModelListener!=null)
			{
				mModelListener.sendMessageForWhat(WifiMessageConstants.MESSAGE_SHOW_SCAN);
			}
			mWifiScanner.forceScan();
			if(mModelListener!=null)
			{
				mModelListener.sendMessageDelayed(WifiMessageConstants.MESSAGE_SCAN_TIMEOUT, SCAN_TIMEOUT);
			}
		}
		
	}
	
	/**
	 * Drops the failure if fewer than timeout ms have passed since mWifiStartConnectTime. Example:
	 * an attempt started at 10000 ms and a DISCONNECTED at 20000 ms with a 25000 ms timeout gives
	 * 10000 < 25000, so nothing is reported; the same event at 36000 ms is reported.
	 */
	private void connectWifiFail(long timeout,boolean needAutch, String message) {
		GLogger.i("test","连接失败 fail message:"+message);
		if((System.currentTimeMillis()-mWifiStartConnectTime)<timeout)
		{
			return;
		}
		if(mModelListener!=null)
		{
			mModelListener.wifiConnectFail(needAutch);
		}
	}
	
	/**
	 * Returns the network id from WifiManager.addNetwork, which is -1 on failure; pass it to
	 * connectWifiNetwork.
	 */
	public int addNetworkAccessPonit(AccessPoint accesspoint,EditText password) {
		WifiConfiguration config =  WifiUtil.getConfig(accesspoint, password);
		return mWifiManager.addNetwork(config);	
	}
	
	
	
	/**
	 * Enables the network while disabling the others, saves the configuration and reconnects.
	 */
	public void connectWifiNetwork(int netWorkId) {
		mWifiManager.enableNetwork(netWorkId, true);
		mWifiManager.saveConfiguration();
		mWifiManager.reconnect();
	}
	
	/**
	 * For a saved network there are three outcomes: the device is already on it, a connection is
	 * started, or a stored authentication failure makes it forget the network and ask again.
	 */
	public void connectSonyWifiAccessPoint(AccessPoint accesspoint) {
		int networkId = accesspoint.networkId;
		if(networkId!=-1)
		{
			WifiInfo info = mWifiManager.getConnectionInfo();
			if(info!=null){
				String ssid = info.getSSID();
				int netId = info.getNetworkId();
				// Already on this network: success is reported at once and the authentication code
				// is reset to success, while a connect timeout is still armed. None of this, not
				// even the start time, happens without a listener.
				if(ssid!=null&&ssid.replaceAll("\"", "").equals(accesspoint.ssid.replaceAll("\"", ""))&&netId==networkId){
					GLogger.i("test","当前需要连接的wifi跟上一个wifi一致");
					mSonyWifiInfo = info;
					if(mModelListener!=null){
						mWifiStartConnectTime = System.currentTimeMillis();
						mModelListener.sendMessageDelayed(WifiMessageConstants.MESSAGE_CONNECT_TIMEOUT,CONNECT_TIMEOUT_LONG);
						SonyCameraBusinessSettings mSonyCameraBusinessSettings = SonyCameraBusinessSettings.getInstance();
						mSonyCameraBusinessSettings.saveAutchCode(mContext, accesspoint.ssid.replaceAll("\"", ""), SonyCameraBusinessSettings.SUCCESS_AUTHENTICATING);
						mModelListener.sendMessageForWhat(WifiMessageConstants.MESSAGE_WIFI_CONNECTING_DIALOG);
						mModelListener.wifiConnectSuccess();
					}
					return;
				}
			}
			
			// Remembered so handleEvent can tie supplicant authentication errors to this SSID.
			mDlgAccessPoint = accesspoint;
			SonyCameraBusinessSettings mSonyCameraBusinessSettings = SonyCameraBusinessSettings.getInstance();
			int autchCode = mSonyCameraBusinessSettings.getAutchCode(mContext, accesspoint.ssid.replaceAll("\"", ""));
			if(autchCode!=SonyCameraBusinessSettings.ERROR_AUTHENTICATING){
				// A point whose RSSI is Integer.MAX_VALUE fails immediately, without the
				// authentication flag.
				if(accesspoint.getRssi()!=Integer.MAX_VALUE){
					// Entering the connecting state is what lets updateConnectionState act, and
					// the start time feeds the connectWifiFail gates.
					mWifiState = WifiMessageConstants.SONY_WIFI_CONNECTING;
					if(mModelListener!=null){
						mModelListener.sendMessageDelayed(WifiMessageConstants.MESSAGE_CONNECT_TIMEOUT,CONNECT_TIMEOUT_LONG);
						mModelListener.sendMessageForWhat(WifiMessageConstants.MESSAGE_WIFI_CONNECTING_DIALOG);
					}
					mWifiStartConnectTime = System.currentTimeMillis();
					mWifiManager.enableNetwork(networkId, true);	
					mWifiManager.reassociate();			
				}else{
					connectWifiFail(0,false,"888888888888");
				}
			}else{
				// Clears the stored failure, removes the saved network and turns the point into an
				// unsaved PSK one, so the single-point dialog asks for a password.
				mSonyCameraBusinessSettings.saveAutchCode(mContext, accesspoint.ssid.replaceAll("\"", ""), SonyCameraBusinessSettings.SUCCESS_AUTHENTICATING);	
				mWifiManager.removeNetwork(networkId);
			    mWifiManager.saveConfiguration();
				if(mWifiManager.isWifiEnabled())
				{
					mWifiScanner.resume();
				}
				accesspoint.setConfig(null);
				accesspoint.networkId = -1;
				accesspoint.security = AccessPoint.SECURITY_PSK;
				if(mModelListener!=null){
					mModelListener.createWifiConfigDialog(WifiMessageConstants.WIFI_DIALOG_ID,accesspoint,null,true);
				}
			}				
		}else{		

			// A point with no saved network id (-1) opens the single-point dialog unless a dialog
			// is already showing.
			if(mModelListener!=null)
			{
				if(mModelListener.checkWifiDialogShow()||mModelListener.checkWifiDialogsShow()){
					return;
				}
				mModelListener.createWifiConfigDialog(WifiMessageConstants.WIFI_DIALOG_ID,accesspoint,null,false);
			}
		}
	}

	public boolean getStartConnectWifi() {
		return mStartWifi;
	}

	/**
	 * Overrides the start of the connect window that connectWifiFail measures against.
	 */
	public void setStartTime(long currentTimeMillis) {
		mWifiStartConnectTime = currentTimeMillis;	
		
	}

	public WifiInfo getConnectedWifiInfo() {
		return mConnectedWifiInfo;
	}
	
	public boolean getWifiIsOpen() {
		return mWifiIsOpen;
	}
	
	/**
	 * An exception is printed rather than thrown, and any locks after the one that threw are
	 * skipped.
	 */
	private void acquireLock(){
		try{
			mWifiLock.acquire();
			mWifiMulticastLock.acquire();
			wakeLock.acquire();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void releaseLock(){
		try{
			mWifiLock.release();
			mWifiMulticastLock.release();
			wakeLock.release();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public WifiInfo getSonyWifiInfo() {
		
		return mSonyWifiInfo;
	}

	/**
	 * Lets the UI move the state machine; for example, setting SONY_WIFI_SCANNER makes scan
	 * results processed again.
	 */
	public void setWifiState(int currentState) {
		mWifiState = currentState;
	}

	/**
	 * Drops the scanner and the listener, clears the pending point and the candidate list, and
	 * resets the flags and the start time.
	 */
	public void clean() {
		mWifiScanner = null;
		mModelListener = null; 
		mWifiEnable = false; 
		mWifiIsOpen = false;
		mConnected = null;  
		mStartWifi = false; 
		mDlgAccessPoint = null;
		mSonyAccessPoints = null;
		mWifiState = WifiMessageConstants.SONY_WIFI_DISCONNECTED; 
		mWifiStartConnectTime = 0;
	}

	public void setStartWifi(boolean startWifi) {
		this.mStartWifi = startWifi;
	}
}
