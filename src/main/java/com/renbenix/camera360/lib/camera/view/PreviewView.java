/*
 * Hosts the camera preview surfaces: once inflation finishes it looks up a plain SurfaceView and a
 * PGGLSurfaceView among its children and keeps them for callers. Both getters return null until
 * onFinishInflate has run, so callers must wait until the layout is inflated.
 */
package com.renbenix.camera360.lib.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import us.renbenix.androidsdk.PGGLSurfaceView;

import mineRio.Android.Camera360.R;

/**
 * 相机预览View
 *
 */
public class PreviewView extends RelativeLayout {
	
	private SurfaceView mSurfaceView;
	private PGGLSurfaceView mRenderSurfaceView;

	public PreviewView(Context context, AttributeSet attrs) {
		super(context, attrs, -1);
	}
	
	public PreviewView(Context context) {
		super(context, null, -1);
	}

	public PreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PGGLSurfaceView getRenderSurfaceView() {
		return mRenderSurfaceView;
	}
	
	public SurfaceView getSurfaceView() {
		return mSurfaceView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both lookups rely on the inflated layout holding children with these ids; if an id is
		// missing, the field stays null.
		mSurfaceView = (SurfaceView) findViewById(R.id.sur_camera);
		
		mRenderSurfaceView = (PGGLSurfaceView) findViewById(R.id.gls_camera);
	}
}
