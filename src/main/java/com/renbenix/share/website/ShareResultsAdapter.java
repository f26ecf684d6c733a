/*
 * Feeds a list view with one row per site result and, when the first share succeeded, one extra
 * row with a checkbox at the end. The constructor copies the map's values into a list. getCount
 * and getItemViewType then map positions onto that list or onto the extra row. getView builds
 * every row from a fresh inflation and does not reuse the recycled view it is passed. The checkbox
 * listener is only read when the extra row is built, so it has to be set before the list draws
 * that row.
 */
package com.renbenix.share.website;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mineRio.Android.Camera360.R;

public class ShareResultsAdapter extends BaseAdapter
{
    private Context mContext;
    private List<ShareResultBean> mList;
    /**
     * Adds exactly one row after the results; getCount is the only place that reads it.
     */
    private boolean mIsFirstShareSuccess = false;
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = null;

    public ShareResultsAdapter(Context context, Map<String, ShareResultBean> swrList, boolean isFirstShareSuccess)
    {
        this.mContext = context;
        this.mIsFirstShareSuccess = isFirstShareSuccess;
        this.mList = new LinkedList<ShareResultBean>();
        // Rows appear in the map's iteration order; for the HashMap that WebShareModel.run builds,
        // that order is not the order in which the sites were added.
        Collection<ShareResultBean> rll = swrList.values();
        Iterator<ShareResultBean> it = rll.iterator();
        ShareResultBean rrb;
        while(it.hasNext()) {
            rrb = it.next();
            this.mList.add(rrb);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Example with three results: positions 0 to 2 give type 0 (a result row), position 3
        // gives type 1 (the checkbox row, reachable only when getCount added it), and any other
        // position gives -1.
        if (position <= this.mList.size() - 1)
            return 0;
        else if (position == this.mList.size())
            return 1;
        else
            return -1;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types, matching the 0 and 1 that getItemViewType returns for valid positions.
        return 2;
    }

    @Override
    public int getCount()
    {
        if (this.mIsFirstShareSuccess)
            return this.mList.size() + 1;
        else
            return this.mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the boxed position, not the ShareResultBean; callers that need the bean must
        // index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // The recycled view parameter is ignored, so each call inflates a new layout whatever the
        // list passes in.
        View myView = null;
        int count = this.getItemViewType(position);
        if (count == 0)
        {
            myView = LayoutInflater.from(this.mContext).inflate(R.layout.ab_share_result_item, null);
            ImageView icon = (ImageView)myView.findViewById(R.id.newshare_result_icon);
            TextView website = (TextView)myView.findViewById(R.id.newshare_result_website);
            TextView nickName = (TextView)myView.findViewById(R.id.newshare_result_nickname);
            ImageView resultImg = (ImageView)myView.findViewById(R.id.newshare_result_result);
            TextView resultMsg = (TextView)myView.findViewById(R.id.newshare_result_msg);
            website.setText(this.mList.get(position).getWsib().site_name);
            nickName.setText(this.mList.get(position).getWsib().getNickName());
            // Sites marked for re-binding have had their binding cleared, so their nickname row is
            // hidden.
            if (this.mList.get(position).isReBind())
                nickName.setVisibility(View.GONE);
            else
                nickName.setVisibility(View.VISIBLE);
            // The site icon switches between its on and off bitmaps, and the badge between success
            // and failure drawables, both driven by the same success flag.
            if (this.mList.get(position).isSuccess()) {
                icon.setImageBitmap(this.mList.get(position).getWsib().getOnBitmap());
                resultImg.setBackgroundResource(R.drawable.ab_share_share_result_success);
            } else {
                icon.setImageBitmap(this.mList.get(position).getWsib().getOffBitmap());
                resultImg.setBackgroundResource(R.drawable.ab_share_share_result_fail);
            }
            // Only a failed result shows the server message; on success the message view is
            // removed from the layout.
            if (!this.mList.get(position).isSuccess())
            {
                resultMsg.setText(this.mList.get(position).getMessage());
                resultMsg.setVisibility(View.VISIBLE);
            }
            else
                resultMsg.setVisibility(View.GONE);
            // The row itself neither takes clicks nor takes focus, so tapping it does nothing;
            // only child views can react.
            myView.setClickable(false);
            myView.setFocusable(false);
        }
        else if (1 == count)
        {
            myView = LayoutInflater.from(this.mContext).inflate(R.layout.ab_share_result_at, null);
            CheckBox cbox = (CheckBox)myView.findViewById(R.id.cbox_focus);
            // Passes whatever listener is stored at this moment, which is null if
            // setCheckedChangeListener has not been called yet.
            cbox.setOnCheckedChangeListener(this.mCheckedChangeListener);
            myView.setClickable(false);
            myView.setFocusable(false);
        }
        return myView;
    }

    /**
     * Affects only checkbox rows built after this call; a row already on screen keeps the listener
     * it was given.
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
        this.mCheckedChangeListener = listener;
    }
}
