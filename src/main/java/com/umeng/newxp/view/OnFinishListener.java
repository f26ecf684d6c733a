/*
 * Single-method callback; SimpleDataListener invokes it after promoters have been loaded into
 * ExchangeUtils.
 */
package com.umeng.newxp.view;

public interface OnFinishListener{
	public void onFinish();
}
