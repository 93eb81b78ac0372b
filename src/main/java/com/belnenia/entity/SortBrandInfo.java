/*
 * Brand record that carries a section label for index list views and can be shallow-copied; it
 * adds a third label constant next to the hot and favorite ones.
 */
package com.belnenia.entity;

import com.belnenia.ui.view.indexlistview.SortInterface;

/**
 * 品牌基本信息
 * */
public class SortBrandInfo extends BrandBaseInfo implements SortInterface, Cloneable {
	private static final long serialVersionUID = 1L;
	public static final String SORT_STR_HOT = "热门";
	public static final String SORT_STR_FAVORITE = "收藏";
	public static final String SORT_STR_SHOW_CARD = "折";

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
	 * Copies through Object.clone, so reference fields are shared between the copy and the
	 * original; null comes back only if super.clone throws.
	 */
	@Override
	public SortBrandInfo clone() {
		SortBrandInfo user = null;
		try {
			user = (SortBrandInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return user;
	}
}
