/*
 * Maps native return codes to MegviiException, letting callers turn every native status into
 * either a normal return or a throw.
 */
package com.megvii.api;

import com.megvii.api.exception.MegviiException;

public final class Common {
	public static int MG_RETCODE_OK = 0;
	public static final int MG_RETCODE_INVALID_ARGUMENT = 1;
	public static final int MG_RETCODE_INVALID_HANDLE = 2;
	public static final int MG_RETCODE_INDEX_OUT_OF_RANGE = 3;

	/**
	 * Codes 0 and any value not listed return normally; only the three known error codes throw.
	 */
	static void handleException(int retCode) throws MegviiException {
		switch (retCode) {
			case MG_RETCODE_INVALID_ARGUMENT:
				throw new MegviiException("MG_INVALID_ARGUMENT");
			case MG_RETCODE_INVALID_HANDLE:
				throw new MegviiException("MG_INVALID_HANDLE");
			case MG_RETCODE_INDEX_OUT_OF_RANGE:
				throw new MegviiException("MG_INDEX_OUT_OF_RANGE");
		}
	}
}
