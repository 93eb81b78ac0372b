/*
 * City entry with a Chinese name, a pinyin name and a section label; MyLocationManager fills these
 * from the bundled city list.
 */
package com.belnenia.entity;

import com.belnenia.ui.view.indexlistview.SortInterface;

/**
 * 城市基本信息
 * */
public class SortCityInfo implements SortInterface {

    public String cityNameCn = "";
    public String cityNamePinYin = "";

    /**
     * 每个ListView的Item根据sortStr的值来显示其分类标题, 如果某个Item的sortStr值为@"搜索"，则不需要显示分类标题
     */
    private String sortStr;

    /**
     * sortStr has no initial value, so getSortStr returns null until this is called, unlike the
     * brand and shop variants, which start with an empty string.
     */
    @Override
    public void setSortStr(String sortStr) {
        this.sortStr = sortStr;
    }

    @Override
    public String getSortStr() {
        return sortStr;
    }
}
