/*
 * Drives a remote camera over a JSON request API and publishes its settings into the shared
 * SonyCameraParameters singleton. openConnection runs on a background thread: it loads the
 * camera's list of available API names, checks the server version, enters recording mode,
 * refreshes that list, then starts the event observer, creates the liveview and reports open or
 * failure to the listener on the UI thread. Many later calls check that shared API-name set first,
 * so they do nothing useful until openConnection has filled it. Each setter starts its own thread,
 * sends one request, and stores the new value on a zero result code and the caller-supplied old
 * value otherwise. takePicture captures, downloads the first post-view image, reads its dimensions
 * and hands bytes and size to the listener.
 */
package com.renbenix.camera360.sony.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.sony.SonyCameraParameters;
import com.renbenix.camera360.sony.utils.SimpleHttpClient;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonyCamera {  
    private static final String TAG = SonyCamera.class.getSimpleName();  
    private SonyRemoteApi mRemoteApi;  
    /**
     * Replaced wholesale by loadAvailableApiList and read under its own lock by isApiAvailable; it
     * gates setShootMode, getLiveview, closeConnection and most of openConnection.
     */
    private final Set<String> mAvailableApiSet = new HashSet<String>();//支持的API set
	/**
	 * Needed only for runOnUiThread in the fire methods, which is why an Activity rather than a
	 * plain Context is kept.
	 */
	private Activity mContext;  // used when this class require activity's context
	private SonyCameraEventObserver mEventObserver;  // field which act as agent of camera's event  
    private SonyLiveview mLiveview;  
    private ServerDevice mSonyDevice;  
    public final static String API_NAME_GET_SHOOT_MOOD = "getAvailableShootMode";
    public final static String API_NAME_GET_FLASH_MOOD = "getAvailableFlashMode";
    public final static String API_NAME_SET_FLASH_MOOD = "setFlashMode";
	public final static String API_NAME_ACT_ROOM="actZoom";//变焦API
	public final static String API_NAME_START_LIVEVIEW="startLiveview";
	public final static String CAMERA_STATUS_STILL_CAPTURING="StillCapturing";
	/**
	 * The fire methods post calls to this listener on the UI thread, but the setter threads and
	 * setTouchAFPosition call it directly from their worker threads.
	 */
	private SonyCameraEventObserver.ChangeListener mListener;
	/**
	 * setFNumber calls this from its worker thread in the order start, then success or fail, then
	 * end.
	 */
	private SonyCameraEventObserver.FNumberSetInterface mFNListener;
	
    /**
     * Each entry is a "ratio size" pair separated by one space, the form setPostViewSize splits
     * before sending it to the camera; the lists are static, public and mutable, so every instance
     * shares them.
     */
    public static ArrayList<String> QX100_STILL_SIZE = new ArrayList<String>();
    public static ArrayList<String> QX10_STILL_SIZE = new ArrayList<String>();
    static{
    	QX100_STILL_SIZE.add("3:2 20M");
    	QX100_STILL_SIZE.add("16:9 17M");
    	QX100_STILL_SIZE.add("4:3 5M");
    	QX10_STILL_SIZE.add("4:3 18M");
    	QX10_STILL_SIZE.add("16:9 13M");
    	QX10_STILL_SIZE.add("4:3 5M");
    }
	
	/**
	 * Only wires objects together; nothing contacts the camera until openConnection is called.
	 */
	public SonyCamera(Activity context, ServerDevice device) {
		this.mContext  = context;
		this.mSonyDevice = device;
		
		this.mRemoteApi = new SonyRemoteApi(device);
		// The observer shares this same remote API instance, so both send requests to one device.
		this.mEventObserver = new SonyCameraEventObserver(context, mRemoteApi);
	}
	
	public void setEventChangeListener( SonyCameraEventObserver.ChangeListener listener ){
		this.mListener = listener;
		// Forwarded so that the observer's events and this class's callbacks reach one listener.
		this.mEventObserver.setEventChangeListener( mListener );
	}
	
	public void setFNListener(SonyCameraEventObserver.FNumberSetInterface lisenter){
		// Only stored; setFNumber reads the field when its thread runs, so a later change affects
		// requests still in flight.
		this.mFNListener = lisenter;		
	}
	
	// run on main thread
	private void fireCameraOpenListener() {
		// event callback
		this.mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The field is read when the runnable executes on the UI thread, not when it was
				// posted, so a listener cleared in between receives nothing.
				if (mListener != null) {
					mListener.onSonyCameraOpen();
				}
			}
		});
	}
    
	// run on main thread
	private void fireCameraOpenFailListener(final IOException e) {
		// event callback
		this.mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mListener != null) {
					mListener.onSonyCameraOpenFail(e);
				}
			}
		});
	}
	
    /**
     * Expects a result array whose second element is a dotted version string and looks only at the
     * part before the first dot: "2.1.4" gives major 2 and true, "1.0" gives false, and a missing
     * element or non-numeric major is logged and gives false.
     */
    private boolean isSupportedServerVersion(JSONObject replyJson) {  
        JSONArray resultArrayJson = null;  
        String version = null;  
        try {  
            resultArrayJson = replyJson.getJSONArray("result");  
            version = resultArrayJson.getString(1);  
            // split takes a regex, so the dot must be escaped; an unescaped dot would match every
            // character.
            String[] separated = version.split("\\.");  
            int major = Integer.valueOf(separated[0]);  
            if (2 <= major) {  
                return true;  
            }  
        } catch (JSONException e) {  
            Log.w(TAG, "isSupportedServerVersion: JSON format error.");  
        } catch (NumberFormatException e) {  
            Log.w(TAG, "isSupportedServerVersion: Number format error.");  
        }  
        return false;  
    }  
    
    /**
     * Reads the current shoot mode and requests "still" only when another mode is reported; a null
     * first result leaves the mode as it is, and errors are printed without reaching the listener.
     */
    private void preProcessShootMode(){
    	try{
    		JSONObject shootModeObj = mRemoteApi.getShootMode();    		
    		JSONArray resultsObj = shootModeObj.getJSONArray("result");
            if (!resultsObj.isNull(0)) {
                String currentMode = resultsObj.getString(0);
                if(currentMode.equals("still")){
                	
                }else{
                	setShootMode( "still" );
                }
            }
    	}catch(IOException e){
    		e.printStackTrace();
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Does nothing at all unless the camera advertised setShootMode; a nonzero first result
     * element is only logged.
     */
    private void setShootMode(String shootModeStr){
    	if(this.isApiAvailable("setShootMode")){
	    	try {
				JSONObject replyJson=this.mRemoteApi.setShootMode(shootModeStr);
				JSONArray resultsObj = replyJson.getJSONArray("result");
				int errorCode=resultsObj.getInt(0);
				if(errorCode!=0)
					Log.w(TAG, "setShootMode: error: " + errorCode);
			} catch (IOException e) {
				Log.w(TAG, "setShootMode: IOException: " + e.getMessage());
			} catch (JSONException e) {
				Log.w(TAG, "setShootMode: JSON format error.");
			}
    	}    	
    }
    
    /**
     * Any friendly name that does not contain "qx100", case-insensitively, is treated as QX10,
     * unknown models included; Locale.ENGLISH keeps lowercasing stable under locales such as
     * Turkish.
     */
    private boolean isQX10Device() {  
        boolean isQX10 = true;  
          
        if(mSonyDevice.getFriendlyName().toLowerCase(Locale.ENGLISH).contains("qx100")) {  
            isQX10 = false;  
        }         
  
        return isQX10;  
    }  
    
    /**
     * Returns the shared static list itself rather than a copy, so changes made through it affect
     * every instance.
     */
    private ArrayList<String> getConfigStillSizeList(){  
        if (isQX10Device()) {  
        	return QX10_STILL_SIZE;
        } else {   
        	return QX100_STILL_SIZE;
        }    	
    }
    
    private void fireTakePictureFailListener() {  
        mContext.runOnUiThread(new Runnable() {  
  
            @Override  
            public void run() {  
                if (mListener != null) {  
                    mListener.onSonyTakePictureFail();  
                }  
            }  
        });  
    }  
    
    private void firePicturePostTakenListener() {  
        mContext.runOnUiThread(new Runnable() {  
  
            @Override  
            public void run() {  
                if (mListener != null) {  
                    mListener.onSonyPicturePostTaken();  
                }  
            }  
        });  
    }  
    
    /**
     * The same array reference and SizeInfo reach the listener once the runnable runs on the UI
     * thread.
     */
    private void firePictureTakenListener(final byte[] buffer, final SizeInfo size) {  
        mContext.runOnUiThread(new Runnable() {  
  
            @Override  
            public void run() {  
                if (mListener != null) {  
                    mListener.onSonyPictureTaken(buffer, size);  
                }  
            }  
        });  
    }  
  
    /**
     * Decodes at full resolution because inSampleSize is 1; BitmapFactory returns null for data it
     * cannot decode, and the blocking network read must stay off Android's main thread.
     */
    static Bitmap getImageBitmapByUrl(String url) throws IOException {  
        URL imageUrl = new URL(url);  
        InputStream in = imageUrl.openStream();  
        Bitmap bitmap = null;  
        BitmapFactory.Options opt = new BitmapFactory.Options();  
        opt.inSampleSize = 1;  
        bitmap = BitmapFactory.decodeStream(in, null, opt);  
        in.close();  
        return bitmap;  
    }  
    
	/**
	 * Expects {"result":[[name, ...]]}; the set is cleared first, so a malformed reply leaves it
	 * empty or partly filled, and later isApiAvailable checks then report false.
	 */
	private void loadAvailableApiList(JSONObject replyJson) {
		synchronized (mAvailableApiSet) {
			mAvailableApiSet.clear();

			try {
				JSONArray resultArrayJson = replyJson.getJSONArray("result");
				JSONArray apiListJson = resultArrayJson.getJSONArray(0);
				for (int i = 0; i < apiListJson.length(); i++) {
					mAvailableApiSet.add(apiListJson.getString(i));
				}
			} catch (JSONException e) {
				Log.w(TAG, "loadAvailableApiList: JSON format error.");
			}
		}
	}
	
	/**
	 * The live set of API names the camera reported; callers that change it lock on it.
	 */
	public Set<String> getAvailableApiSet() {
		// Callers iterating the set should hold its lock, since openConnection's thread can clear
		// and refill it at any time.
		return mAvailableApiSet;
	}
	
	// whether the camera reported the given api as available
	public boolean isApiAvailable(String apiName) {
		synchronized (mAvailableApiSet) {
			return mAvailableApiSet.contains(apiName);
		}
	}
	
	/**
	 * Adds a name on top of what the camera reported; the next loadAvailableApiList call clears it
	 * again.
	 */
	public void addApi(String apiName){
		mAvailableApiSet.add(apiName);
	}
	
	/**
	 * Runs on a new thread: parameters get newNumber only when the first result element is 0,
	 * while a nonzero code or any exception restores oldNumber; end is reported in finally
	 * whichever path ran.
	 */
	public void setFNumber(final String oldNumber,final String newNumber) {
		  
		new Thread() {
			@Override
			public void run(){
				SonyCameraParameters params=SonyCameraParameters.getInstance();
				if(mFNListener!=null)
					mFNListener.start();
				try{
					JSONObject replyJson = mRemoteApi.setFNumber(newNumber);
					JSONArray resultArray = replyJson.getJSONArray("result");
					int errorCode = resultArray.getInt(0);
					if (errorCode == 0) {
						params.set("fnumber" ,newNumber );
						if(mFNListener!=null)
							mFNListener.success();
					} else {
						Log.w(TAG, "actZoom: error: " + errorCode);
						params.set("fnumber" ,oldNumber );
						if(mFNListener!=null)
							mFNListener.fail();
					}
				}catch(Exception ex){
					params.set("fnumber" ,oldNumber );
					if(mFNListener!=null)
						mFNListener.fail();
				}finally{
					if(mFNListener!=null)
						mFNListener.end();
				} 
			}
		}.start();	
    }
	
	//变焦操作
	public void actZoom(final String directon,final String movement) {
		  
		// Direction and movement are sent as given; errors are only logged and no listener hears
		// the outcome.
		new Thread() {
			@Override
			public void run(){
				try{
					JSONObject replyJson = mRemoteApi.actZoom(directon,movement);
					JSONArray resultArray = replyJson.getJSONArray("result");
					int errorCode = resultArray.getInt(0);
					if (errorCode == 0) {
					} else {
						Log.w(TAG, "actZoom: error: " + errorCode);
					}
				}catch(IOException ex){
					Log.w(TAG, "actZoom: IOException: " + ex.getMessage());
				}catch(JSONException ex){
					Log.w(TAG, "actZoom: JSON format error.");
				} 
			}
		}.start();
    }
	
	/**
	 * Exact string match against the current model's fixed list, so "16:9 17M" is found for a
	 * QX100 but not a QX10.
	 */
	public boolean checkStillSizeHaveInList(String stillSize){
		ArrayList<String> tSupportedStillSizes = getConfigStillSizeList();
		return tSupportedStillSizes.contains(stillSize);
	}
    
    /**
     * Returns nothing; it joins the model's list with commas and stores it under
     * "still-size-values", for QX10 giving "4:3 18M,16:9 13M,4:3 5M".
     */
    public void getSupportedStillSize(){
    	ArrayList<String> tSupportedStillSizes = getConfigStillSizeList();
    	
    	int sLength = tSupportedStillSizes.size();
    	boolean isFirst = true;
    	StringBuffer stringBuffer = new StringBuffer();
    	for(int i=0;i<sLength;i++){
    		// isFirst turns false after index 0, so a comma precedes every later entry and never
    		// the first.
    		if(!isFirst){
    			stringBuffer.append(",");
    		}
    		stringBuffer.append(tSupportedStillSizes.get(i));
    		if(i==0){
    			isFirst=false;
    		}
    	}
    	String retn = stringBuffer.toString();
    	GLogger.i("test","支持静止照片信息:"+retn);
    	// An empty list gives an empty string, and then no key is written at all.
    	if (!TextUtils.isEmpty(retn)) {
            SonyCameraParameters.getInstance().set("still-size-values", retn);
        }	
    }
	
    public String getTheConfigListFirstStillSize(){  
    	ArrayList<String> tSupportedStillSizes = getConfigStillSizeList();
    	// Both static lists hold three entries, so index 0 exists unless a caller empties the
    	// shared list.
    	return tSupportedStillSizes.get(0);
    }
    
    /**
     * nSize must be "ratio size", e.g. "16:9 17M" sends aspect "16:9" and size "17M"; result 0
     * stores nSize, otherwise oldSize is restored.
     */
    public void setPostViewSize(final String oldSize,final String nSize) {

        new Thread() {
            @Override
            public void run() {
            	float newPreviewScale = -1;
                try {
                    int result = 0;
                    // A size with no space throws ArrayIndexOutOfBoundsException, caught below,
                    // which restores oldSize and leaves the scale at -1.
                    String[] sizeInfo = nSize.split(" ");
                    String aspectRatio = sizeInfo[0];
                    String stillSize = sizeInfo[1];
                    JSONObject replyJson = mRemoteApi.setStillSize(aspectRatio,
                            stillSize);
                    JSONArray resultArrayJson = replyJson.getJSONArray("result");
                    result = resultArrayJson.getInt(0);
                    if (result == 0) {
                        SonyCameraParameters params = SonyCameraParameters.getInstance();
                        params.set("still-size", nSize);
                    } else {
                        Log.w(TAG, "setShootMode: error: " + result);
                        SonyCameraParameters params = SonyCameraParameters.getInstance();
                        params.set("still-size", oldSize);
                    }
                    // The scale comes from the requested ratio even when the camera returned a
                    // nonzero code: "16:9" gives about 1.778 and "4:3" about 1.333.
                    String[] scaleStr = aspectRatio.split(":");
                    if (scaleStr.length == 2) {
                        int widthRatio = Integer.parseInt(scaleStr[0]);
                        int heightRatio = Integer.parseInt(scaleStr[1]);
                        newPreviewScale = 1.0f * widthRatio / heightRatio;
                    }
                } catch (Exception ex) {
                	Log.w(TAG, ex);
                    SonyCameraParameters params = SonyCameraParameters.getInstance();
                    params.set("still-size", oldSize);
                } finally {
                    // These listener calls run on this worker thread; updatePreviewScale is
                    // skipped while the scale still holds its initial -1.
                    if (mListener != null) {
                        mListener.updateSonyTopBarView();
                        if (newPreviewScale > 0.5f) {
                            mListener.updatePreviewScale(newPreviewScale);
                        }
                    }
                }
            }
        }.start();
    }
    
    
    /**
     * Same pattern as setPostViewSize: result 0 stores focusMode, anything else restores
     * oldFocusMode, and the top bar refresh happens in finally on the worker thread.
     */
    public void setFocusMode(final String oldFocusMode,final String focusMode) {
        new Thread() {
            @Override
            public void run() {
            	try {
                    int result = 0;  
                    JSONObject replyJson =mRemoteApi.setFocusMode(focusMode);  
                    JSONArray resultArrayJson = replyJson.getJSONArray("result");  
                    result = resultArrayJson.getInt(0);  
                    if (result == 0) {  
                        SonyCameraParameters params = SonyCameraParameters.getInstance();  
                        params.set("focus-mode", focusMode);  
                    } else {  
                        Log.w(TAG, "setShootMode: error: " + result);
                        SonyCameraParameters params = SonyCameraParameters.getInstance();  
                        params.set("focus-mode", oldFocusMode);                        
                    }
                }catch (Exception ex) {
                    SonyCameraParameters params = SonyCameraParameters.getInstance();  
                    params.set("focus-mode", oldFocusMode);
                }finally {
                	if(mListener != null){
                		mListener.updateSonyTopBarView();
                	}                	
                }  
            }  
        }.start();  
    }
    
    /**
     * On a zero code focused comes from AFResult in the second result element; a nonzero code or
     * any exception starts cancelTouchAFPosition and leaves focused false.
     */
    public void setTouchAFPosition(final double x, final double y) {
        new Thread() {
            @Override
            public void run() {
                boolean focused = false;
                try {
                    JSONObject replyJson = mRemoteApi.setTouchAFPosition(x, y);
                    JSONArray resultArrayJson = replyJson.getJSONArray("result");
                    if (resultArrayJson.getInt(0) == 0) {
                        focused = resultArrayJson.getJSONObject(1).getBoolean("AFResult");
                    } else {
                        cancelTouchAFPosition();
                        focused = false;
                    }
                } catch (Exception ex) {
                    cancelTouchAFPosition();
                } finally {
                    if (mListener != null) {
                        // Reached on every path, so the listener always gets exactly one focus
                        // result per call.
                        mListener.onFocusResult(focused);
                    }
                }
            }
        }.start();
    }
	
	/**
	 * Tears down in the reverse order of openConnection on its own thread; leaving recording mode
	 * depends on stopRecMode being in the set, and the set itself is not cleared here.
	 */
	public void closeConnection() {  
	    new Thread() {  
	        @Override  
	        public void run() {  
	            Log.d(TAG, "closeConnection(): exec.");  
	            try {  
	                // Liveview  
	                Log.d(TAG, "closeConnection(): LiveviewSurface.stop()");  
	                // Null when startLiveview is missing from the set or openConnection never
	                // created a liveview.
	                SonyLiveview sonyLiveview = getLiveview();
	                if(sonyLiveview!=null)
	                	sonyLiveview.stopLiveview();  
	  
	                // Camera Event Observer  
	                Log.d(TAG, "closeConnection(): EventObserver.stop()");  
	                mEventObserver.stop();  

	                // stop shooting mode  
	                if (isApiAvailable("stopRecMode")) {  
	                    Log.d(TAG, "closeConnection(): stopRecMode()");  
	                    mRemoteApi.stopRecMode();  
	                }  
	  
	                Log.d(TAG, "closeConnection(): completed.");  
	            } catch (IOException e) {  
	                Log.w(TAG, "closeConnection: IOException: " + e.getMessage());  
	            }  
	        }
	    }.start();   
	}
	
    // return sony live view
    public SonyLiveview getLiveview() {  
        // A liveview created earlier is hidden again if a later reload of the set dropped
        // startLiveview.
        if (isApiAvailable("startLiveview")) {  
        	if(this.mLiveview!=null){
        		return this.mLiveview;
        	}
        }  
        return null;  
    }
    
    public SonyCameraEventObserver getEventObserver(){  
        return mEventObserver;  
    }  
    
    /**
     * Each call starts its own thread; a failure is printed and not reported.
     */
    public void cancelTouchAFPosition() {
        new Thread() {
            @Override
            public void run() {
                try {
                    mRemoteApi.cancelTouchAFPosition();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
	// initial method
    public void openConnection() {  
        // The order matters: the API list must be loaded before every isApiAvailable check, and
        // the event observer and liveview depend on the list fetched after startRecMode.
        new Thread() {  
            @Override  
            public void run() {     
                Log.d(TAG, "openConnection(): exec.");  
                JSONObject replyJson = null;  

                try{
                    // get available api list  
                    replyJson = mRemoteApi.getAvailableApiList();  
                    loadAvailableApiList(replyJson);             
                    // confirm camera service is available  
                    if (!isApiAvailable("getApplicationInfo")) {
                        // Without getApplicationInfo the thread ends here and neither the open nor
                        // the fail callback fires.
                        return;  
                    } 
                    
	                // prepare for connections  
	                Log.d(TAG, "openConnection(): getApplicationInfo()");  
	                //server firmware information  
	                replyJson = mRemoteApi.getApplicationInfo();  
	                // verify the version range
	                boolean version = isSupportedServerVersion(replyJson);  
	                if (!version) {  
	                    // A major version below 2 is reported through the fail callback as an
	                    // IOException carrying this message.
	                    fireCameraOpenFailListener(new IOException("Version of the server isn't supported in this application"));  
	                    return;  
	                }  
	                
	                // enter shooting mode  
	                if (isApiAvailable("startRecMode")) {  
	                    Log.d(TAG, "openConnection(): startRecMode()");  
	                    mRemoteApi.startRecMode();  
	  
	                    // Entering recording mode changes which APIs the camera offers, so the
	                    // list is fetched again before the getEvent and startLiveview checks.
	                    replyJson = mRemoteApi.getAvailableApiList();  
	                    loadAvailableApiList(replyJson);  
	                }  
	  
	                // Camera Event Observer  
	                if (isApiAvailable("getEvent")) {  
	                    Log.d(TAG, "openConnection(): EventObserver.start()");   
	                    mEventObserver.start();  
	                }  
	  
	                // Liveview  
	                if (isApiAvailable("startLiveview")) {  
	                    Log.d(TAG, "openConnection(): LiveviewSurface.start()");  
	                    // Only constructed here; nothing in this class starts the stream, which is
	                    // why takePicture checks isStarted.
	                    mLiveview = new SonyLiveview(mRemoteApi); 
	                }  
		                      
	                Log.d(TAG, "openConnection(): completed.");  
	                
	                // event callback  
	                fireCameraOpenListener();

	                // Open has already been posted, so the listener may run while
	                // preProcessShootMode is still switching modes.
	                if (!isApiAvailable("getShootMode")) {
	                    return;  
	                }
	                
	                // switch the camera to still shoot mode if needed
	                preProcessShootMode();
                }catch (IOException e) {  
                    // Covers IOException from every request above; JSON errors are handled inside
                    // the helpers and never reach this block.
                    Log.w(TAG, "openConnection: IOException: " + e.getMessage());
                    fireCameraOpenFailListener(e);  
                    return;  
                }  
            }  
        }.start();  
    }
    
    public void takePicture() {  
        // Refuses only when a liveview exists but has not started; with no liveview at all,
        // capture proceeds.
        if (getLiveview() != null && !getLiveview().isStarted()) {
            GLogger.e(TAG, "Failed to take a picture.");
            return;
        }
        new Thread() {  
            @Override  
            public void run() {
            	try {  
		            JSONObject replyJson = mRemoteApi.actTakePicture();  
		            JSONArray resultsObj = replyJson.getJSONArray("result");  
		            JSONArray imageUrlsObj = resultsObj.getJSONArray(0);  
		            String imageUrl = null;  
		  
		            if (1 <= imageUrlsObj.length()) {  
		                // Get the first object in the array.  
		                imageUrl = imageUrlsObj.getString(0);  
		            }  
		  
		            // A null URL is only logged: neither taken nor fail fires, though post-taken
		            // still does.
		            if (imageUrl == null) {  
		                GLogger.w(TAG, "takeAndFetchPicture: post image URL is null.");  
                    } else {
    		            byte[] jpegBuffer = SimpleHttpClient.getUrlContentToByte(imageUrl);
                        if(jpegBuffer==null||jpegBuffer.length==0){
                            // 如果要拍摄成功，抓取图片出错，则触发 JPG下载失败事件
                            fireTakePictureFailListener();
                        }else{
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            // With inJustDecodeBounds the decode allocates no bitmap and only
                            // fills outWidth and outHeight, which stay -1 if the bytes are not an
                            // image.
                            opt.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(jpegBuffer, 0, jpegBuffer.length, opt);
                            SizeInfo size = new SizeInfo(opt.outWidth, opt.outHeight);
    		                //callback
                            firePictureTakenListener(jpegBuffer, size);
                        }
                    }
                } catch (IOException e) {  
                    GLogger.w(TAG, "IOException while closing slicer: " + e.getMessage());  
                    fireTakePictureFailListener();  
                } catch (JSONException e) {  
                    GLogger.w(TAG, "JSONException while closing slicer");  
                    fireTakePictureFailListener();  
                } catch (NullPointerException e) {  
                    GLogger.w(TAG, "null pointer while fetch picture");  
                    fireTakePictureFailListener();  
                } finally {  
                    // Posted after any taken or fail runnable from this thread, so the UI thread
                    // runs post-taken last.
                    firePicturePostTakenListener();  
                } 
            }
        }.start();
    }
    
}
