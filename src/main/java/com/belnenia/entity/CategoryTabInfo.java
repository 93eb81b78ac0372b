package com.belnenia.entity;

import java.util.ArrayList;

/**
 * Groups CategoryInfo entries under one tab id and title; list starts null.
 */
public class CategoryTabInfo {
	public long id;
	public String title;
	public ArrayList<CategoryInfo> list;
}
