/*
 * Builds one row per WebSiteInfoBean for the bind list, showing the site's icon, name and bound
 * state, and sends taps on each row's background to the click listener passed in by the activity.
 * The row position is stored as that background's tag so the listener can find the site again.
 */
package com.renbenix.share.bind;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.share.website.WebSiteInfoBean;

import java.util.List;

import mineRio.Android.Camera360.R;

public class BindAdapter extends BaseAdapter {
	private Context mContext;
	private View.OnClickListener mOnClick;
	private List<WebSiteInfoBean> mArray;
	private int mCount;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	public static final int BIND_ACTIVITY = 1;
	public static final int SHARE_ACTIVITY = 2;

	/**
	 * densityDpi and activitySource are not stored; the row count is taken from the array's size
	 * once, here.
	 */
	public BindAdapter(Context context, View.OnClickListener onClick, float densityDpi, android.widget.CompoundButton.OnCheckedChangeListener onCheckedChangeListener, int activitySource,
			List<WebSiteInfoBean> array) {
		this.mContext = context;
		this.mOnClick = onClick;
		this.mOnCheckedChangeListener = onCheckedChangeListener;
		this.mArray = array;
		this.mCount = mArray.size();
	}

	@Override
	public int getCount() {
		return this.mCount;
	}

	/**
	 * Returns the position itself, not the bean.
	 */
	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ab_share_bind_listview, null);
		}
		// The row view gets the bean as its tag while the background layout gets the Integer
		// position, which is what the activity's click handler reads.
		convertView.setTag(mArray.get(pos));
		ImageView img = (ImageView) convertView.findViewById(R.id.newshare_webview);
		RelativeLayout gl = (RelativeLayout) convertView.findViewById(R.id.newshare_backgroud);
		TextView text = (TextView) convertView.findViewById(R.id.newshare_website);
		CheckBox checkB = (CheckBox) convertView.findViewById(R.id.newshare_checkbox);
		gl.setTag(pos);
		Log.i("Tencent", mArray.get(pos).site_code + " : " + mArray.get(pos).getNickName() + " : " + mArray.get(pos).isActivate());
		checkB.setVisibility(View.VISIBLE);
		// The checkbox only mirrors whether the site is bound and is made non-clickable so it
		// cannot be toggled directly.
		checkB.setChecked(mArray.get(pos).isBindedWebSite());
		checkB.setClickable(false);
		gl.setOnClickListener(mOnClick);
		TextView nickText = (TextView) convertView.findViewById(R.id.newshare_website_name);
		text.setText(mArray.get(pos).site_name);
		img.setImageBitmap(mArray.get(pos).getOnBitmap());
		// Bound sites show their nickname; unbound ones show a fixed not-bound string in the same
		// view, which stays visible in both cases.
		if (mArray.get(pos).isBindedWebSite()) {
			nickText.setText(mArray.get(pos).getNickName());
			nickText.setVisibility(View.VISIBLE);
		} else {
			nickText.setText(R.string.not_start_web_site);
			nickText.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
