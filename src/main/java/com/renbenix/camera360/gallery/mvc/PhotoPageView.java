/*
 * Drives the photo page's bottom bar, the share list dialog and the gramophone sound indicator.
 * init must run first: it looks up the views in the activity and sends their clicks and touches to
 * the PhotoPageControl. Most other methods then use those views without null checks.
 * updateBottomByMode and setUiType change the layout of the bar. The sound methods switch the
 * gramophone between a still play image and a frame animation. The share list is one dialog that
 * is created once and reused.
 */
package com.renbenix.camera360.gallery.mvc;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.ui.ShareListView;

import mineRio.Android.Camera360.R;

public class PhotoPageView {
    private final static String TAG = PhotoPageView.class.getSimpleName();

    private BaseActivity mActivity;

    private final Handler mPhotoPageHandler;

    private ShareListView mShareListView;

    /* Views on BottomBar */
    private Button mShare, mCompundEffect, mSingleDelete;

    private TextView mBtnRepalceEffect;

    private LinearLayout mBottomBar;

    private ImageView mGramoPhoneview;

    private AnimationDrawable mAnimDrawable;

    public PhotoPageView(BaseActivity baseActivity, Handler handler) {
        mActivity = baseActivity;
        mPhotoPageHandler = handler;
    }

    private void addReplaceViewsToLayoutIfNeeded() {
        // Index 1 puts the replace-effect button back as the bar's second child. It is added only
        // when it has no parent, so repeated calls attach it once.
        final int place = 1;
        if (mBtnRepalceEffect.getParent() == null) {
            mBottomBar.addView(mBtnRepalceEffect, place);
        }
    }

    private void restoreBottomBar() {
        /* restore bottom view at first */
        mShare.setVisibility(View.VISIBLE);
        mBtnRepalceEffect.setVisibility(View.VISIBLE);
        // Width 0 undoes the MATCH_PARENT width that mode 14 gives the delete button, so it shares
        // the bar again with the share and replace buttons.
        LayoutParams params = mSingleDelete.getLayoutParams();
        params.width = 0;
        mSingleDelete.setLayoutParams(params);
    }

    private void showSoundView() {
        GLogger.logMethodName();
        mGramoPhoneview.setVisibility(View.VISIBLE);
        mGramoPhoneview.requestLayout();
    }

    public void destroy() {
        addReplaceViewsToLayoutIfNeeded();
        hideShareList();
        stopPlaySoundAnimation();
        hideSoundView();
    }

    public void enableBottomBtn(boolean enable) {
        mShare.setEnabled(enable);
        mBtnRepalceEffect.setEnabled(enable);
        mCompundEffect.setEnabled(enable);
        mSingleDelete.setEnabled(enable);
    }

    public void hideShareList() {
        if (mShareListView != null && mShareListView.isShowing()) {
            mShareListView.hide();
        }
    }

    public void hideSoundView() {
        GLogger.logMethodName();
        // The animation is stopped but its reference is kept. INVISIBLE hides the gramophone and
        // still keeps its space in the layout.
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
        mGramoPhoneview.setVisibility(View.INVISIBLE);
    }

    public void init(PhotoPageControl control) {
        mGramoPhoneview = (ImageView) mActivity.findViewById(R.id.big_picture_gramophone);
        mBottomBar = (LinearLayout) mActivity.findViewById(R.id.panel_photo_edit_rooter);
        mBtnRepalceEffect = (TextView) mActivity.findViewById(R.id.rooter_bar_action_photo_effect);

        // control acts as both the click and the touch listener. The delete button gets neither
        // listener here.
        mGramoPhoneview.setOnClickListener(control);

        mShare = (Button) mActivity.findViewById(R.id.rooter_bar_action_photo_share);
        mCompundEffect = (Button) mActivity.findViewById(R.id.rooter_bar_action_photo_com_effect);
        mSingleDelete = (Button) mActivity.findViewById(R.id.rooter_bar_single_delete);

        /* OnClickListener */
        mShare.setOnClickListener(control);
        mBtnRepalceEffect.setOnClickListener(control);
        mCompundEffect.setOnClickListener(control);

        /* OnTouchListener */
        mBtnRepalceEffect.setOnTouchListener(control);
        mCompundEffect.setOnTouchListener(control);
    }

    public void resume() {
    }

    public void setUiType(boolean usingCamera360) {
        GLogger.d(TAG, "setUiType isCamera360 : " + usingCamera360);
        // The bar is restored only when the UI is not Camera360 and share is hidden, as mode 14
        // leaves it. The weight sum and the replace button are then set the same way in every
        // case.
        if (!usingCamera360 && (mShare.getVisibility() != View.VISIBLE)) {
            /* restore bottom view at first */
            restoreBottomBar();
        }
        mBottomBar.setWeightSum(3.0F);
        mBtnRepalceEffect.setVisibility(View.VISIBLE);
        mBtnRepalceEffect.setClickable(true);
    }

    public void showShareList(ShareListView.ShareClickListener clickListener) {
        // The dialog is created and wired once. Later calls reuse it with its first click listener
        // and ignore the listener passed in.
        if (mShareListView == null) {
            mShareListView = new ShareListView(mActivity);
            mShareListView.setOnClickListener(clickListener);
            mShareListView.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    PGLog.i(TAG, "showShareList");
                    // Each time the list appears, any pending message with what 1 is removed from
                    // the page handler.
                    mPhotoPageHandler.removeMessages(1);
                }
            });
        }
        mShareListView.initShowItems(false);
        mShareListView.show();
    }

    public void startPlaySoundAnimation() {
        // Nothing starts while the activity is finishing. Otherwise each call loads a new
        // AnimationDrawable, which replaces any earlier one.
        if (mActivity.isFinishing()) {
            return;
        }
        final Resources resource = mActivity.getResources();
        mAnimDrawable = (AnimationDrawable) resource.getDrawable(R.drawable.sound_pic_anim);
        mGramoPhoneview.setImageDrawable(mAnimDrawable);
        mAnimDrawable.start();
    }

    public void stopPlaySoundAnimation() {
        if (mGramoPhoneview != null) {
            if (mAnimDrawable != null) {
                mAnimDrawable.stop();
                mAnimDrawable = null;
            }
            mGramoPhoneview.setImageResource(R.drawable.sound_pic_play);
        }
    }

    public boolean switchShareListState(ShareListView.ShareClickListener clickListener) {
        // Returns true when the list ends up shown and false when a showing list was hidden.
        if (mShareListView == null) {
            showShareList(clickListener);
            return true;
        } else {
            if (mShareListView.isShowing()) {
                hideShareList();
                return false;
            } else {
                showShareList(clickListener);
                return true;
            }
        }
    }

    public void updateBottomByMode(int mode, boolean soundPic) {
        GLogger.i(TAG, "updateBottomByMode = " + mode + ", soundPhoto:" + soundPic);
        // In mode 14 the share and replace buttons are GONE and the delete button's existing
        // params get MATCH_PARENT width. Any other mode restores the three-button bar.
        if (mode == 14) {
            mShare.setVisibility(View.GONE);
            mBtnRepalceEffect.setVisibility(View.GONE);
            LayoutParams params = mSingleDelete.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
        } else {
            restoreBottomBar();
        }

        // soundPic only decides whether the gramophone is shown. No animation is started here.
        if (soundPic) {
            showSoundView();
        } else {
            hideSoundView();
        }
    }

}
