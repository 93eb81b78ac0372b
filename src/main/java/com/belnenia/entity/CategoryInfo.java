/*
 * Holds one category entry: numeric id, image URL and title.
 */
package com.belnenia.entity;

public class CategoryInfo {
	public long id;
	public String imageUrl;
	public String title;
}
