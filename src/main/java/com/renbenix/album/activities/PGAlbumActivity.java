/*
 * Entry screen of the cloud album. onCreate applies the optional keyguard flag, sets the window
 * feature and layout before BaseActivity.onCreate, then requires a logged-in user: without one it
 * finishes and launches the login page instead. Otherwise it dispatches on the intent action:
 * GET_CONTENT and PICK both add a PGAlbumFragment in get-content mode over the camera bucket, VIEW
 * adds nothing, and any other action adds a fragment over the cloud bucket.
 */
package com.renbenix.album.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaSetUtils;
import com.renbenix.album.fragment.PGAlbumFragment;
import com.renbenix.album.fragment.PGBaseFragment;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.Utils;
import com.renbenix.camera360.login.PGLoginHomeActivity;
import com.renbenix.camera360.login.PageUtils;

import org.renbenix.cloudshare.support.HelperConsole;

import mineRio.Android.Camera360.R;

public class PGAlbumActivity extends BaseActivity {
    private static final String TAG = PGAlbumActivity.class.getSimpleName();
    public static final String KEY_DISMISS_KEYGUARD = "dismiss-keyguard";

    /**
     * Actions are matched case-insensitively, and a null action falls through to the default,
     * because equalsIgnoreCase is called on the constant.
     */
    private void initializeByIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_GET_CONTENT.equalsIgnoreCase(action)) {
            startGetContentAction(intent);
        } else if (Intent.ACTION_PICK.equalsIgnoreCase(action)) {
            startPickAction(intent);
        } else if (Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            startViewAction(intent);
        } else {
            startDefaultAction();
        }
    }

    private void startViewAction(Intent intent) {
    }

    private void startGetContentAction(Intent intent) {
        // The caller's extras are copied into a new bundle, so the keys added below do not alter
        // the incoming intent.
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        data.putBoolean(KEY_GET_CONTENT, true);
        // The media type bits are derived from the intent, so they follow the caller's requested
        // type.
        data.putInt(KEY_TYPE_BITS, PGAlbumUtils.determineTypeBits(this, intent));
        PGAlbumFragment fragment = new PGAlbumFragment();
        data.putLong(KEY_ALBUM_ID, MediaSetUtils.CAMERA_BUCKET_ID);
        data.putString(KEY_MEDIA_PATH, getDataManager().getTopSetPath(80));
        data.putString(KEY_ALBUM_TITLE, PGAlbumActivity.this.getString(R.string.pgcommon_title));
        fragment.setArguments(data);
        getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment, PGBaseFragment.FRAGMENT_TAG_THUMBNAIL).commit();
    }

    private void startPickAction(Intent intent) {
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        PGLog.w(TAG, "action PICK is not supported");

        String albumSpec = Utils.ensureNotNull(intent.getType());
        if (albumSpec.startsWith("vnd.android.cursor.dir/")) {
            if (albumSpec.endsWith("/image")) intent.setType("image/*");
            if (albumSpec.endsWith("/video")) intent.setType("video/*");
        }

        // After the warning, PICK is handled the same way as GET_CONTENT.
        data.putBoolean(KEY_GET_CONTENT, true);
        data.putInt(KEY_TYPE_BITS, PGAlbumUtils.determineTypeBits(this, intent));
        PGAlbumFragment fragment = new PGAlbumFragment();
        data.putLong(KEY_ALBUM_ID, MediaSetUtils.CAMERA_BUCKET_ID);
        data.putString(KEY_MEDIA_PATH, getDataManager().getTopSetPath(80));
        data.putString(KEY_ALBUM_TITLE, PGAlbumActivity.this.getString(R.string.pgcommon_title));
        fragment.setArguments(data);
        getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment, PGBaseFragment.FRAGMENT_TAG_THUMBNAIL).commit();
    }

    /**
     * The default browse mode sets neither the get-content flag nor the type bits, and opens the
     * cloud bucket with top-set argument 144 instead of 80.
     */
    public void startDefaultAction() {
        PGAlbumFragment fragment = new PGAlbumFragment();
        Bundle data = new Bundle();
        data.putLong(KEY_ALBUM_ID, MediaSetUtils.CLOUD_BUCKET_ID);
        data.putString(KEY_MEDIA_PATH, getDataManager().getTopSetPath(144));
        data.putString(KEY_ALBUM_TITLE, PGAlbumActivity.this.getString(R.string.pgcommon_title));
        fragment.setArguments(data);
        getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment, PGBaseFragment.FRAGMENT_TAG_THUMBNAIL).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dismiss the keyguard when the caller asks for it
        if (this.getIntent().getBooleanExtra(KEY_DISMISS_KEYGUARD, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // The window feature must be requested before setContentView, and the layout must exist
        // before super.onCreate looks up the bar containers.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ab_album_main);
        super.onCreate(savedInstanceState);

        if (!HelperConsole.isLogin(this)) {
            //jump to login
            finish();
            // The gallery-cloud page name is recorded before the login screen is launched.
            PageUtils.setPage(PageUtils.PagerName.GALLERY_CLOUD.name());
            PGLoginHomeActivity.launchCloudAlbum(this);
            // Returning here skips initializeByIntent, so no fragment is added to an activity that
            // is already finishing.
            return;
        }

        initializeByIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
