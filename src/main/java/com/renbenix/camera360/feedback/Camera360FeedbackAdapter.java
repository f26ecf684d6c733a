/*
 * Binds a list of feedback messages to list rows in three layouts: sent messages, received
 * replies, and rich notices with a title, image and link. Whenever data is supplied (constructors
 * or setFeedbackDatas), the messages' times are scanned to precompute which positions get a date
 * header, and displayDate looks those up during getView. getView reuses rows through a HoldView
 * stored as the view tag, and getItemViewType keeps each recycled row matched to its layout. Rows
 * in the sent layout reload the logged-in user's avatar through getUserInfo on every bind.
 */
package com.renbenix.camera360.feedback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbenix.camera360.lib.camera.lib.parameters.IntArray;
import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.camera360.login.model.User;
import com.renbenix.Camera360Lib.log.GLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mineRio.Android.Camera360.R;

public class Camera360FeedbackAdapter extends BaseAdapter {
    /**
     * The three view type values 0, 1 and 2 must stay in the range 0 to getViewTypeCount()-1,
     * because ListView indexes its recycled views by them.
     */
    private static final int TYPE_RECEIVE = 1;
    private static final int TYPE_RECEIVE_C = 2;
    private static int TYPE_SEND = 0;
    private static final String TAG = "test";

    private MessageClickListener mMsgClickLisenter;
    private Context mContext;
    private List<CMessage> mData;
    /**
     * Ascending positions that show a date header; null means every row shows one (see
     * displayDate).
     */
    private int[] mDateArraryPosition = null;
    /**
     * Display density, read in the constructors and used by dip2px.
     */
    private float mScale = 1.0f;
    /**
     * Set by getUserInfo only while a user is logged in, and reset to null by clearUserInfo.
     */
    private String mUserAvatar = null;
    private String mUserName = null;

    /**
     * Caches a row's child views so they are looked up once per inflated row; the second group is
     * filled only for rich-notice rows and stays null otherwise.
     */
    public static class HoldView {
        public TextView mDateText;
        public TextView mContentText;
        public TextView mNameText;
        public ImageLoaderView mAvatarImg;

        /** camera360 */
        public TextView mCDate;
        public TextView mCTitle;
        public ImageLoaderView mCImage;
        public TextView mCContent;
        public TextView mCLink;
    }

    /**
     * Uses the plain feedback records only to compute header positions; mData is not set here, so
     * getCount returns 0 until setFeedbackDatas(List<CMessage>) supplies rows.
     */
    public Camera360FeedbackAdapter(Context context, ArrayList<Camera360FeedbackData> data) {
        mScale = context.getResources().getDisplayMetrics().density;

        if (null != data) {
            IntArray mPositionArray = new IntArray();
            int size = data.size();
            long lastDate = -1L;
            long lastPerDate = -1l;
            for (int i = 0; i < size; i++) {
                long date = data.get(i).getTime();
                // A header starts when this time is more than 30 minutes (1,800,000 ms) from the
                // last headed message and more than 5 minutes (300,000 ms) from the one just
                // before. With times T, T+10m, T+40m, only T and T+40m get headers; with messages
                // every 4 minutes after T, none after T gets one, since the 5-minute test keeps
                // failing.
                if (Math.abs(date - lastDate) > 30 * 60 * 1000 && Math.abs(date - lastPerDate) > 5 * 60 * 1000) {
                    mPositionArray.add(i);
                    lastDate = date;
                }
                // Updated for every message, so the 5-minute test always compares neighbours.
                lastPerDate = date;
            }

            mDateArraryPosition = mPositionArray.toArray(new int[mPositionArray.size()]);
        }
        mContext = context;
    }

    /**
     * Copies avatar and nickname only when logged in; when logged out the earlier values remain
     * until clearUserInfo resets them.
     */
    public void getUserInfo() {
        User user = User.create(mContext);

        if (user.isLogin()) {
            User.Info info = user.getInfo();
            mUserAvatar = info.avatar;
            mUserName = info.nickname;
        }
    }

