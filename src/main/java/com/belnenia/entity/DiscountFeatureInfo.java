/*
 * Holds one featured item, which may be an ad, brand or mall, plus banner and share fields.
 */
package com.belnenia.entity;

public class DiscountFeatureInfo {
	public static final int TYPE_AD = 0;
	public static final int TYPE_BRAND = 1;
	public static final int TYPE_MALL = 2;
	public long id;
	public String subject;
	public String imageUrl;
	public double distance = 0;
	public String info;
	/**
	 * The default -1 matches none of the TYPE_ constants, marking an item whose type was never
	 * set.
	 */
	public int type = -1; // 0 ad, 1 brand, 2 mall
	public String shareUrl;
	public boolean isFavorite = false;
	/**
	 * Default 0 equals GVIP_TYPE_NO_GVIP.
	 */
	public int gvipType = 0;
	
	public static final int GVIP_TYPE_NO_GVIP = 0;
	public static final int GVIP_TYPE_CREDIT = 1;
	public static final int GVIP_TYPE_SHOW_CARD = 2;

	// banner
	public String bannerUrl;
	public String url;
	public String name;
	public String[] showReasonStr;
}
