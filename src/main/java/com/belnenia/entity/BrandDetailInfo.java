/*
 * Extends the brand summary with detail-page data: background image, share link, goods list,
 * related brands and an own gvipCount.
 */
package com.belnenia.entity;

import java.util.ArrayList;

public class BrandDetailInfo extends BrandBaseInfo {
	public String brandBgImage = "";
	public int favorite = 0;
	public String shareUrl = "";
	public ArrayList<GoodsBaseInfo> goodsList = null;
	public ArrayList<BrandDetailInfo> brandList = null;
	public String type;
	public String priceLevelMain;
	public int gvipCount = 0;
}
