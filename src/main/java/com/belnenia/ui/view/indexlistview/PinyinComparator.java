/*
 * Orders items by their sort strings: "@" before all others, "#" after all others, equal strings
 * tie, and the rest in String.compareTo order.
 */
package com.belnenia.ui.view.indexlistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortInterface> {

	public int compare(SortInterface o1, SortInterface o2) {
		if (o1.getSortStr().equals(o2.getSortStr())) {
			return 0;
		} else if (o1.getSortStr().equals("@")|| o2.getSortStr().equals("#")) {
			return -1;
		} else if (o1.getSortStr().equals("#")|| o2.getSortStr().equals("@")) {
			return 1;
		} else {
			return o1.getSortStr().compareTo(o2.getSortStr());
		}
	}
}
