/*
 * Hosts the photo-choice states for building a puzzle, plus a bottom bar that lists the picked
 * photos. onCreate starts a C360PhotoChoicePage, keeps it weakly in mC360Page, then builds the
 * ActionBar, whose constructor registers its SelectedPhotosObservable with that page; pages
 * started later get the same observable through registerTopC360Page. The bar observes the
 * observable only between onResume and onPause, refreshing its count, adapter and puzzle button,
 * while its radio group swaps the top state between C360 pages and OtherPhotoChoicePage. The
 * puzzle button checks every picked file, hands the paths to PuzzleMainActivity and finishes.
 */
package com.renbenix.camera360.gallery.photochoice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renbenix.camera360.gallery.ActivityState;
import com.renbenix.camera360.gallery.RootActivity;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.puzzle.PuzzleMainActivity;
import com.renbenix.camera360.ui.HorizontalListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import mineRio.Android.Camera360.R;

public class PhotoChoiceActivity extends RootActivity {
    private static final String TAG = "PhotoChoiceActivity";

    /**
     * The bar shows picks out of this maximum, and the puzzle button is enabled only for counts
     * between these two limits, inclusive.
     */
    public static final int PUZZLE_MAX_PHOTO_COUNT = 9;
    public static final int PUZZLE_MIN_PHOTO_COUNT = 2;

    public static final String INTENT_ACTION_PICK_PHOTOS_PUZZLE = "com.renbenix.camera360.gallery.pick_photos.puzzle";

