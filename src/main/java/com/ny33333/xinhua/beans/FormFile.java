/*
 * Immutable pair of a local file path and the form field name that SimplePost.post uploads the
 * file under.
 */
package com.ny33333.xinhua.beans;

/**
 * 待上传的文件: 本地路径和表单字段名
 */
public class FormFile {
	private String path;
	private String fieldName;

	public FormFile(String path, String fieldName) {
		this.path = path;
		this.fieldName = fieldName;
	}

	public String getPath() {
		return path;
	}

	public String getFieldName() {
		return fieldName;
	}
}
