/*
 * Brand record for index list views: it adds lock state, shop count, marker icons and a new flag,
 * plus the section label that SortInterface reads, and can be copied with clone.
 */
package com.belnenia.entity;

import com.belnenia.ui.view.indexlistview.SortInterface;

/**
 * 品牌基本信息
 * */
public class ScanBrandInfo extends BrandBaseInfo implements SortInterface, Cloneable {
	private static final long serialVersionUID = 1L;
	public static final String SORT_STR_HOT = "热门";
	public static final String SORT_STR_FAVORITE = "收藏";

	/** 0表示未解锁，1表示已解锁 **/
	public int isLock = 1;

	/** 店铺数 **/
	public int shopCount;

	public int availableDayBeforeToday = 0;

	public String[] markIcons;
	public int isNew;

	/**
	 * 每个ListView的Item根据sortStr的值来显示其分类标题, 如果某个Item的sortStr值为@"搜索"，则不需要显示分类标题
	 */
	private String sortStr = "";

	@Override
	public void setSortStr(String sortStr) {
		this.sortStr = sortStr;
	}

	@Override
	public String getSortStr() {
		return sortStr;
	}
	
	/**
	 * Shallow copy through Object.clone, so markIcons and any reference fields inherited from
	 * BrandBaseInfo are shared with the original; null is returned only if super.clone throws.
	 */
	@Override
	public ScanBrandInfo clone() {
		ScanBrandInfo user = null;
		try {
			user = (ScanBrandInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return user;
	}
}
