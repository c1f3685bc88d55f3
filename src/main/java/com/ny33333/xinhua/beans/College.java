/*
 * Serializable read-only college record of five strings; Common.MapToBean would fill name_en only
 * from a map key spelled exactly name_en.
 */
package com.ny33333.xinhua.beans;

import java.io.Serializable;

public class College implements Serializable {
	private String id;
	private String name;
	private String name_en;
	private String image;
	private String intro;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getName_en() {
		return name_en;
	}

	public String getImage() {
		return image;
	}

	public String getIntro() {
		return intro;
	}
}
