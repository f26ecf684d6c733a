/*
 * Bottom-sheet dialog listing share targets, with a cancel row at the end. The constructor builds
 * one ItemShowStatus per target, stored at the index equal to its item constant. initShowItems
 * then turns targets on or off, depending on installed apps, the simple mode flag and the user's
 * country. show() calls refreshUI, which rebuilds the rows from the visible entries. A click reads
 * the item id from the row's tag, passes it to the ShareClickListener and dismisses the dialog.
 * Unless initShowItems runs before show, only the website, other and cancel rows appear, because
 * those are the only entries created visible.
 */
package com.renbenix.share.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.ui.Rotatable;
import com.renbenix.camera360.lib.ui.RotateLayout;
import com.renbenix.lib.util.Util;
import com.renbenix.share.ShareManager;
import com.renbenix.share.bind.BindManager;
import com.renbenix.share.website.WebSiteDefaultControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mineRio.Android.Camera360.R;

/**
 * 分享控件
 */

public class ShareListView extends Dialog implements Rotatable, OnClickListener {
    /**
     * These constants double as list indices in mIsItemShowList, so they must stay contiguous from
     * 0, with each entry added in the same order.
     */
    public static final int ITEM_LOCAL_QQ = 0;
    public static final int ITEM_LOCAL_WX = 1;
    public static final int ITEM_LOCAL_WX_FRIENDS = 2;
    public static final int ITEM_LOCAL_INSTAGRAM = 3;
    public static final int ITEM_BEETALK_CHAT = 4;
    public static final int ITEM_BEETALK_BUZZ = 5;
    public static final int ITEM_LOCAL_SMS = 6;
    public static final int ITEM_WEBSITE = 7;
    public static final int ITEM_OTHER = 8;
    /**
     * Private because onClick handles cancel itself and never forwards it to the listener.
     */
    private static final int ITEM_CANCEL = 9;
    private int mOrientation;
    private RotateLayout mRotateLayout;
    private LinearLayout mContainer;
    /**
     * Backgrounds for the top, middle and bottom rows. In refreshUI the bottom one goes to the
     * last row before cancel.
     */
    private int[] mItemShowBgRes = {R.drawable.bg_share_list_item_top, R.drawable.bg_share_list_item_middle,
            R.drawable.bg_share_list_item_bottom};
    private ArrayList<ItemShowStatus> mIsItemShowList = new ArrayList<ItemShowStatus>();
    private ShareClickListener mOnClickListener;
    /**
     * The cancel row's background. The constructor assigns it to that row so positional selection
     * skips it.
     */
    private int mItemCancelBgRes = R.drawable.bg_share_list_item_cancel;


    public ShareListView(Activity activity) {
        super(activity, R.style.RenbeNixApiDialog);
        mOrientation = 0;

        // ArrayList.add(index, element) needs index <= size, so these inserts only work in
        // ascending id order.
        mIsItemShowList.add(ITEM_LOCAL_QQ, new ItemShowStatus(ITEM_LOCAL_QQ, R.string.big_picture_share_item_qq,
                false));
        mIsItemShowList.add(ITEM_LOCAL_WX, new ItemShowStatus(ITEM_LOCAL_WX, R.string.big_picture_share_item_wx_chats, false));
        mIsItemShowList.add(ITEM_LOCAL_WX_FRIENDS, new ItemShowStatus(ITEM_LOCAL_WX_FRIENDS, R.string.big_picture_share_item_wx_friends, false));
        mIsItemShowList.add(ITEM_LOCAL_INSTAGRAM, new ItemShowStatus(ITEM_LOCAL_INSTAGRAM, R.string.big_picture_share_item_instagram, false));
        mIsItemShowList.add(ITEM_BEETALK_CHAT, new ItemShowStatus(ITEM_BEETALK_CHAT, R.string.big_picture_share_item_beetalk_chats, false));
        mIsItemShowList.add(ITEM_BEETALK_BUZZ, new ItemShowStatus(ITEM_BEETALK_BUZZ, R.string.big_picture_share_item_beetalk_buzz, false));
        mIsItemShowList.add(ITEM_LOCAL_SMS, new ItemShowStatus(ITEM_LOCAL_SMS, R.string.big_picture_share_item_sms, false));
        mIsItemShowList.add(ITEM_WEBSITE, new ItemShowStatus(ITEM_WEBSITE, R.string.big_picture_share_item_website, true));
        mIsItemShowList.add(ITEM_OTHER, new ItemShowStatus(ITEM_OTHER, R.string.big_picture_share_item_other, true));
        ItemShowStatus itemShowStatus = new ItemShowStatus(ITEM_CANCEL, R.string.cancel, true);
        itemShowStatus.setBgResId(mItemCancelBgRes);
        mIsItemShowList.add(ITEM_CANCEL, itemShowStatus);

        setContentView(R.layout.ab_layout_share_list);

        mRotateLayout = (RotateLayout) findViewById(R.id.share_rl);
        mContainer = (LinearLayout) mRotateLayout.findViewById(R.id.share_item_container);

        // Applies the initial orientation 0 without animation, once mRotateLayout has been found.
        setOrientation(mOrientation, false);

        // Called on every construction; this class does not use its result.
        BindManager.getWebSitesSilence(activity);
    }

