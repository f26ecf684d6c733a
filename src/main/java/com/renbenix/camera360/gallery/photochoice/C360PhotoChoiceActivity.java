/*
 * Hosts a photo-picking screen for the nearby-transfer send flow. When started with the pick
 * action, onCreate pushes C360PhotoChoicePage onto the state manager and builds a header bar. The
 * bar's confirm button passes the selected file paths to NbtfActiviy.enterSendModule. The start
 * action survives recreation through the saved bundle, and a FinishPickPhtotsActivityEvent from
 * the event bus closes the activity only in that mode. The header bar reaches the page through a
 * weak reference set in startPickPhotos, so that method must run before initView.
 */
package com.renbenix.camera360.gallery.photochoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renbenix.album.surpport.CircleDrawable;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.camera360.gallery.RootActivity;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.ui.IPhotoSelector;
import com.renbenix.camera360.gallery.ui.PhotoSelector;
import com.renbenix.camera360.nearbytransfer.NbtfActiviy;
import com.renbenix.camera360.nearbytransfer.event.FinishPickPhtotsActivityEvent;
import com.renbenix.lib.eventbus.PGEventBus;

import java.lang.ref.WeakReference;

import mineRio.Android.Camera360.R;

/**
 * 照片选择的页面，目前有 发送插件 调用
 */
public class C360PhotoChoiceActivity extends RootActivity {

    private final static String TAG = C360PhotoChoiceActivity.class.getSimpleName();

    public final static String INTENT_ACTION_PICK_PHOTOS_NBTF = "camera360.gallery.pickphotos.nbtf";

    private ActionBar mActionBar;

    /**
     * Set only by startPickPhotos; get() can return null once the page is gone, so each use checks
     * it.
     */
    private WeakReference<C360PhotoChoicePage> mPhotoChoicePage;

    /**
     * Decides the mode: read from the launching intent on first start and from the saved bundle
     * after recreation, so a restored activity stays in pick mode.
     */
    private String mStartAction;

    private void startPickPhotos() {
        Bundle data = new Bundle();
        data.putInt("media-type", DataManager.MEDIA_TYPE_C360_ALBUM);
        data.putString("media-path-id", "path-c360");
        getStateManager().startState(C360PhotoChoicePage.class, data);
        // The cast requires the top state to be the page just started.
        mPhotoChoicePage = new WeakReference<C360PhotoChoicePage>((C360PhotoChoicePage) getStateManager().getTopState());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.album_layout_c360_photo_choice);
        setShowActionBar(false);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mStartAction = savedInstanceState.getString("startAction");
        } else {
            mStartAction = getIntent().getAction();
        }

        // Only this action builds the page and the header bar; any other action leaves mActionBar
        // null, which onPause and onResume check before use.
        if (TextUtils.equals(mStartAction, INTENT_ACTION_PICK_PHOTOS_NBTF)) {
            startPickPhotos();
            mActionBar = new ActionBar();
            mActionBar.initView();
        }
        PGEventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        PGEventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Called by the event bus, which holds this activity from onCreate until onDestroy; ignored
     * unless it was started in pick mode.
     */
    public void onEvent(FinishPickPhtotsActivityEvent event) {
        if (TextUtils.equals(mStartAction, INTENT_ACTION_PICK_PHOTOS_NBTF)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mActionBar != null) {
            mActionBar.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mActionBar != null) {
            mActionBar.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null or empty action is not saved, so a restore reads null and starts no page.
        if (!TextUtils.isEmpty(mStartAction)) {
            outState.putString("startAction", mStartAction);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Drives the header: back closes the activity, confirm sends the selection, and a counter
     * switches between the no-photo and have-photo layouts.
     */
    private class ActionBar implements View.OnClickListener {

        private View mSelectPhotosSureBtn;
        /**
         * 还没有选择照片
         */
        private View mSelectPhotosNoPhotoLayout;
        /**
         * 已经选择照片了
         */
        private View mSelectPhotosHavePhotoLayout;

        private TextView mSelectPhotosCounter;

        private ActionBar() {
        }

        private void initView() {
            findViewById(R.id.header_bar_select_photos_back).setOnClickListener(this);
            mSelectPhotosSureBtn = findViewById(R.id.header_bar_sure);
            mSelectPhotosSureBtn.setOnClickListener(this);
            // Stays disabled until the selector reports a positive count.
            mSelectPhotosSureBtn.setEnabled(false);
            mSelectPhotosCounter = (TextView) findViewById(R.id.header_bar_select_photos_counter);
            // Circle background in a fixed yellow, sized from 25 dp converted to pixels for the
            // screen density.
            mSelectPhotosCounter.setBackgroundDrawable(new CircleDrawable(0xffE8CC44, PGAlbumUtils.dpToPixel(C360PhotoChoiceActivity.this, 25)));
            mSelectPhotosNoPhotoLayout = findViewById(R.id.header_bar_select_photos_no_photo);
            mSelectPhotosHavePhotoLayout = findViewById(R.id.header_bar_select_photos_have_photo);
            C360PhotoChoicePage page = mPhotoChoicePage.get();
            if (page != null) {
                final PhotoSelector selector = page.mPhotoSelector;
                if (selector != null) {
                    // Each selection change re-reads the count from the captured selector and
                    // refreshes the button, layouts and counter.
                    page.mPhotoSelector.setSelectionListener(new IPhotoSelector.SelectionListener() {
                        @Override
                        public void onSelectionModeChange(int mode) {
                        }

                        @Override
                        public void onSelectionChange() {
                            updateSelectPhotosCounterText(selector.getSelectedCount());
                        }
                    });
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header_bar_select_photos_back: {
                    finish();
                    break;
                }
                case R.id.header_bar_sure: {
                    // Does nothing if the page or its selector is no longer available.
                    if (mPhotoChoicePage.get() != null && mPhotoChoicePage.get().mPhotoSelector != null) {
                        Intent intent = new Intent();
                        // The selected paths travel to the send module under the "paths" extra.
                        intent.putStringArrayListExtra("paths", mPhotoChoicePage.get().mPhotoSelector.getSelectedFilePaths());
                        NbtfActiviy.enterSendModule(C360PhotoChoiceActivity.this, intent);
                    }

                    break;
                }
            }
        }

        public void pause() {

        }

        public void resume() {
        }

        /**
         * 更新选择的照片数量UI
         */
        public void updateSelectPhotosCounterText(int selectPhotosCounter) {
            // A count of zero or below disables confirm and shows the no-photo layout; for
            // example, 3 enables confirm, shows the have-photo layout and sets the counter text to
            // "3".
            if (selectPhotosCounter <= 0) {
                mSelectPhotosSureBtn.setEnabled(false);
                mSelectPhotosNoPhotoLayout.setVisibility(View.VISIBLE);
                mSelectPhotosHavePhotoLayout.setVisibility(View.GONE);
            } else {
                mSelectPhotosSureBtn.setEnabled(true);
                mSelectPhotosNoPhotoLayout.setVisibility(View.GONE);
                mSelectPhotosHavePhotoLayout.setVisibility(View.VISIBLE);
            }
            mSelectPhotosCounter.setText(String.format("%d", selectPhotosCounter));
        }
    }
}
