/*
 * Builds a four-field text POST of user_id, day, app_key and signature, placed in mData in that
 * order to match the count given to the superclass. A null signature disables the request before
 * any field data is created. Otherwise the signature loses its CR and LF characters, and each
 * field gets its value before createData.
 */
package com.renbenix.camera360.cloud.request;

import com.renbenix.camera360.cloud.struct.HttpsRequestConsole;
import com.renbenix.camera360.cloud.struct.PostStruct;

public class DayCompleteRequestConsole extends HttpsRequestConsole {

	private static final String USER_ID_NAME = "user_id";
	private static final String DAY_NAME = "day";
	private static final String APP_KEY_NAME = "app_key";
	private static final String SIGNATURE_NAME = "signature";

	private PostStruct mUserID = null;
	private PostStruct mDay = null;
	private PostStruct mAppKey = null;
	private PostStruct mSignature = null;

	public DayCompleteRequestConsole(String hostname, String path,
			String sig, String userid, String day) {
		super(4, hostname, path);

		mUserID = new PostStruct("text", USER_ID_NAME, "");
		mDay = new PostStruct("text", DAY_NAME, "");
		mAppKey = new PostStruct("text", APP_KEY_NAME, "");
		mSignature = new PostStruct("text", SIGNATURE_NAME, "");

		mData[0] = mUserID;
		mData[1] = mDay;
		mData[2] = mAppKey;
		mData[3] = mSignature;
		
		if (sig == null) {
			bEnable = false;
			return;
		}
		
		sig = sig.replace("\r", "").replace("\n", "");
		mUserID.setValue(userid);
		mUserID.createData();
		// Each hyphen in day is sent percent-encoded as %2D.
		day = day.replace("-", "%2D");
		mDay.setValue(day);
		mDay.createData();
		mAppKey.setValue("YOUR_APP_KEY");
		mAppKey.createData();
		mSignature.setValue(sig);
		mSignature.createData();
	}
}
