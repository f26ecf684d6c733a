/*
 * Lists the kinds of file a permit can cover, each with a lowercase label used as its text form.
 */
package com.lenovo.content.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件类型
 */
public enum FileType {

	RAW("raw"), // 正常的原始的文件
	THUMBNAIL("thumbnail"), // 缩略图;
	DATA("data"), // 应用的数据
	STORAGE("storage"), // 该类型只执行某内容容器的空间使用情况
	PACKAGE("package");// 应用包体文件

	public static FileType fromString(String type) {
		// Matching is case-insensitive, so "Raw" finds RAW; an unknown label returns null rather
		// than throwing.
		return byLabel.get(type.toLowerCase());
	}

	private String label;
	private static final Map<String, FileType> byLabel;
	static {
		byLabel = new HashMap<String, FileType>();
		for (FileType t : FileType.values()) {
			byLabel.put(t.label, t);
		}
	}

	private FileType(String label) {
		this.label = label;
	}

	public String toString() {
		return label;
	}
}
