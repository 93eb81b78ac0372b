/*
 * Holds one coupon with its brand, validity strings and status text.
 */
package com.belnenia.entity;

public class CouponInfo {
	public long cop_id;
	public String desc;
	public BrandBaseInfo brand;
	public String startTime;
	public String endTime;
	public String status;
	public String info;
	public String subject;
	
	/**
	 * Starts at KEY_NORMAL; KEY_GOT, KEY_USED and KEY_EXPIRED are the other codes.
	 */
	public int statusId = 0; // 状态
	public static final int KEY_NORMAL = 0;
	public static final int KEY_GOT = 1;
	public static final int KEY_USED = 2;
	public static final int KEY_EXPIRED = 3;
}
