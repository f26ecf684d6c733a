package com.renbenix.camera360.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.photochoice.C360PhotoChoiceActivity;
import com.renbenix.camera360.updateOnline.PushUpdateDialog;

import mineRio.Android.Camera360.R;

/**
 * The local gallery: three tabs over one GL root, this app's photos (AlbumPage, type 1002), the
 * other albums (AlbumSetPage, type 1001) and the tools (ToolsPage, plain views). Started with a
 * photo index it opens that photo's page on top of the album; started with the pick action it
 * hands over to the photo picker.
 */
public class GalleryActivity extends RootActivity implements RadioGroup.OnCheckedChangeListener {
    public static final String KEY_PHOTO_INDEX = "photo-index";
    public static final String INTENT_ACTION_PICK_PHOTOS_NBTF =
            C360PhotoChoiceActivity.INTENT_ACTION_PICK_PHOTOS_NBTF;
    private static final int REQUEST_PHOTO = 2;

    private View mToolsView;
    private RadioGroup mTabs;

    /**
     * Opens the gallery with the photo at this index of this app's album shown; a gallery already
     * in the task is brought back (and what is over it closed) rather than a second one started.
     */
    public static void launchWithPhotoPage(Context context, int index) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(KEY_PHOTO_INDEX, index);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gallery_main);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (INTENT_ACTION_PICK_PHOTOS_NBTF.equals(intent.getAction())) {
            Intent pick = new Intent(this, C360PhotoChoiceActivity.class);
            pick.setAction(INTENT_ACTION_PICK_PHOTOS_NBTF);
            startActivity(pick);
            finish();
            return;
        }
        mToolsView = findViewById(R.id.album_tools_view);
        mTabs = (RadioGroup) findViewById(R.id.gallery_tab_group);
        mTabs.setOnCheckedChangeListener(this);
        if (savedInstanceState == null || !getStateManager().restoreFromState(savedInstanceState)) {
            startTab(R.id.gallery_tab_c360);
            if (intent.hasExtra(KEY_PHOTO_INDEX)) {
                startPhotoPage(intent.getIntExtra(KEY_PHOTO_INDEX, 0));
            }
        }
        new PushUpdateDialog(this, false).isNeedShowDialog();
    }

    /**
     * launchWithPhotoPage brought this gallery back: its pages start again from this app's album,
     * with the photo's page on top. The album page under it doesn't resume here to hide the tools list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!intent.hasExtra(KEY_PHOTO_INDEX)) {
            return;
        }
        getGLRoot().lockRenderThread();
        try {
            if (mTabs.getCheckedRadioButtonId() == R.id.gallery_tab_c360) {
                startTab(R.id.gallery_tab_c360);
            } else {
                mTabs.check(R.id.gallery_tab_c360);
            }
            showToolsTabView(false);
            startPhotoPage(intent.getIntExtra(KEY_PHOTO_INDEX, 0));
        } finally {
            getGLRoot().unlockRenderThread();
        }
    }

    /**
     * Opens the page of the photo at this index of this app's album over the album.
     */
    private void startPhotoPage(int index) {
        Bundle data = new Bundle();
        data.putInt("index-hint", index);
        data.putInt(DataManager.MEDIA_TYPE, DataManager.MEDIA_TYPE_C360_ALBUM);
        data.putString(DataManager.MEDIA_PATH_ID, DataManager.MEDIA_PATH_ID_C360);
        getStateManager().startStateForResult(PhotoPage.class, REQUEST_PHOTO, data);
    }

    /**
     * The tools tab is plain views shown over the GL root.
     */
    public void showToolsTabView(boolean show) {
        mToolsView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        getGLRoot().lockRenderThread();
        try {
            startTab(checkedId);
        } finally {
            getGLRoot().unlockRenderThread();
        }
    }

    /**
     * Clears the page stack and starts the tab's page.
     */
    private void startTab(int tabId) {
        StateManager states = getStateManager();
        while (states.getStateCount() > 0) {
            states.destroyTop();
        }
        Bundle data = new Bundle();
        if (tabId == R.id.gallery_tab_other) {
            data.putInt(DataManager.MEDIA_TYPE, DataManager.MEDIA_TYPE_ALBUM_SET);
            data.putString(DataManager.MEDIA_PATH_ID, DataManager.MEDIA_PATH_ID_SET);
            states.startState(AlbumSetPage.class, data);
        } else if (tabId == R.id.gallery_tab_tools) {
            states.startState(ToolsPage.class, data);
        } else {
            data.putInt(DataManager.MEDIA_TYPE, DataManager.MEDIA_TYPE_C360_ALBUM);
            data.putString(DataManager.MEDIA_PATH_ID, DataManager.MEDIA_PATH_ID_C360);
            states.startState(AlbumPage.class, data);
        }
    }
}
