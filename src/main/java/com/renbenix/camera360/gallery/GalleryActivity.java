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
     * Opens the gallery with the photo at this index of this app's album shown.
     */
    public static void launchWithPhotoPage(Context context, int index) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(KEY_PHOTO_INDEX, index);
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
                Bundle data = new Bundle();
                data.putInt("index-hint", intent.getIntExtra(KEY_PHOTO_INDEX, 0));
                data.putInt(DataManager.MEDIA_TYPE, DataManager.MEDIA_TYPE_C360_ALBUM);
                data.putString(DataManager.MEDIA_PATH_ID, DataManager.MEDIA_PATH_ID_C360);
                getStateManager().startStateForResult(PhotoPage.class, REQUEST_PHOTO, data);
            }
        }
        new PushUpdateDialog(this, false).isNeedShowDialog();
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
