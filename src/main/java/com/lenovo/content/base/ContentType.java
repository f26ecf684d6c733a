/*
 * Lists the content kinds, each with a lowercase label used as its text form.
 */
package com.lenovo.content.base;

import java.util.HashMap;
import java.util.Map;

public enum ContentType {
	MUSIC("music"), VIDEO("video"), PHOTO("photo"), APP("app"), CONTACT(
			"contact"), FILE("file"), CALLLOG("calllog"), SMS("sms"), MMS("mms");

	public static ContentType fromString(String type) {
		// Input is lowercased, so "MUSIC" finds MUSIC; an unknown label returns null.
		return byLabel.get(type.toLowerCase());
	}

	private String label;
	private static final Map<String, ContentType> byLabel;
	static {
		byLabel = new HashMap<String, ContentType>();
		for (ContentType t : ContentType.values()) {
			byLabel.put(t.label, t);
		}
	}

	private ContentType(String label) {
		this.label = label;
	}

	public String toString() {
		return label;
	}
}
