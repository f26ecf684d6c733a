/*
 * Prepares a three-part upload request for one picture: a text action path, a text params string
 * and the binary file. The constructor fills these through setUpdateImageFile. That method reads
 * the image bounds and EXIF, formats the capture time and checks its shape, and shrinks oversized
 * pictures into a temporary copy with updated EXIF. It then settles the picture type from its
 * audio content and builds the action and params. Any failure clears bEnable instead of throwing.
 * On an HTTP error, sendErrorFunction logs the status and asks the UploadController from
 * setUploadController to reset its put URL.
 */
package com.renbenix.camera360.cloud.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.cloud.controller.LogController;
import com.renbenix.camera360.cloud.controller.UploadController;
import com.renbenix.camera360.cloud.exception.DisableServerException;
import com.renbenix.camera360.cloud.exception.TimeOutException;
import com.renbenix.camera360.cloud.exception.UserInvalidException;
import com.renbenix.camera360.cloud.struct.PostStruct;
import com.renbenix.camera360.cloud.struct.RequestConsole;
import com.renbenix.camera360.login.model.User;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renbenix.cloudshare.support.Config;
import org.renbenix.cloudshare.support.ExifInformation;
import org.renbenix.cloudshare.support.FileSupport;
import org.renbenix.cloudshare.support.HelperConsole;
import org.renbenix.cloudshare.support.ToolUtil;
import org.renbenix.richpicture.AudioInfo;
import org.renbenix.richpicture.RichPictureInterface;

public class ImageRequestConsole extends RequestConsole {
    static private final String TAG        = "ImageRequestConsole";

    static private final String ACTION_NAME = "action";
    static private final String PARAMS_NAME = "params";
    static private final String FILE_NAME   = "file";
    
	/**
	 * Accepts four digits then five two-digit groups, each separator being any single character,
	 * so both colon and dash date forms match.
	 */
	static private final Pattern time_by_regex = Pattern
			.compile("^(\\d{4}).(\\d{2}).(\\d{2}).(\\d{2}).(\\d{2}).(\\d{2})$");
    
