/*
 * Extends the shop summary with map coordinates, mall id and name, share link, indoor navigation
 * text, list position, favorite flag, card info and discounts.
 */
package com.belnenia.entity;

import java.util.ArrayList;

public class ShopDetailInfo extends ShopBaseInfo {
	public double shopLng = 0;

	public double shopLat = 0;

	public long mallId = 0;
	/** 有二维码的店铺的室内导航信息 **/
	public String indoor = "";// 如果indoor值不为空，就是显示室内导航，否则显示地图

	public String shareUrl = "";
	public String mallName = "";
	/** 读取店铺详情的时候，返回该店铺在店铺列表中的顺序,小于店铺数量 **/
	public int shop_num;
	/** 店铺是否已收藏 **/
	public int favorite = 0;

	public GvipInfo gvipInfo;

	/**
	 * Stays null, not an empty list, until a discount list is assigned.
	 */
	public ArrayList<Discount> discountList = null;
}
