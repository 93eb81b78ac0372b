/*
 * Serializable topic card: type code, title, description, image, page link and video link.
 */
package com.belnenia.entity;

import java.io.Serializable;

public class TopicInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Values 1 to 3 for topicType; the text fields default to empty strings, while the two URLs
	 * stay null.
	 */
	public static final int TYPE_FEATURE = 1;
	public static final int TYPE_HOT = 2;
	public static final int TYPE_MINE = 3;
	public int topicType;
	public String topicTitle="";
	public String topicDesc="";
	public String topicImage="";
	public String topicUrl;
	public String topicVideoUrl;
}
