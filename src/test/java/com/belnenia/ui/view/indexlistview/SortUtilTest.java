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
}