	/**
	 * sdfTime gives the dashed form sent as photo_date_time; sdfRealyTime gives the colon form
	 * checked by the regex and written to EXIF date tags.
	 */
	static private final SimpleDateFormat sdfTime = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	static private final SimpleDateFormat sdfRealyTime = new SimpleDateFormat(
			"yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);

    private PostStruct          mAction    = null;
    private PostStruct          mParams    = null;
    private PostStruct          mFile      = null;
    
    private int nWidth = 0;
	private int nHeight = 0;
    /**
     * Default pixel budget of 20,000,000; setUpdateImageFile replaces it with
     * HelperConsole.getUploadPicSize before comparing.
     */
    private double mUploadSize = 2000 * 10000;
    
    private UploadController mUploadController = null;

    public ImageRequestConsole(String protocol, String hostname, String userid,
			String key, String path, String type, long queue_time,
			String userToken, long crc32, String cameraModel, String effect, long pic_time, Context context) {
        super(3, protocol, hostname);

        nPackageType = 1;
        
        mAction = new PostStruct("text", ACTION_NAME, "");
        mParams = new PostStruct("text", PARAMS_NAME, "");
        mFile = new PostStruct("binary", FILE_NAME, "");

        mData[0] = mAction;
        mData[1] = mParams;
        mData[2] = mFile;
        
        // The boolean result is not kept; callers learn of failure through bEnable.
        setUpdateImageFile(userid, key, path, type, queue_time, userToken,
				crc32, cameraModel, effect, pic_time, context);
    }
    
    @SuppressLint("ParserError")
	private boolean setUpdateImageFile(String userid, String key, String path,
			String type, long queue_time, String userToken, long crc32,
			String cameraModel, String effect, long pic_time, Context context) {
            try
            {
                GLogger.i(TAG, "@@@@@@@@@@@@@@@@pic_token="+pic_time+"type="+type);
                mFile.setValue(path);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Only the header is read, so outWidth and outHeight give the size without
                // decoding pixels; both are -1 when the file cannot be decoded.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                GLogger.e("PictureSize", "Upload Image: " + opts.outWidth + " * " + opts.outHeight);
                // An undecodable file disables the request and its crc32 is passed to
                // FileSupport.insertExistsExclude.
                if(opts.outWidth==-1 || opts.outHeight==-1){
                	bEnable = false;
        			FileSupport.insertExistsExclude(crc32);
    				return false;
                }
                // CRC of the file actually uploaded; differs from crc32 once the picture is scaled
                long uploadCrc32 = crc32;
                int originWidth = opts.outWidth;
                int originHeight = opts.outHeight;
                ExifInformation exifInfo = new ExifInformation();
                // Four attribute groups are merged into one map, later groups overwriting equal
                // keys; this map is written back if the picture is scaled.
                HashMap<String, String> exifInfoNormal = exifInfo.loadAttributes(0, path);
        		HashMap<String, String> exifInfoEXif = exifInfo.loadAttributes(1, path);
        		HashMap<String, String> gpsInfo = exifInfo.loadAttributes(2, path);
        		HashMap<String, String> interOperationInfo = exifInfo.loadAttributes(3, path);
        		exifInfoNormal.putAll(exifInfoEXif);
        		exifInfoNormal.putAll(gpsInfo);
        		exifInfoNormal.putAll(interOperationInfo);
        		String latitude = exifInfoNormal.get("GPSLatitude");
        		String longitude = exifInfoNormal.get("GPSLongitude");
        		int mOrientationSmall = 1;
        		// Missing GPS tags are sent as the string 0.
        		if (latitude == null) {
        			latitude = "0";
        		}

        		if (longitude == null) {
        			longitude = "0";
        		}
                // pic_time is in seconds, hence the factor 1000 for the millisecond Date.
                String photoDateTime = sdfRealyTime.format(new Date(1000l * pic_time));
        		// A missing or non-numeric Orientation tag makes Integer.valueOf throw, and
        		// orientation falls back to 1.
        		try {
        			String strOrientation = exifInfoNormal
        					.get("Orientation");
        			mOrientationSmall = Integer.valueOf(strOrientation);
        		} catch (Exception e) {
        			mOrientationSmall = 1;
        		}
        		if (photoDateTime == null || photoDateTime.length() == 0) {
        			int nPos = path.lastIndexOf("/");
    				if (nPos != -1)
    				{
    					String fileName = path.substring(nPos+6, path.length());
    					nPos = fileName.lastIndexOf(".");
    					if (nPos != -1)
    						photoDateTime = fileName.substring(0, nPos);
    				}
        		}
				Matcher matchRet = time_by_regex
						.matcher(photoDateTime);
				// On a match the date is rebuilt in colon form; without one the request is
				// disabled and its crc32 excluded, as for an undecodable file.
				if (matchRet.find()) {
					String year = matchRet.group(1);
					String month = matchRet.group(2);
					String day = matchRet.group(3);
					String hour = matchRet.group(4);
					String min = matchRet.group(5);
					String sec = matchRet.group(6);
					photoDateTime = year + ":" + month + ":"
							+ day + " " + hour + ":" + min + ":"
							+ sec;
					String photoDateTimeDashed = year + "-" + month + "-"
							+ day + " " + hour + ":" + min + ":"
							+ sec;
				} else {
					bEnable = false;
	        		FileSupport.insertExistsExclude(crc32);
					return false;
				}
        		
                // EXIF orientations 6 and 8 mean a quarter turn, so width and height are swapped
                // to give the displayed size.
                if (mOrientationSmall == 6 || mOrientationSmall == 8) {
    				int t = originWidth;
    				originWidth = originHeight;
    				originHeight = t;
    			}

    			nWidth = originWidth;
    			nHeight = originHeight;

    			int nOriSize = nWidth * nHeight;
    			mUploadSize = HelperConsole.getUploadPicSize(context);

    			// Oversized pictures keep their aspect ratio: both sides scale by
    			// sqrt(budget/pixels), e.g. 4000x3000 against a 3,000,000 budget gives 0.5 and
    			// 2000x1500.
    			if (nOriSize > mUploadSize) {
    				double dScale = Math.sqrt(mUploadSize
    						/ (double) (nOriSize));
    				nWidth = (int) (Math.round(dScale * nWidth));
    				nHeight = (int) (Math.round(dScale * nHeight));
                    GLogger.e("scalePictureSize", "Upload Image: " + nWidth + " * " + nHeight);
                    
    				int nPos = path.lastIndexOf("/");
    				String name = path
    						.substring(nPos + 1, path.length());
    				// The scaled copy goes to a temporary path made unique by the current
    				// millisecond time and ending in the original file name.
    				setDstName(Config.TEMP_PICTURE_PATH
    						+ "/tmp_"
    						+ String.valueOf(System.currentTimeMillis())
    						+ "_" + name);
    				
    				boolean nSaveRet;
    				// For orientation 6 or 8 the target is passed as nHeight by nWidth, the
    				// unrotated layout, and the EXIF size tags use that same order.
    				if (mOrientationSmall == 6
    						|| mOrientationSmall == 8) {
    					nSaveRet = FileSupport
    							.zoominPicture(getDstName(),
    									nHeight, nWidth, path, 90);
    					exifInfoNormal.put(
    							"ImageWidth",
    							String.valueOf(nHeight));
    					exifInfoNormal.put(
    							"ImageLength",
    							String.valueOf(nWidth));
    					exifInfoNormal.put(
    							"PixelXDimension",
    							String.valueOf(nHeight));
    					exifInfoNormal
    							.put("PixelYDimension",
    									String.valueOf(nWidth));
    				} else {
    					nSaveRet = FileSupport
    							.zoominPicture(getDstName(), nWidth,
    									nHeight, path, 90);
    					exifInfoNormal.put(
    							"ImageWidth",
    							String.valueOf(nWidth));
    					exifInfoNormal.put(
    							"ImageLength",
    							String.valueOf(nHeight));
    					exifInfoNormal.put(
    							"PixelXDimension",
    							String.valueOf(nWidth));
    					exifInfoNormal
    							.put("PixelYDimension",
    									String.valueOf(nHeight));
    				}
    				// All three EXIF date tags receive the normalized capture time.
    				exifInfoNormal.put("DateTime",
    						photoDateTime);
    				exifInfoNormal.put(
    						"DateTimeOriginal",
    						photoDateTime);
    				exifInfoNormal.put(
    						"DateTimeDigitized",
    						photoDateTime);
    				// A failed save disables the request but, unlike the earlier checks, does not
    				// exclude the crc32.
    				if (nSaveRet == false) {
    					bEnable = false;
    					return false;
    				}
    				// After the EXIF is written, the upload switches to the temporary file and its
    				// own CRC, which goes into the action path while the original crc32 stays in
    				// params.
    				exifInfo.saveAttributes(exifInfoNormal, getDstName());
    				mFile.setValue(getDstName());
    				uploadCrc32 = HelperConsole.getCRC32forFile(getDstName());
    				
					//set richpicture info
    				if ("104".equals(type)) {
    					// Type 104 pictures get their audio infos copied into the scaled file, so
    					// the check below still finds them.
    					RichPictureInterface soundPictureManager = new RichPictureInterface();
    					List<AudioInfo> audioInfoList = soundPictureManager
    							.getAudioInfosFromFile(path);
    					if (audioInfoList != null && (audioInfoList.size() != 0)) {
    						for (AudioInfo info : audioInfoList) {
    							soundPictureManager.setAudioInfoToFile(
    									getDstName(), info);
    						}
    					}
    				}
    			}
    			
                //Check sound picture
                RichPictureInterface soundPictureManager = new RichPictureInterface();
                // Audio is read from the file that will actually be uploaded, and type is made to
                // agree: 104 without audio becomes 100, any other type with audio becomes 104.
                List<AudioInfo> audioInfoList = soundPictureManager.getAudioInfosFromFile(mFile.getValue());
                if ("104".equals(type)) {
                    if (audioInfoList == null || audioInfoList.size() == 0) {
                        GLogger.i("SoundPicCheck", "Sound Picture invalid!");
                        type = "100";
                    } else {
                        GLogger.i("SoundPicCheck", "Sound Picture valid!");
                    }
                } else {
                    if (audioInfoList == null || audioInfoList.size() == 0) {
                        GLogger.i("SoundPicCheck", "Normal Picture valid!");
                    } else {
                        GLogger.i("SoundPicCheck", "Normal Picture invalid!");
                        type = "104";// RICH_PICTURE
                    }
                }

                // If the binary part cannot be built, the request is disabled.
                if( !mFile.createData() )
                {
                	bEnable = false;
    				return false;
                }
                
                long curTime = System.currentTimeMillis()-queue_time;
                String strCurTime = String.valueOf(curTime);
                // Dropping the last three digits truncates milliseconds since queue_time to whole
                // seconds, e.g. 12345 gives 12; anything below 1000 gives an empty string.
                String strCurTime_tmp = strCurTime.substring(0, Math.max(0, strCurTime.length()-3));
                String scale_req = String.valueOf(Math.ceil(Math.random() * 10000));
        		// A zero crc32 is taken as none supplied, so it is computed from the original
        		// file.
        		if(crc32 == 0)
        			crc32 = HelperConsole.getCRC32forFile(path);
                // req is the user id followed by the decimal crc32, e.g. 42 and 255 give 42255; it
                // is sent as key and encoded into the action path.
                String req = userid + crc32;
                
				String resource = Base64.encodeToString((key + ":" + req).getBytes(), Base64.URL_SAFE);
                
                // Android Base64 without NO_WRAP ends its output with a newline, which these
                // substrings drop; inner line breaks are stripped from action_tmp below.
                resource = resource.substring(0, resource.length()-1);
                String entry = Base64.encodeToString(("image/jpeg").getBytes(), Base64.URL_SAFE);
                entry = entry.substring(0, entry.length()-1);
                // The action path carries the encoded resource, the encoded mime type and the
                // decimal CRC32 of the uploaded file.
                String action_tmp = "/rs-put/"+resource+"/mimeType/"+entry+"/crc32/"+Long.toString(uploadCrc32);
                action_tmp = action_tmp.replace("\r", "").replace("\n", "");
				// photoDateTime is reformatted with dashes for the params, replacing the colon
				// form.
				photoDateTime = sdfTime.format(new Date(1000l * pic_time));
        		
        		User.Info userInfo = User.create(PgCameraApplication.getAppContext()).getInfo();
        		// Without user info the token is empty, so localkey and signature are sent empty.
        		String sig = userInfo != null ? userInfo.token : "";
                // crc32 is sent as uppercase hex, e.g. 255 becomes FF, while photoDateTime carries
                // the capture time in milliseconds.
                String params = "client="+Uri.encode(ToolUtil.getMyVersion(context))+"&client_sig="+Uri.encode(Config.CLIENT_SIG)
                		+"&os="+Uri.encode(Config.OS)+"&key="+Uri.encode(req) + "&file_size=" + mFile.getFileSize()+ "&upload_cost="+Uri.encode(strCurTime_tmp)
                		+"&userid="+userid+"&width="+nWidth+"&height="+nHeight+"&type="+type + "&content_id="
    					+ userToken + "&latitude=" + Uri.encode(latitude)
    					+ "&longitude=" + Uri.encode(longitude)
    					+ "&photo_date_time=" + Uri.encode(photoDateTime)
    					+ "&crc32=" + Long.toHexString(crc32).toUpperCase(Locale.ENGLISH)
    					+ "&app_key=" + Uri.encode("YOUR_APP_KEY")
    					+ "&usage=" + "usage"
    					+ "&localkey="+ sig
    					+ "&signature="+ sig
    					+ "&photoDateTime=" + 1000l * pic_time;
                // cameraModel is appended only when non-null, effect only when non-null and
                // non-empty.
                if (cameraModel != null) {
                    params += "&cameraModel=" + Uri.encode(cameraModel);
                }
                if (effect != null && !effect.isEmpty()) {
                    params += "&effect=" + Uri.encode(effect);
                }
                GLogger.e("Upload Param", path);
                mAction.setValue(action_tmp);
                mAction.createData();
                mParams.setValue(params);
                mParams.createData();
                return true;
            } catch (IOException e) {
                bEnable = false;
                return false;
            }
    }
    /**
     * Size of the binary part, or -1 when there is none.
     */
    public long getFileSize(){
    	if(mFile != null)
    		return mFile.getFileSize();
    	
    	return -1;
    }
    
	/**
	 * Every status code, 502 included, leads to resetPutUrl; the log joins the upload file path
	 * and strLine with a bar.
	 */
	@Override
    protected void sendErrorFunction(String strError , String strLine , long nLineIndex , String strFile,String strResponse) throws DisableServerException, UserInvalidException, TimeOutException
    {
		GLogger.e("Error", "QBox Code Error : "+nHttpStatusCode);
		LogController.writeLog( String.valueOf(nHttpStatusCode), mFile.getValue()+"|"+strLine, nLineIndex, strFile, strResponse);
    	switch(nHttpStatusCode)
    	{
    	case 502:
    	default:
    		mUploadController.resetPutUrl();
    	    break;
    	}
    }
	/**
	 * Must be set before an error is reported, since sendErrorFunction calls resetPutUrl on it.
	 */
	public void setUploadController(UploadController mCurrentController){
		this.mUploadController = mCurrentController;
	}
}
