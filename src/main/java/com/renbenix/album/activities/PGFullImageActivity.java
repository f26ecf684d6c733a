/*
 * Full-screen image viewer that hosts a PGFullImageFragment over the cloud bucket. It sets the
 * layout before BaseActivity.onCreate so the bars can find their containers, then forwards the
 * caller's "index-hint" extra to the fragment, using 0 when the extra is absent.
 */
package com.renbenix.album.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.renbenix.album.data.MediaSetUtils;
import com.renbenix.album.fragment.PGFullImageFragment;

import mineRio.Android.Camera360.R;

public class PGFullImageActivity extends BaseActivity {

    private static final String TAG = PGFullImageActivity.class.getSimpleName();

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ab_fullimage_main);
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        PGFullImageFragment fragment = new PGFullImageFragment();
        Bundle data = new Bundle();
        data.putLong(KEY_ALBUM_ID, MediaSetUtils.CLOUD_BUCKET_ID);
        data.putString(KEY_MEDIA_PATH, getDataManager().getTopSetPath(144));
        data.putString(KEY_ALBUM_TITLE, PGFullImageActivity.this.getString(R.string.pgcommon_title));
        // The index hint is copied from the intent under the same key; a missing extra becomes 0.
        data.putInt("index-hint", getIntent().getIntExtra("index-hint", 0));
        fragment.setArguments(data);
        mFragmentManager.beginTransaction().add(R.id.root_container, fragment, "PhotoFragment").commit();

    }

}
