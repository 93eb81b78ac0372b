/*
 * Declares discount-type codes and the operations a filter exposes: switching type, setting a
 * keyword, and producing request and display strings.
 */
package com.belnenia.ui.discount;

public interface FilterInterface {
	public static final int DISCOUNT_TYPE_ALL = 0;
	public static final int DISCOUNT_TYPE_MALL_DISCOUNT = 1;
	public static final int DISCOUNT_TYPE_GVIP = 2;
	public static final int DISCOUNT_TYPE_ALL_DISCOUNT = 3;

	public String switchDiscountType();

	public void setKeyword(String keyword);

	public String getDiscountRequestStr();

	public String getDiscountShowStr();
}
