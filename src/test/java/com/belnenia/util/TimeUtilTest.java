/*
 * Checks date parsing and formatting, the date split, and the minutes:seconds timer text.
 */
package com.belnenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeUtilTest {

	/** 看搭配翻前一天：解析、减一天、再格式化成请求用的日期 */
	@Test
	public void lookDateRoundTrip() throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(TimeUtil.parseStringToDate("2016-03-01"));
		// 2016 is a leap year, so one day before March 1 is February 29.
		c.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("2016-02-29", TimeUtil.getFormatDate(c.getTime()));
		// The date is split into the year, the English month abbreviation and the zero-padded day.
		assertArrayEquals(new String[] { "2016", "Mar", "01" }, TimeUtil.getDateFormatStr("2016-03-01"));
	}

	/** 小票返利截止日的显示 */
	@Test
	public void receiptEndDate() {
		assertEquals("2015/06/05", TimeUtil.dateFormatToString("2015-06-05 23:59:59", "yyyy/MM/dd"));
	}

	@Test
	public void timerShow() {
		// 65 seconds is 1 minute 5 seconds, shown as "01:05"; 600 seconds is shown as "10:00".
		assertEquals("01:05", TimeUtil.timerShow(65));
		assertEquals("10:00", TimeUtil.timerShow(600));
	}
}