    /**
     * Keeps the message list as the rows and computes header positions with the same rules as the
     * other constructor.
     */
    public Camera360FeedbackAdapter(Context context, List<CMessage> data) {
        mScale = context.getResources().getDisplayMetrics().density;
        mData = data;

        if (null != data) {
            IntArray mPositionArray = new IntArray();
            int size = data.size();

            long lastDate = -1L;
            long lastPerDate = -1l;
            long date = 0;

            for (int i = 0; i < size; i++) {
                // Sent (type 0) and feedback messages take their time from feedbackData; every
                // other type uses messageData.timestamp.
                if (data.get(i).type == CMessage.TYPE_FEEDBACK || data.get(i).type == 0) {
                    date = data.get(i).feedbackData.getTime();
                } else {
                    date = data.get(i).messageData.timestamp;
                }

                if (Math.abs(date - lastDate) > 30 * 60 * 1000 && Math.abs(date - lastPerDate) > 5 * 60 * 1000) {
                    mPositionArray.add(i);
                    lastDate = date;
                }
                lastPerDate = date;
            }

            mDateArraryPosition = mPositionArray.toArray(new int[mPositionArray.size()]);
        }
        mContext = context;
    }

    public void setOnItemCClickListener(MessageClickListener listener) {
        mMsgClickLisenter = listener;
    }

    /**
     * Converts dp to pixels, rounding to nearest: at density 1.5, 5dp gives 7.5 + 0.5 = 8.
     */
    private int dip2px(float dpValue) {
        return (int)(0.5f + dpValue * mScale);
    }

