package com.belnenia.ui.view.indexlistview;

/**
 * 排序接口类
 *
 */
public interface SortInterface {
	
	
    /**
     * 得到转化后的拼音
     * @return
     */
	public String getSortStr();
	
	/**
     * 设置转化后的拼音
     */
	public void setSortStr(String sortStr);
}
