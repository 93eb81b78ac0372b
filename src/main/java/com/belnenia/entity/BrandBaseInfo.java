/*
 * Carries a brand's summary data as public fields, with a nested Style tag type and helpers that
 * count or merge the brand's three offer lists. getAllDiscount builds a fresh list from
 * rebateList, gvipList and discountList in that order, so it should be called after those lists
 * are filled.
 */
package com.belnenia.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BrandBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public long brandId = 0;
	public String brandName = "";
	public String brandNameCn = "";// 品牌中文名
	public String brandDisplayName = "";
	public String description = "";
	public String logo = "";
	public int discountCount = 0;
	/**
	 * The map is null until assigned, so readers must check it before looking up a keyword.
	 */
	public HashMap<String, Style> brandStyleMap;// 品牌风格相关的标签     keyword -> Style
	public static final int BRAND_TYPE_NORMAL = 0;
	public static final int BRAND_TYPE_BUYER_SHOP = 1;
	public static final int BRAND_TYPE_DESIGNER = 2;
	public int brandType = BRAND_TYPE_NORMAL;
	public int shopCount = 0;
	public int coupontCount = 0;
	public String priceLevel = ""; 
	public int mallDiscountCount = 0; // 商场优惠数量
	public int rebateCount = 0; // 返现数量
	public GvipInfo gvipInfo;
	public String info = ""; //优惠折扣描述
	public boolean isFavorite = false;
	public ArrayList<Discount> discountList = null;
	public ArrayList<Discount> gvipList = null;
	public ArrayList<Discount> rebateList = null;
	public String slug;
	
	/**
	 * A non-static inner class: each Style holds its enclosing BrandBaseInfo and must be created
	 * through an instance (brand.new Style()), and serializing a Style writes that brand too.
	 */
	public class Style implements Serializable {
		public String displayName;
		public String keyword;
		public boolean isFavorite = false;
	}

	/**
	 * Counts only discountList, returning 0 when it is null; the discountCount field is separate
	 * and not consulted.
	 */
	public int getDiscountNum() {
		return discountList != null ? discountList.size() : 0;
	}
	
	public int getGvipNum() {
		return gvipList != null ? gvipList.size() : 0;
	}
	
	// 返现、gvip、折扣依次合并，没有时返回 null
	public ArrayList<Discount> getAllDiscount() {
		// Example: one rebate, a null gvipList and two discounts give a three-item list with the
		// rebate first; when all three are null or empty the result is null, not an empty list.
		ArrayList<Discount> ds = new ArrayList<Discount>();
    	if (rebateList != null && rebateList.size() > 0) {
    		ds.addAll(rebateList);
    	}
    	if (gvipList != null && gvipList.size() > 0) {
    		ds.addAll(gvipList);
    	}
		if (discountList != null && discountList.size() > 0) {
    		ds.addAll(discountList);
    	}
    	
    	if (ds == null || ds.size() <= 0) {
    		ds = null;
    	}
    	return ds;
	}
}
