/*
 * Describes one form field, typed "text", "binary" (a file path) or "null", and builds its
 * multipart part header. The constructor trims and stores the fields. createData then fills in the
 * file name, extension and size for binary fields and works out lSendSize. getBody returns the
 * part's leading bytes. The static offsets hold the lengths of the fixed header pieces, so sizes
 * are known without building the body.
 */
package com.renbenix.camera360.cloud.struct;

import java.io.File;

public class PostStruct {
	private static final int nBinaryOffset;
	private static final int nTextOffset;
	private static final String strSection_1 = "Content-Disposition: form-data; name=\"";
	private static final String strSection_2 = "\"; filename=\"";
	private static final String strSection_3 = "\"\r\nContent-Type: image/jpeg\r\n\r\n";
	private static final String strSection_4 = "\"\r\n\r\n";
	private static final String strSection_5 = "\r\n";
	public static final String TYPE_BINARY = "binary";
	public static final String TYPE_NULL = "null";
	public static final String TYPE_TEXT = "text";
	private long lSendSize;
	private long lSize;
	private String strFileName = "";
	private String strFileType = "";
	private String strName = "";
	private String strType = "";
	private String strValue = "";

	static {
		// The fixed header text around each part is 38 + 5 + 2 = 45 characters for text and 38 +
		// 13 + 31 = 82 for binary. All of it is ASCII, so characters equal bytes.
		nTextOffset = "Content-Disposition: form-data; name=\"".length()
				+ "\"\r\n\r\n".length() + "\r\n".length();
		nBinaryOffset = "Content-Disposition: form-data; name=\"".length()
				+ "\"; filename=\"".length()
				+ "\"\r\nContent-Type: image/jpeg\r\n\r\n".length();
	}

	public PostStruct(String type, String name,
			String value) {
		this.lSize = 0L;
		this.lSendSize = 0L;
		// trim is called on each argument, so a null argument throws NullPointerException.
		this.strType = type.trim();
		this.strName = name.trim();
		this.strValue = value.trim();
	}

	public boolean createData() {

		if (this.strType.equals("binary")) {
			File file = new File(this.strValue);

			if (file.exists()) {
				// "/sdcard/a/pic.jpg" gives the name "pic.jpg" and the type "jpg"; when there is
				// no "/" or ".", lastIndexOf returns -1 and the whole string is taken.
				this.strFileName = this.strValue.substring(1 + this.strValue
						.lastIndexOf("/"), this.strValue.length());
				this.strFileType = this.strFileName.substring(
						1 + this.strFileName.lastIndexOf("."),
						this.strFileName.length());
				this.lSize = file.length();
				// For a 1000-byte file "pic.jpg" in the field "photo": 1000 + 5 + 7 + 82 = 1094.
				this.lSendSize = (this.lSize + this.strName.getBytes().length + this.strFileName
						.getBytes().length) + nBinaryOffset;
			} else {
				// A missing file sets the file name to "null" and returns false before any size is
				// set.
				this.strFileName = "null";
				return false;
			}
		}
		if (this.strType.equals("text")) {

			this.lSendSize = (this.strName.getBytes().length
					+ this.strValue.getBytes().length + nTextOffset);

		} else if (this.strType.equals(TYPE_NULL)) {
			this.lSendSize = 0L;

		}
		return true;
	}

	/**
	 * For binary fields only the part header is returned, without the file bytes; a type other
	 * than the three known ones gives null.
	 */
	public byte[] getBody() {
		if (this.strType.equals("binary")) {
			String body = "Content-Disposition: form-data; name=\""
					+ this.strName + "\"; filename=\"" + this.strFileName
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n";
			return body.getBytes();

		}

		if (this.strType.equals("text")) {
			String body = "Content-Disposition: form-data; name=\""
					+ this.strName + "\"\r\n\r\n" + this.strValue + "\r\n";
			return body.getBytes();

		}

		if (this.strType.equals(TYPE_NULL)) {
			String body = "";
			return body.getBytes();

		} 
		return null;

	}

	public String getFileName() {
		return this.strFileName;
	}

	public long getFileSize() {
		return this.lSize;
	}

	public String getFileType() {
		return this.strFileType;
	}

	public String getName() {
		return this.strName;
	}

	public long getSendSize() {
		return this.lSendSize;
	}

	public String getType() {
		return this.strType;
	}

	public String getValue() {
		return this.strValue;
	}

	public void release() {
	}

	public void setValue(String strValue) {
		this.strValue = strValue;
	}
}
