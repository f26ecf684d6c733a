/*
 * Lists apps that accept an image through ACTION_SEND, minus a filter list, for display in a list
 * view. The constructor queries the PackageManager once and keeps the filtered ResolveInfo list;
 * getView shows each entry's icon and label.
 */
package com.renbenix.share.local;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

public class OtherShareAdapter extends BaseAdapter {
    private List<ResolveInfo> list;
    private Context mContext;
    private PackageManager mPackageManager;

    /**
     * Matched by exact package name.
     */
    private static final String[] FILTER_APP = {"", "my.beautyCamera", "my.PCamera",
            "com.ei.hdrphoto", "cn.jingling.motu.photowonder", "cn.poco.foodcamera",
            "jp.naver.linecamera.android", "powercam.activity", "com.tencent.WBlog",
            "com.sina.weibo", "com.renren.mobile.android", "com.kaixin001.activity",
            "com.huaban.android", "com.twitter.android",
            "com.yahoo.mobile.client.android.flickr", "com.facebook.katana", "com.qzone",
            "com.evernote"};
    /**
     * Matched as substrings anywhere in the package name, so a fragment "ab" excludes both
     * "com.ab.c" and "com.xab".
     */
    private static final String[] FILTER_NAME = {"facebook", "flick", "twitter", "evernote",
            "flickr", "qzone", "huaban.android", "sina.weibo", "tencent.WBlog",
            "androidapp.microblogtc"};

    public OtherShareAdapter(Context context, String text, String title,
                             String path) {
        mPackageManager = context.getPackageManager();
        list = getShareApps(context, text, title, path);
        mContext = context;
    }

    /**
     * The query intent carries the file as EXTRA_STREAM, text as subject and title, text followed
     * by title as EXTRA_TEXT, and type "image/jpg". path must be non-null, since new File(null)
     * throws. The returned list is always new and never null.
     */
    private List<ResolveInfo> getShareApps(Context context, String text,
                                           String title, String path) {
        List<ResolveInfo> mApps;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_SUBJECT, text);
        intent.putExtra(Intent.EXTRA_TITLE, text);
        intent.putExtra(Intent.EXTRA_TEXT, text + title);
        intent.setType("image/jpg");

        PackageManager mPackageManager = context.getPackageManager();

        List<ResolveInfo> mInfo = mPackageManager.queryIntentActivities(
                intent, 0);

        if (mInfo == null) {
            mApps = new ArrayList<ResolveInfo>();
        } else {
            mApps = new ArrayList<ResolveInfo>();
            for (int i = 0; i < mInfo.size(); i++) {
                if (!isInFilter(mInfo.get(i).activityInfo.packageName)) {
                    mApps.add(mInfo.get(i));
                }
            }

        }
        return mApps;

    }

    private boolean isInFilter(String packageName) {
        for (String pk : OtherShareAdapter.FILTER_APP) {
            if (pk.equals(packageName))
                return true;
        }
        for (String name : OtherShareAdapter.FILTER_NAME) {
            if (packageName.indexOf(name) != -1)
                return true;
        }
        return false;
    }

    /**
     * The null check is defensive, as the constructor always stores a list.
     */
    public int getCount() {
        if (null != list)
            return list.size();
        else
            return 0;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public List<ResolveInfo> getList() {
        return list;
    }

    /**
     * Reuses convertView when given and inflates without a parent otherwise; icon and label are
     * loaded again on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ab_share_othershare, null);
        }
        ImageView appIcon = (ImageView) convertView.findViewById(R.id.share_appIcon);
        Drawable icon = list.get(position).loadIcon(mPackageManager);
        appIcon.setImageDrawable(icon);
        TextView appName = (TextView) convertView.findViewById(R.id.share_appName);
        appName.setText(list.get(position).loadLabel(mPackageManager));

        return convertView;
    }

}
