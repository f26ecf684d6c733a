/*
 * Button that also holds a ThemeXMLStruct, which the adapter sets per row so a click handler can
 * read it back.
 */
package com.renbenix.share.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ThemeButton extends Button {
	private ThemeXMLStruct select = null;

	public ThemeXMLStruct getSelect() {
		return select;
	}

	public void setSelect(ThemeXMLStruct select) {
		this.select = select;
	}

	public ThemeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