    /**
     * Held weakly and replaced whenever a C360 page becomes the top state; disSelectPhoto and
     * destroy check get() for null.
     */
    private WeakReference<C360PhotoChoicePage> mC360Page;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.album_layout_photo_choice);
        setShowActionBar(false);
        super.onCreate(savedInstanceState);
        // The page must be started and stored in mC360Page before the ActionBar is built, because
        // its constructor registers with mC360Page.get().
        startC360PhotoChoicePage(getIntent().getAction());
        mC360Page = new WeakReference<C360PhotoChoicePage>((C360PhotoChoicePage) getStateManager().getTopState());
        mActionBar = new ActionBar();
        mActionBar.initView(this);
        UmengStatistics.Gallery.galleryEnterPuzzle();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the bar from its page before the activity is destroyed.
        mActionBar.destroy();
        super.onDestroy();
    }

    public void disSelectPhoto(int position) {
        // Calls made before onCreate has built the bar do nothing.
        if (mActionBar == null) {
            return;
        }
        mActionBar.disSelectPhoto(position);
    }

    /**
     * A Camera360 page started later (the tab chosen again, an album of the other albums) becomes
     * the bar's page, so its picks count too.
     */
    public void registerTopC360Page() {
        mC360Page = new WeakReference<C360PhotoChoicePage>((C360PhotoChoicePage) getStateManager().getTopState());
        // Must be called while a C360PhotoChoicePage is the top state, because the top state is
        // cast to that type.
        mC360Page.get().registerSelectedPhotosComponent(mActionBar.mSelectedPhotosComponent);
    }

    private void startC360PhotoChoicePage(final String action) {
        Bundle bundle = new Bundle();
        // The first state shows the "path-c360" album, with the intent's action passed under
        // "action".
        bundle.putInt("media-type", DataManager.MEDIA_TYPE_C360_ALBUM);
        bundle.putString("media-path-id", "path-c360");
        bundle.putString("action", action);
        getStateManager().startState(C360PhotoChoicePage.class, bundle);// start default state
    }

    private class ActionBar implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Observer {
        /**
         * Shared list of picks; the registered pages add to it and this bar observes it.
         */
        private SelectedPhotosObservable mSelectedPhotosComponent;
        private TextView mPhotoCountTV;
        private TextView mStartTV;
        private View mBeginPuzzleView;
        private SelectedPhotosAdapter mAdapter;
        private HorizontalListView mPhotoHorizontalListView;
        private View mSelectedPhotosBottomBar;

        public ActionBar() {
            this.mSelectedPhotosComponent = new SelectedPhotosObservable();
            // Sets the observable's maximum to the puzzle maximum.
            this.mSelectedPhotosComponent.setMaxPhotoCount(PUZZLE_MAX_PHOTO_COUNT);
            mAdapter = new SelectedPhotosAdapter(PhotoChoiceActivity.this, mSelectedPhotosComponent);
            // Relies on mC360Page having been set in onCreate.
            mC360Page.get().registerSelectedPhotosComponent(mSelectedPhotosComponent);
        }

        private void initView(Activity activity) {
            RadioGroup radioGroup = (RadioGroup) activity.findViewById(R.id.album_photo_choice_rg);
            radioGroup.setOnCheckedChangeListener(this);

            mSelectedPhotosBottomBar = findViewById(R.id.ly_album_selected_photos);
            mPhotoHorizontalListView = (HorizontalListView) findViewById(R.id.gv_album_photo_choice);
            mPhotoCountTV = (TextView) findViewById(R.id.tv_album_photo_select_count);
            // Starts at "0/9" with the puzzle button disabled until update() sees at least two
            // picks.
            mPhotoCountTV.setText("0/" + PUZZLE_MAX_PHOTO_COUNT);
            mStartTV = (TextView) findViewById(R.id.tv_album_photo_select_start);
            mBeginPuzzleView = findViewById(R.id.ly_album_photo_select_puzzle);
            mBeginPuzzleView.setEnabled(false);
            mBeginPuzzleView.setOnClickListener(this);
            mPhotoHorizontalListView.setAdapter(mAdapter);

            View cancelView = findViewById(R.id.tv_album_photo_choice_cancel);
            cancelView.setOnClickListener(this);
        }

        private boolean isVideoSelected(Path path) {
            // The path id is lowercased with the English locale, so case never matters:
            // "A/Photo_ORG.JPG" matches as well.
            if (path.getPathId().toLowerCase(Locale.ENGLISH).endsWith("photo_org.jpg")) {
                return true;
            }
            return false;
        }
        /**
         * All or nothing: with no picks it returns, and the first picked file that is missing or
         * matches isVideoSelected shows a toast and stops, so no puzzle starts with only part of
         * the picks. Paths keep the order of getMetaDatas.
         */
        private void enterPuzzle() {
            if (mSelectedPhotosComponent == null)
                return;
            final List<SelectedPhotosObservable.PhotoSlotMetaData> photosSelected = mSelectedPhotosComponent.getMetaDatas();
            if (photosSelected.size() <= 0)
                return;
            final ArrayList<Path> photos = new ArrayList<Path>(photosSelected.size());
            for (final SelectedPhotosObservable.PhotoSlotMetaData meta : photosSelected) {
                final Path path = meta.path;
                final File file = new File(path.getPathId());
                if (!file.exists()) {
                    showToastShort(
                            getResources().getString(R.string.select_some_file_not_exists));
                    return;
                }
                if (isVideoSelected(path)) {
                    showToastShort(getString(R.string.puzzle_msg_not_support));
                    return;
                }
                photos.add(path);
            }
            // The activity finishes right after launching the puzzle.
            PuzzleMainActivity.launch(PhotoChoiceActivity.this, photos);
            PhotoChoiceActivity.this.finish();
        }

        public void destroy() {
            // Only a page that is still alive is unregistered; the observable is purged either
            // way.
            if (mC360Page != null && mC360Page.get() != null)
                mC360Page.get().unregisterSelectedPhotosComponent(mSelectedPhotosComponent);
            if (mSelectedPhotosComponent != null)
                mSelectedPhotosComponent.purge();
        }

        /**
         * Position is an index into the adapter; the page slot comes from that item's meta data.
         * The page's slot is toggled only when it shows that photo (a pick of another album is
         * removed by its path). Does nothing once the page has been cleared.
         */
        public void disSelectPhoto(final int position) {
            final C360PhotoChoicePage page = mC360Page.get();
            if (page == null) {
                return;
            }
            final SelectedPhotosObservable.PhotoSlotMetaData meta = mAdapter.getItem(position);
            final MediaItem item = page.mAlbumDataLoader.get(meta.slotIndex);
            if (item == null || !meta.path.equals(item.getPath())) {
                mSelectedPhotosComponent.remove(meta.path);
                return;
            }
            page.mPhotoSelector.toggleSlot(meta.slotIndex);
            page.invalidate();
        }
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Every branch passes the intent's action under KEY_START_ACTION, and each state
            // change holds the GL render-thread lock.
            final ActivityState topState = getStateManager().getTopState();
            final Bundle bundle = new Bundle();
            bundle.putString(C360PhotoChoicePage.KEY_START_ACTION, getIntent().getAction());
            switch (checkedId) {
                case R.id.album_photo_choice_c360_album:
                    // When another kind of page is on top, it is replaced by a C360 page showing
                    // the "path-c360" album.
                    if (!(topState instanceof C360PhotoChoicePage)) {
                        bundle.putInt("media-type", DataManager.MEDIA_TYPE_C360_ALBUM);
                        bundle.putString("media-path-id", "path-c360");

                        getGLRoot().lockRenderThread();
                        getStateManager().switchState(topState, C360PhotoChoicePage.class, bundle);
                        getGLRoot().unlockRenderThread();
                    } else if (topState instanceof C360PhotoChoicePage && ((C360PhotoChoicePage) topState).mPhotoSelector.getSourceMediaSet().getPath().getType() == DataManager.MEDIA_TYPE_SYSTEM_ALBUM) {
                        // A single album is shown on top; replace it with the Camera360 album
                        bundle.putInt("media-type", DataManager.MEDIA_TYPE_C360_ALBUM);
                        bundle.putString("media-path-id", "path-c360");

                        getGLRoot().lockRenderThread();
                        // The single-album page is destroyed and a fresh C360 page started in its
                        // place.
                        getStateManager().destroyTop();
                        getStateManager().startState(C360PhotoChoicePage.class, bundle);
                        getGLRoot().unlockRenderThread();
                    }
                    // Runs in every branch of this tab, so the top C360 page, old or new, uses
                    // this bar's observable; if the C360 album was already on top it is just
                    // registered again.
                    registerTopC360Page();
                    break;
                case R.id.album_photo_choice_other_album:
                    // Nothing happens when the other-albums page is already on top; with no state
                    // at all it is started, otherwise the top state is switched to it.
                    if (topState == null || !(topState instanceof OtherPhotoChoicePage)) {
                        bundle.putInt("media-type", DataManager.MEDIA_TYPE_ALBUM_SET);
                        bundle.putString("media-path-id", "path-set");
                        getGLRoot().lockRenderThread();
                        if (topState == null)
                            getStateManager().startState(OtherPhotoChoicePage.class, bundle);
                        else
                            getStateManager().switchState(topState, OtherPhotoChoicePage.class, bundle);
                        getGLRoot().unlockRenderThread();
                    }
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ly_album_photo_select_puzzle:
                    enterPuzzle();
                    break;
                case R.id.tv_album_photo_choice_cancel:
                    finish();
                    break;
                default:
                    break;
            }
        }

        /**
         * While paused the bar stops observing, so selection changes made then do not reach its
         * views.
         */
        public void pause() {
            this.mSelectedPhotosComponent.deleteObserver(this);
        }

        public void resume() {
            this.mSelectedPhotosComponent.addObserver(this);
        }


        @Override
        public void update(Observable observable, Object data) {
            // e.g. 1 pick leaves the button, count and start text disabled and shows "1/9"; 2 to 9
            // picks enable all three.
            final int count = mSelectedPhotosComponent.getMetaDatas().size();
            if (count < PUZZLE_MIN_PHOTO_COUNT || count > PUZZLE_MAX_PHOTO_COUNT) {
                mBeginPuzzleView.setEnabled(false);
                mPhotoCountTV.setEnabled(false);
                mStartTV.setEnabled(false);
            } else {
                mBeginPuzzleView.setEnabled(true);
                mPhotoCountTV.setEnabled(true);
                mStartTV.setEnabled(true);
            }
            mPhotoCountTV.setText(count + "/" + PUZZLE_MAX_PHOTO_COUNT);
            mAdapter.notifyDataSetChanged();
            // After an add the list scrolls to the newest photo at index count - 1.
            if (data instanceof SelectedPhotosObservable.EventType && (SelectedPhotosObservable.EventType) data == SelectedPhotosObservable.EventType.EVENT_ADD) {
                mPhotoHorizontalListView.setSelection(count - 1);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bar observes its selection only while the activity is resumed.
        this.mActionBar.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mActionBar.resume();
    }
}
