/*
 * Builds a five-field text POST of type, user_id, day, app_key and signature, in that mData order.
 * A null signature disables it before any field data is made. Otherwise type is always CRC32 and
 * the signature is stripped of CR and LF.
 */
package com.renbenix.camera360.cloud.request;

import com.renbenix.camera360.cloud.struct.HttpsRequestConsole;
import com.renbenix.camera360.cloud.struct.PostStruct;

/**
 * get check list .
 * 
 */
public class GetCheckListRequestConsole extends HttpsRequestConsole {

	static private final String TYPE_NAME = "type";
	static private final String USER_ID_NAME = "user_id";
	static private final String DAY_NAME = "day";
	static private final String APP_KEY_NAME = "app_key";
	static private final String SIGNATURE_NAME = "signature";

	static private final String DEFAULT_TYPE = "CRC32";

	private PostStruct mType = null;
	private PostStruct mUserId = null;
	private PostStruct mDay = null;
	private PostStruct mAppKey = null;
	private PostStruct mSignature = null;

	/**
	 * Unlike DayCompleteRequestConsole, userid comes before sig here, and day is passed through
	 * without replacing hyphens.
	 */
	public GetCheckListRequestConsole(String protocol, String host,
			String userid, String sig, String day) {
		super(5, protocol, host);

		mType = new PostStruct("text", TYPE_NAME, "");
		mUserId = new PostStruct("text", USER_ID_NAME, "");
		mDay = new PostStruct("text", DAY_NAME, "");
		mAppKey = new PostStruct("text", APP_KEY_NAME, "");
		mSignature = new PostStruct("text", SIGNATURE_NAME, "");

		mData[0] = mType;
		mData[1] = mUserId;
		mData[2] = mDay;
		mData[3] = mAppKey;
		mData[4] = mSignature;
		
		if (sig == null) {
			bEnable = false;
			return;
		}
		
		// Line breaks are removed from the signature before it becomes a field value.
		sig = sig.replace("\r", "").replace("\n", "");
		mType.setValue(DEFAULT_TYPE);
		mType.createData();
		mUserId.setValue(userid);
		mUserId.createData();
		mDay.setValue(day);
		mDay.createData();
		mAppKey.setValue("YOUR_APP_KEY");
		mAppKey.createData();
		mSignature.setValue(sig);
		mSignature.createData();
	}
}
