/*
 * Stand-in for the Umeng common SDK's FileSizeFormatter (the exchange SDK is an ad service, not
 * rebuilt here): hands on to android.text.format.Formatter.
 */
package com.umeng.common.util;

import android.content.Context;
import android.text.format.Formatter;

public final class FileSizeFormatter {

    private FileSizeFormatter() {
    }

    public static String format(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
