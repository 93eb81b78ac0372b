/*
 * Gives a list item its section letter: the upper-cased first letter of the pinyin of str, or "#"
 * when that letter is not A to Z or str is blank.
 */
package com.belnenia.ui.view.indexlistview;

/**
 * 给列表项定分类标题：拼音首字母 A-Z，其他（数字、符号、空串）归 "#"。
 */
public class SortUtil {

	/**
	 * 由 str（slug 或名称，可含汉字）定出 info 的 sortStr，返回同一个 info。
	 */
	public static SortInterface setSortStr(SortInterface info, String str) {
		String pinyin = CharacterParser.getInstance().getSelling(str.trim());
		String sortStr = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			info.setSortStr(sortStr);
		} else {
			info.setSortStr("#");
		}
		return info;
	}
}
