/*
 * Guide screen for the cloud album. The back view finishes it, and the start button opens the
 * login page adapter. Any result of RESULT_OK opens PGAlbumActivity and closes the guide, whatever
 * the request code; other results leave the guide open. Two margins are scaled to the screen
 * height.
 */
package com.renbenix.album.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.renbenix.camera360.login.StartLoginPageAdapter;

import mineRio.Android.Camera360.R;

public class PGAlbumGuideActivity extends Activity {

	private Button mStart;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Intent intent = new Intent();
			intent.setClass(this, PGAlbumActivity.class);
			this.startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ab_album_guide);

		findViewById(R.id.cloud_guide_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PGAlbumGuideActivity.this.finish();
			}});

		mStart = (Button) this.findViewById(R.id.cloud_start_now);
		mStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StartLoginPageAdapter.launchLoginPageAdapte(PGAlbumGuideActivity.this, 7070 , -999);
			}
		});

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mStart.getLayoutParams();
		// The margin is 17% of the screen height, truncated; on a 1920 px tall screen, 1920 × 0.17
		// = 326.4, giving 326 px.
		params.bottomMargin = (int)(height*0.17f);

		params =(ViewGroup.MarginLayoutParams) this.findViewById(R.id.cloud_guide_title).getLayoutParams();
		// The title's top margin is 10.4% of the height; for 1920 px this is 199.68, which is
		// truncated to 199 px.
		params.topMargin

		= (int) (height*0.104f);
	}
}
