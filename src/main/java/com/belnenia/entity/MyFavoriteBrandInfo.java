package com.belnenia.entity;

import java.util.ArrayList;

/**
 * Groups brands under a title; brandList starts empty, not null.
 */
public class MyFavoriteBrandInfo {
	public String titleStr = "";
	public ArrayList<BrandBaseInfo> brandList = new ArrayList<BrandBaseInfo>();	
}
