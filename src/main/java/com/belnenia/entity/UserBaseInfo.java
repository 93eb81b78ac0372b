/*
 * Serializable user summary with avatar link, name, title and numeric user id.
 */
package com.belnenia.entity;

import java.io.Serializable;

public class UserBaseInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String headUrl;
	public String userName;
	public String userTitle;
	public long userId;
}
