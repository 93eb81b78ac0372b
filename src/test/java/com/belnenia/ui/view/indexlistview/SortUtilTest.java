/*
 * Checks how brand names get their index mark. Chinese names are turned into pinyin and give its
 * upper-cased first letter, Latin names give their own first letter upper-cased, and anything
 * else, including the empty string, gives "#". The comparator orders names by that mark.
 */
package com.belnenia.ui.view.indexlistview;

import static org.junit.Assert.assertEquals;

import com.belnenia.entity.SortBrandInfo;

import org.junit.Test;

public class SortUtilTest {

	private static String sortStr(String name) {
		return SortUtil.setSortStr(new SortBrandInfo(), name).getSortStr();
	}

	@Test
	public void chineseGoesToPinyin() {
		assertEquals("naikeNike", CharacterParser.getInstance().getSelling("耐克Nike"));
		assertEquals("Y", sortStr("优衣库"));
	}

	@Test
	public void latinGivesUpperLetterElseHash() {
		assertEquals("Z", sortStr("zara"));
		assertEquals("#", sortStr("3.1 Phillip Lim"));
		assertEquals("#", sortStr(""));
	}

	@Test
	public void namesUnderTheSameMarkSortAsEqual() {
		PinyinComparator order = new PinyinComparator();
		SortInterface lim = SortUtil.setSortStr(new SortBrandInfo(), "3.1 Phillip Lim");
		SortInterface mankind = SortUtil.setSortStr(new SortBrandInfo(), "7 For All Mankind");
		// Both names start with a digit, so both get "#" and compare as equal whatever follows.
		assertEquals(0, order.compare(lim, mankind));
		// A "#" name compares greater than a letter such as "Z", so "#" names sort after every
		// letter group.
		assertEquals(1, order.compare(lim, SortUtil.setSortStr(new SortBrandInfo(), "zara")));
	}
}