    /**
     * Linear scan of the header positions; when no array exists (null data supplied), every
     * position shows its date.
     */
    private boolean displayDate(int position) {
        if (null != mDateArraryPosition) {
            for (int i : mDateArraryPosition) {
                if (i == position) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public void clearUserInfo() {
        mUserAvatar = null;
        mUserName = null;
    }

    @Override
    public int getCount() {
        if (null != mData) {
            return mData.size();
        }
        return 0;
    }

    /**
     * Must agree with the layout getView inflates for each message, or a recycled row of the wrong
     * layout would be handed back. Type 0 maps to TYPE_SEND, rich notices to TYPE_RECEIVE_C, every
     * other type to TYPE_RECEIVE.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = 0;
        if (mData.get(position).type == 0) {
            itemViewType = TYPE_SEND;
        } else if (mData.get(position).type == CMessage.TYPE_CAMERA360_MESSAGE) {
            itemViewType = TYPE_RECEIVE_C;
        } else {
            itemViewType = TYPE_RECEIVE;
        }
        return itemViewType;
    }

    /**
     * Counts TYPE_SEND, TYPE_RECEIVE and TYPE_RECEIVE_C.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public Object getItem(int position) {
        if (null != mData && mData.size() != 0) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a message when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holder = null;
        TextView textView = null;
        TextView contentText = null;
        ImageLoaderView avatarImg = null;

        // camera 360
        ImageLoaderView cImage = null;
        TextView cTitle = null;
        TextView cLink = null;

        GLogger.v(TAG, "position: " + position);

        CMessage msg = mData.get(position);
        int msgType = 0;
        // Maps the message type to a layout kind; a type matching no case keeps 0, the sent
        // layout.
        switch (msg.type) {
        case 0:
            msgType = TYPE_SEND;
            break;
        case CMessage.TYPE_FEEDBACK:
            msgType = TYPE_RECEIVE;
            break;
        case CMessage.TYPE_CAMERA360_MESSAGE:
            msgType = TYPE_RECEIVE_C;
            break;
        }

        // Inflates only when no row is offered for reuse; a reused row already has this view
        // type's layout and its holder in the tag.
        if (convertView == null) {
            switch (msgType) {
            case 0:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.umeng_fb_list_item_right, null);
                break;
            case TYPE_RECEIVE:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.umeng_fb_list_item_left, null);
                break;
            case TYPE_RECEIVE_C:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_option_feedback_ad, null);
                break;
            default:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.umeng_fb_list_item_left, null);
                break;
            }

            holder = new HoldView();
            holder.mDateText = (TextView)convertView.findViewById(R.id.umeng_fb_reply_date);
            holder.mContentText = (TextView)convertView.findViewById(R.id.umeng_fb_reply_content);
            holder.mNameText = (TextView)convertView.findViewById(R.id.name_tv);
            holder.mAvatarImg = (ImageLoaderView)convertView.findViewById(R.id.avatar_img);

            if (msgType == TYPE_RECEIVE_C) {
                holder.mCDate = (TextView)convertView.findViewById(R.id.feedback_ad_date);
                holder.mCTitle = (TextView)convertView.findViewById(R.id.feedback_ad_title);
                holder.mCImage = (ImageLoaderView)convertView.findViewById(R.id.feedback_ad_image);
                holder.mCContent = (TextView)convertView.findViewById(R.id.feedback_ad_content);
                // Link detection and link colour are set once per inflated row, since they persist
                // across rebinding.
                holder.mCContent.setAutoLinkMask(Linkify.WEB_URLS);
                holder.mCContent.setLinksClickable(true);
                ColorStateList csl = mContext.getResources().getColorStateList(R.color.link_text_color);
                holder.mCContent.setLinkTextColor(csl);
                holder.mCLink = (TextView)convertView.findViewById(R.id.feedback_ad_link);
            }
            convertView.setTag(holder);
        } else {
            holder = (HoldView)convertView.getTag();
        }

        // Chooses which holder views this bind uses; rich notices take their date and content
        // views from the second group.
        if (msgType == TYPE_RECEIVE_C) {
            textView = holder.mCDate;
            cTitle = holder.mCTitle;
            cImage = holder.mCImage;
            contentText = holder.mCContent;
            cLink = holder.mCLink;

            cImage.setDefaultImage(R.drawable.feedback_def);
        } else {
            textView = holder.mDateText;
            contentText = holder.mContentText;
            avatarImg = holder.mAvatarImg;
            avatarImg.setDefaultImage(R.drawable.icon_load);
        }

        if (null != msg) {
            if (displayDate(position)) {
                long time = 0;

                if (msgType == TYPE_RECEIVE_C) {
                    // Notice timestamps are multiplied by 1000 before going to Date, which expects
                    // milliseconds; feedback times are passed unchanged.
                    time = msg.messageData.timestamp * 1000L;
                } else {
                    time = msg.feedbackData.getTime();
                }
                // The fixed English locale gives year-month-day and 24-hour time in ASCII digits
                // whatever the device locale.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

                // Recycled rows keep their earlier visibility, so each branch sets the shown or
                // hidden state explicitly.
                if (textView.getVisibility() != View.VISIBLE) {
                    textView.setVisibility(View.VISIBLE);
                }
                Date date = new Date(time);
                textView.setText(df.format(date));
            } else {
                if (textView.getVisibility() != View.GONE) {
                    textView.setVisibility(View.GONE);
                }
            }

            if (msgType == TYPE_RECEIVE_C) {
                // Notice descriptions are parsed as HTML; feedback text is shown literally.
                contentText.setText(Html.fromHtml(msg.messageData.desc));
            } else {
                contentText.setText(msg.feedbackData.getMessage());
            }

            // Received and sent bubbles use mirrored padding: 20dp on the left here, 20dp on the
            // right in the sent branch.
            if (msgType == TYPE_RECEIVE) {
                contentText.setBackgroundResource(R.drawable.bg_chatbox_left);
                contentText.setPadding(dip2px(20f), dip2px(5f), dip2px(10f), dip2px(5f));
            } else if (msgType == TYPE_RECEIVE_C) {

                if (msg.messageData.text != null) {
                    if (cTitle.getVisibility() != View.VISIBLE) {
                        cTitle.setVisibility(View.VISIBLE);
                    }
                    cTitle.setText(msg.messageData.text);
                } else {
                    if (cTitle.getVisibility() != View.GONE) {
                        cTitle.setVisibility(View.GONE);
                    }
                }

                // The image shows only when the URL string is longer than two characters; null or
                // shorter strings hide it.
                if (msg.messageData.content_image_urls != null && msg.messageData.content_image_urls.length() > 2) {
                    if (cImage.getVisibility() != View.VISIBLE) {
                        cImage.setVisibility(View.VISIBLE);
                    }
                    cImage.setImageUrl(msg.messageData.content_image_urls);
                } else {
                    if (cImage.getVisibility() != View.GONE) {
                        cImage.setVisibility(View.GONE);
                    }
                }

                if (msg.messageData.link_texts != null && msg.messageData.link_texts.length() > 2) {
                    if (cLink.getVisibility() != View.VISIBLE) {
                        cLink.setVisibility(View.VISIBLE);
                    }
                    cLink.setText(msg.messageData.link_texts);

                    // The link's tag holds the row position when an interaction URL exists and -1
                    // otherwise, as marker values for whatever reads the tag.
                    if (msg.messageData.getInteractionUrl() != null) {
                        cLink.setTag(position);
                    } else {
                        cLink.setTag(-1);
                    }
                } else {
                    if (cLink.getVisibility() != View.GONE) {
                        cLink.setVisibility(View.GONE);
                    }
                }

            } else {
                // Reads the login state on every bind of a sent row, so a login change appears on
                // the next redraw.
                getUserInfo();
                contentText.setBackgroundResource(R.drawable.bg_chatbox_right);
                contentText.setPadding(dip2px(10f), dip2px(5f), dip2px(20f), dip2px(5f));

                if (avatarImg.getVisibility() != View.VISIBLE) {
                    avatarImg.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(mUserAvatar)) {
                    avatarImg.setImageUrl(mUserAvatar);
                }
            }
        }
        return convertView;
    }

    /**
     * Replaces the rows and recomputes header positions with the constructor's rules; with null
     * data the old header positions are kept. The list redraws only after notifyDataSetChanged,
     * which this method does not call.
     */
    public void setFeedbackDatas(List<CMessage> data) {
        mData = data;

        if (null != data) {
            IntArray mPositionArray = new IntArray();
            int size = data.size();

            long lastDate = -1L;
            long lastPerDate = -1l;
            long date = 0;

            for (int i = 0; i < size; i++) {
                if (data.get(i).type == CMessage.TYPE_FEEDBACK || data.get(i).type == 0) {
                    date = data.get(i).feedbackData.getTime();
                } else {
                    date = data.get(i).messageData.timestamp;
                }

                if (Math.abs(date - lastDate) > 30 * 60 * 1000 && Math.abs(date - lastPerDate) > 5 * 60 * 1000) {
                    mPositionArray.add(i);
                    lastDate = date;
                }
                lastPerDate = date;
            }

            mDateArraryPosition = mPositionArray.toArray(new int[mPositionArray.size()]);
        }
    }

    /**
     * Recomputes header positions from plain feedback records without touching mData, so the rows
     * shown stay the same.
     */
    public void setFeedbackDatas(ArrayList<Camera360FeedbackData> data) {
        if (null != data) {
            IntArray mPositionArray = new IntArray();
            int size = data.size();
            long lastDate = -1L;
            long lastPerDate = -1l;
            for (int i = 0; i < size; i++) {
                long date = data.get(i).getTime();
                if (Math.abs(date - lastDate) > 30 * 60 * 1000 && Math.abs(date - lastPerDate) > 5 * 60 * 1000) {
                    mPositionArray.add(i);
                    lastDate = date;
                }
                lastPerDate = date;
            }

            mDateArraryPosition = mPositionArray.toArray(new int[mPositionArray.size()]);
        }
    }

    public interface MessageClickListener {
        void OnTextClick(int position);
    }

}