    /**
     * Rebuilds the list on each call. Website rows get a layout with three icon views; every other
     * row becomes a centered, clickable TextView. Each row gets a background and a tag holding its
     * id, with dividers between the rows before the last non-cancel row. Default site bitmaps then
     * fill the collected icon views.
     */
    private void refreshUI() {
        List<ItemShowStatus> itms = new ArrayList<ItemShowStatus>();
        List<ImageView> list = new ArrayList<ImageView>();

        mContainer.removeAllViews();
        for (ItemShowStatus iss : mIsItemShowList) {
            if (iss.isShow == false) {
                continue;
            }
            itms.add(iss);
        }

        // For example, with QQ, website, other and cancel visible, size is 4. QQ gets the top
        // background, website the middle, and other the bottom plus the extra bottom margin, since
        // 4 - 2 = 2. Cancel keeps its own background. Dividers follow rows 0 and 1 only.
        for (int i = 0; i < itms.size(); i++) {
            ItemShowStatus itemShowStatus = itms.get(i);
            View item;
            // The three icon views are collected here so the bitmap loop at the end can fill them.
            if (itemShowStatus.itemId == ITEM_WEBSITE) {
                item = LayoutInflater.from(getContext()).inflate(
                        R.layout.ab_layout_share_item_website, null);
                ImageView icon1 = (ImageView) item.findViewById(R.id.share_site_icon_1);
                ImageView icon2 = (ImageView) item.findViewById(R.id.share_site_icon_2);
                ImageView icon3 = (ImageView) item.findViewById(R.id.share_site_icon_3);
                list.add(icon1);
                list.add(icon2);
                list.add(icon3);
            } else {
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(0xff7b8085);
                textView.setTextSize(16f);
                textView.setClickable(true);
                final int padding = Util.dpToPixel(5);
                textView.setPadding(padding, padding, padding, padding);
                textView.setText(itemShowStatus.nameResId);
                item = textView;
            }
            // An explicit background wins over the positional one; only the cancel entry sets one.
            if (itemShowStatus.hasBgResId()) {
                item.setBackgroundResource(itemShowStatus.bgResId);
            } else {
                if (i == 0) {
                    item.setBackgroundResource(mItemShowBgRes[0]);
                } else if (i == itms.size() - 2) {
                    item.setBackgroundResource(mItemShowBgRes[2]);
                } else {
                    item.setBackgroundResource(mItemShowBgRes[1]);
                }
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getContext().getResources().
                    getDimensionPixelSize(R.dimen.share_selectd_item_height));

            // Index size - 2 is the last row before cancel, since cancel is always visible and is
            // added last.
            if (i == itms.size() - 2) { //多留间距分割出取消
                layoutParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.share_item_margin);
            }

            // The id is autoboxed to an Integer here; onClick unboxes it back.
            item.setTag(itemShowStatus.itemId);
            item.setOnClickListener(this);

            mContainer.addView(item, layoutParams);
            if (i >= 0 && i < (itms.size() - 2)) {
                View divider = LayoutInflater.from(getContext()).inflate(R.layout.ab_layout_share_item_divider, null);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                mContainer.addView(divider, layoutParams1);
            }
        }
        // Asks for up to 3 bitmaps. If null comes back, the icons keep their layout defaults, and
        // the loop also stops at 3 if more are returned.
        ArrayList<Bitmap> bitmaps = WebSiteDefaultControl.getDefShareBitmapList(getContext(), 3);

