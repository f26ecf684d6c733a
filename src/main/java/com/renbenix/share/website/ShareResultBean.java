/*
 * Holds one site's outcome of a share run: the site, whether the share succeeded or the site must
 * be bound again, the server's message, and any refreshed token data the reply carried.
 */
package com.renbenix.share.website;

public class ShareResultBean {

	private WebSiteInfoBean wsib;
	private boolean isSuccess;
	/**
	 * Set when the site's token had already expired or the server answered 401; the binding is
	 * cleared in both cases, and the result row then hides the nickname.
	 */
	private boolean isReBind;
	private String message;
	private long mExpiredTime;
	private String mRefreshToken;
	/**
	 * WebShareModel.run sets this to true only together with a non-empty refresh token and a
	 * positive expire time, so a true value means both of those were stored.
	 */
	private boolean mIsRefresh = false;
	
	public long getExpiredTime() {
		return mExpiredTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.mExpiredTime = expiredTime;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.mRefreshToken = refreshToken;
	}

	public boolean isRefresh() {
		return mIsRefresh;
	}

	public void setIsRefresh(boolean isRefresh) {
		this.mIsRefresh = isRefresh;
    }
	
	public ShareResultBean() {};

	public WebSiteInfoBean getWsib() {
		return wsib;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public boolean isReBind() {
		return isReBind;
	}

	public String getMessage() {
		return message;
	}

	public void setWsib(WebSiteInfoBean wsib) {
		this.wsib = wsib;
	}

	public void setSuccess(boolean isOk) {
		this.isSuccess = isOk;
	}

	public void setReBind(boolean isReBind) {
		this.isReBind = isReBind;
	}

	public void setMessage(String message) {
		this.message = message;
	}

    
}
