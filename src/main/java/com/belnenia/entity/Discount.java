/*
 * Holds one offer's validity strings, text and the shops where it applies.
 */
package com.belnenia.entity;

import java.util.ArrayList;

public class Discount {
	public String startTime = "";
	public String endTime = "";
	public String brrandName = "";
	public String subject = "";
	public String info = "";
	
	public static final int TYPE_GVIP = 1;
	public static final int TYPE_DISCOUNT = 2;
	public static final int TYPE_MALL_DISCOUNT = 3;
	public static final int TYPE_REBATE = 4;
	/**
	 * The default 0 matches none of the TYPE_ constants, so an unset offer falls in no category.
	 */
	public int type = 0;	//1:gvip 2:discount 3:mall_discount 4:rebate
    public String description = "";
	public ArrayList<ShopBaseInfo> shopList = null;
}
