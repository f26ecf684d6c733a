package com.renbenix.camera360.ui.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mineRio.Android.Camera360.R;

public class MarketDialog {
    public static final int FLAG_NONE = 0;
    /**
     * Bit flag tested with & in show(); combine it with FLAG_NONE or other bits freely, since only
     * this bit is checked.
     */
    public static final int FLAG_EXIT_ONDISMISS = 1;

    private static final String TAG = "MarketDialog";


    private BSAlertDialog mAlertDialog;
    private Context mContext;
    private String mPackageName;
    private List<ResolveInfo> mAppsList;
    private int mFlag = FLAG_NONE;

    /**
     * Chooser click handler: which indexes mAppsList because the adapter is built on that same
     * list, and show() fills the list before the dialog exists.
     */
    private DialogInterface.OnClickListener mMarketSelect = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            startActivityFromResolveInfo(mAppsList.get(which));
        }
    };

    public MarketDialog(Context context, int flag) {
        mContext = context;
        // Literal package name, so the store page opened does not depend on which package the
        // context belongs to.
        mPackageName = "mineRio.Android.Camera360";
        mFlag = flag;
    }

    private void startActivityFromResolveInfo(ResolveInfo info) {
        ActivityInfo activity=info.activityInfo;

        // Launches this exact component rather than letting the system choose, with a details URI
        // naming mPackageName.
        ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                activity.name);

        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + mPackageName));
        i.setComponent(name);
        mContext.startActivity(i);
    }

    /**
     * Null until show() takes the chooser branch; the single-handler and fallback branches never
     * build a dialog.
     */
    public BSAlertDialog getDialog() {
        return mAlertDialog;
    }

    public void show() {
        // The query URI carries no id and is only used to find handlers; the package id is added
        // when launching.
        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details"));
        mAppsList = mContext.getPackageManager().queryIntentActivities(mIntent, 0);

        if (mAppsList.size() > 1) {
            BSAlertDialog.Builder builder = new BSAlertDialog.Builder(mContext);
            builder.setTitle(R.string.options_market_dialog_title);
            final PackageManager pm = mContext.getPackageManager();
            builder.setAdapter(new ArrayAdapter<ResolveInfo>(mContext, R.layout.market_dialog_list_item, mAppsList) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A row is inflated only when no recycled view is passed in; icon and label
                    // are reloaded from the PackageManager on every bind.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.market_dialog_list_item, parent, false);
                    }
                    Drawable icon = mAppsList.get(position).activityInfo.applicationInfo.loadIcon(pm);
                    ImageView iconview = (ImageView) convertView.findViewById(R.id.market_dialog_icon);
                    iconview.setImageDrawable(icon);
                    String applicationName = mAppsList.get(position).activityInfo.applicationInfo.loadLabel(pm).toString();
                    TextView textview = (TextView) convertView.findViewById(R.id.market_dialog_title);
                    textview.setText(applicationName);
                    return convertView;
                }
            }, mMarketSelect);
            mAlertDialog = builder.show();

            if ((mFlag & MarketDialog.FLAG_EXIT_ONDISMISS) != 0) {
                // The finish happens on any dismiss, whether a market was picked or the dialog was
                // cancelled; mContext must be an Activity here.
                mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        ((Activity) mContext).finish();
                    }
                });
            }
        } else if (mAppsList.size() == 1) {
            startActivityFromResolveInfo(mAppsList.get(0));
            if ((mFlag & MarketDialog.FLAG_EXIT_ONDISMISS) != 0) {
                ((Activity) mContext).finish();
            }
        } else {
            {
                String url = "http://play.google.com/store/apps/details?id=" + mPackageName;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                List<ResolveInfo> infos = mContext.getPackageManager().queryIntentActivities(intent, 0);
                // When no web handler exists either, nothing is launched, yet the Activity is
                // still finished below if the flag is set.
                if (infos.size() > 0) {
                    ResolveInfo info = infos.get(0);
                    ActivityInfo activity = info.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                            activity.name);
                    intent.setComponent(name);
                    mContext.startActivity(intent);
                }
            }

            if ((mFlag & MarketDialog.FLAG_EXIT_ONDISMISS) != 0) {
                ((Activity) mContext).finish();
            }
        }
    }
}