        if (bitmaps == null) {
            return;
        }
        for (int i = 0; i < bitmaps.size(); ++i) {
            if (i == 3) {
                break;
            }
            list.get(i).setImageBitmap(bitmaps.get(i));
        }
    }

    /**
     * Dismisses rather than only hiding the window; onClick relies on this to close the dialog
     * after each click.
     */
    @Override
    public void hide() {
        super.dismiss();
    }

    //根据设备情况决定选项是否显示。
    //手机上是否安装微信，决定wx是否显示；是否安装QQ，决定QQ是否显示。
    public void initShowItems(boolean replacedSimpleModel) {
        boolean isQQInstalled = ShareManager.validateQQInstall(getContext());
        boolean isWxInstalled = ShareManager.validateWeChatInstall(getContext());

        mIsItemShowList.get(ITEM_LOCAL_QQ).isShow = isQQInstalled;
        mIsItemShowList.get(ITEM_LOCAL_WX).isShow = isWxInstalled;
        mIsItemShowList.get(ITEM_LOCAL_WX_FRIENDS).isShow = isWxInstalled;

        if (replacedSimpleModel) {
            mIsItemShowList.get(ITEM_OTHER).isShow = false;
            mIsItemShowList.get(ITEM_LOCAL_SMS).isShow = true;
            mIsItemShowList.get(ITEM_LOCAL_INSTAGRAM).isShow = false;
            mIsItemShowList.get(ITEM_BEETALK_CHAT).isShow = false;
            mIsItemShowList.get(ITEM_BEETALK_BUZZ).isShow = false;
        } else {
            mIsItemShowList.get(ITEM_OTHER).isShow = true;
            mIsItemShowList.get(ITEM_LOCAL_SMS).isShow = false;

            boolean isInstagramInstalled = ShareManager.validateLocalAppInstall(getContext(), "com.instagram.android");
            boolean shouldBeTalk = false;
            final PGCameraPreferences tmp = PGCameraPreferences.get();
            // A stored code of "th" shows BeeTalk. With no stored code and no request already
            // running, a default locale language of "th" is stored as the code and shows BeeTalk.
            // Any other language starts a country request and keeps BeeTalk hidden for this call.
            // While a request is running, BeeTalk stays hidden.
            final String ccCode = tmp.getUserCountryCode();
            if (ccCode != null && ccCode.length() > 0) {
                if ("th".equalsIgnoreCase(ccCode)) {//如果是泰国地区，显示BeeTalk
                    shouldBeTalk = true;
                }
            } else if (!ShareManager.duringReqNationForBeeTalk()) {
                if ("th".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                    tmp.setUserCountryCode("th");
                    shouldBeTalk = true;
                } else {
                    ShareManager.reqNationForBeeTalk(getContext());// 获取用户所在国家
                }
            }

            mIsItemShowList.get(ITEM_LOCAL_INSTAGRAM).isShow = isInstagramInstalled;
            mIsItemShowList.get(ITEM_BEETALK_CHAT).isShow = shouldBeTalk;
            mIsItemShowList.get(ITEM_BEETALK_BUZZ).isShow = shouldBeTalk;
        }
    }


    @Override
    public void onClick(View v) {
        // A null or non-Integer tag throws on the cast or unboxing, which is caught and leaves id
        // at -1, so the click is ignored.
        int id = -1;
        try {
            id = (Integer) v.getTag();
        } catch (Exception e) {
            // tag is not an item id; ignore the click
        }
        if (id < 0) {
            return;
        }
        if (id == ITEM_CANCEL) {
            hide();
            return;
        }

        // The listener is optional; the dialog closes whether or not one is set.
        if (mOnClickListener != null) {
            mOnClickListener.onShareItemClick(id);
        }

        hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to the full display width and anchors it at the bottom. The popup
        // animation applies only when the business setting enables animations.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = display.getWidth(); //设置宽度
        getWindow().setGravity(Gravity.BOTTOM);
        if (CameraBusinessSettingModel.instance().getAnimationEnable()) {
            getWindow().setWindowAnimations(R.style.popup_dialog);
        }
        getWindow().setAttributes(layoutParams);
    }

    public void setOnClickListener(ShareClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // The null check covers any call made before mRotateLayout has been looked up.
        for (Rotatable rotatable : new Rotatable[]{mRotateLayout}) {
            if (rotatable != null) {
                rotatable.setOrientation(orientation, animation);
            }
        }
    }

    @Override
    public void show() {
        // Rebuilds the rows first so visibility changes made by initShowItems take effect.
        refreshUI();
        super.show();
    }

    /**
     * Per-target row state; a bgResId of -1 means no fixed background, so the row's position picks
     * one.
     */
    private static class ItemShowStatus {
        public int itemId;
        public int nameResId;
        public boolean isShow;
        public int bgResId = -1;

        public ItemShowStatus(int itemId, int nameResId, boolean isShow) {
            super();
            this.itemId = itemId;
            this.nameResId = nameResId;
            this.isShow = isShow;
        }

        public boolean hasBgResId() {
            return bgResId != -1;
        }

        public void setBgResId(int bgResid) {
            this.bgResId = bgResid;
        }
    }

    /**
     * Receives the public item constants; ITEM_CANCEL never reaches it.
     */
    public interface ShareClickListener {
        void onShareItemClick(int item);
    }

}
