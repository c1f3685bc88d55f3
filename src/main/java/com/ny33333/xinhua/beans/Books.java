/*
 * Serializable book record of id, name and created strings, read-only from outside.
 */
package com.ny33333.xinhua.beans;

import java.io.Serializable;

public class Books implements Serializable {
	private String id;
	private String name;
	private String created;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCreated() {
		return created;
	}
}
