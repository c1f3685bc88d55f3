/*
 * Serializable ad record of four strings; with no setters, its fields can be filled by reflection,
 * as Common.MapToBean does by field name.
 */
package com.ny33333.xinhua.beans;

import java.io.Serializable;

public class Ad implements Serializable {
	private String title;
	private String module;
	private String link;
	private String image;

	public String getTitle() {
		return title;
	}

	public String getModule() {
		return module;
	}

	public String getLink() {
		return link;
	}

	public String getImage() {
		return image;
	}
}
