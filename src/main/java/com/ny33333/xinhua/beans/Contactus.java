/*
 * Serializable area contact record; ContactusActivity reads it from an intent extra.
 */
package com.ny33333.xinhua.beans;

import java.io.Serializable;

public class Contactus implements Serializable {
	private String id;
	private String area;

	public String getId() {
		return id;
	}

	public String getArea() {
		return area;
	}
}
