/*
 * Serializable news record holding only an id and a title string.
 */
package com.ny33333.xinhua.beans;

import java.io.Serializable;

public class News implements Serializable {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
