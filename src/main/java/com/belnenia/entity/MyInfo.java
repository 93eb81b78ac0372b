/*
 * A selectable entry with image, code and key/value text, tagged in from with the source it
 * belongs to.
 */
package com.belnenia.entity;

public class MyInfo {
	public static final int FROM_BODY = 1;
	public static final int FROM_HAIR = 2;
	public static final int FROM_PERSON = 3;
	public static final int FROM_SHOES = 4;
	/**
	 * FROM_BODY to FROM_SINGLE give the values 1 to 5 for the from field.
	 */
	public static final int FROM_SINGLE = 5;

	public boolean isCheck;
	public String isDefault;
	public int from;
	public String img;
	public String code;
	public String key;
	public String value;
}
