/*
 * Shop summary that carries a section label for index list views and can be shallow-copied with
 * clone.
 */
package com.belnenia.entity;

import com.belnenia.ui.view.indexlistview.SortInterface;

public class SortShopInfo extends ShopBaseInfo implements SortInterface, Cloneable  {
    private static final long serialVersionUID = 1L;
    public static final String SORT_STR_HOT = "热门";
    public static final String SORT_STR_FAVORITE = "收藏";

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
     * Copies through Object.clone, so fields such as brandObj point to the same object in both
     * copies; the catch branch leaves null only if super.clone throws.
     */
    @Override
    public SortShopInfo clone() {
        SortShopInfo o = null;
        try {
            o = (SortShopInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
