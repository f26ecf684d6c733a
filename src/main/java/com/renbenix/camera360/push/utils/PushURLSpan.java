package com.renbenix.camera360.push.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.renbenix.Camera360Lib.log.GLogger;

/**
 * A link in a push screen's text. A click opens the link through the context the span was made
 * with, so the push screen, not the text view, starts the viewer.
 */
public class PushURLSpan extends URLSpan {

    private static final String TAG = "newpush";

    private final Context mContext;

    public PushURLSpan(Context context, String url) {
        super(url);
        mContext = context;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GLogger.e(TAG, "no viewer for " + getURL());
        }
    }
}
