/*
 * Extends the product summary with brand, nearest shop and mall, image list, related goods and
 * three offer lists that it can count and merge.
 */
package com.belnenia.entity;

import java.util.ArrayList;

public class GoodsDetailInfo extends GoodsBaseInfo {
	public BrandBaseInfo brand; // 商品品牌信息
	public int shopCount = 0;
	public ShopBaseInfo nearestShop;
	public MallBaseInfo nearestMall;
	public String[] descStrs = null;
	public String shareUrl; //分享的URL
	public ArrayList<String> goodsImageList; // 商品展示图集合
	public GvipInfo gvipInfo;
	public int favorite = 0;
	public String function = "";
	public ArrayList<Discount> discountList = null;
	public ArrayList<Discount> creditList = null;
	public ArrayList<Discount> gvipList = null;
	public ArrayList<GoodsBaseInfo> relaCategoryGoods; // 同品类的商品
	public ArrayList<GoodsBaseInfo> relaLookGoods; // 同搭配的商品

    public int getDiscountNum() {
		return discountList != null ? discountList.size() : 0;
	}
	
	/**
	 * Counts only creditList; a null list gives 0.
	 */
	public int geCreditNum() {
		return creditList != null ? creditList.size() : 0;
	}
	
	public int getGvipNum() {
		return gvipList != null ? gvipList.size() : 0;
	}
	
	/**
	 * Merges creditList, gvipList and discountList in that order into a new list, or returns null
	 * when all are null or empty; for example two credits and one discount give three items,
	 * credits first.
	 */
	public ArrayList<Discount> getAllDiscount() {
		ArrayList<Discount> ds = new ArrayList<Discount>();
    	if (creditList != null && creditList.size() > 0) {
    		ds.addAll(creditList);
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
