/*
 * Serializable user record. Every field is a String, which Common.MapToBean needs in order to copy
 * a value, and image is the only field with a setter.
 */
package com.ny33333.xinhua.beans;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private String uid;
	private String token;
	private String name;
	private String nickname;
	private String stu_number;
	private String msg_count;
	private String image;

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getStu_number() {
		return stu_number;
	}

	public String getMsg_count() {
		return msg_count;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Lets the image be replaced after the record is built.
	 */
	public void setImage(String image) {
		this.image = image;
	}
}
