/*
 * Shows one effect item, an icon loaded from a URL with a default image set, next to its name
 * text.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.camera360.lib.ui.ImageLoaderView;

import mineRio.Android.Camera360.R;

public class TryEffectItemView extends LinearLayout {

	private ImageLoaderView mEffectIconImage;
	private TextView mEffectNameText;

	public TryEffectItemView(Context context) {
		this(context, null);
	}

	public TryEffectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor preview, binding is skipped, so both fields stay null and the
		// setters would throw there.
		if (isInEditMode()) {
			return;
		}
		mEffectIconImage = (ImageLoaderView) findViewById(R.id.effect_icon);
		mEffectIconImage.setDefaultImage(R.drawable.icon_store_defaut);
		mEffectNameText = (TextView) findViewById(R.id.effect_name);
	}

	/**
	 * Needs inflation done outside edit mode, because the icon view is bound in onFinishInflate.
	 */
	public void setEffectIcon(String url) {
		mEffectIconImage.setImageUrl(url);
	}

	public void setEffectName(CharSequence name) {
		mEffectNameText.setText(name);
	}
}
