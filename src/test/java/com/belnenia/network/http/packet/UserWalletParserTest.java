/*
 * Runs raw JSON answers through BaseInPacket with a chosen parser class, as the HTTP layer
 * receives them, and checks what each parser builds: the signed-in user from the login answer, one
 * brand list with index letters, and the two wallet credits.
 */
package com.belnenia.network.http.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnenia.entity.MUserInfo;
import com.belnenia.network.http.BaseInPacket;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserWalletParserTest {

	/** The whole answer goes through BaseInPacket, as the app receives it. */
	private static ResultData answer(Class<? extends JsonParser> parser, String json) throws Exception {
		// BaseInPacket gets null for its first two arguments and only the parser class.
		// httpResponse takes the body as UTF-8 bytes, its charset name and 0, and its result is
		// cast to ResultData.
		BaseInPacket in = new BaseInPacket(null, null, parser);
		return (ResultData) in.httpResponse(ByteBuffer.wrap(json.getBytes("utf-8")), "utf-8", 0);
	}

	@Test
	public void loginAnswerGivesTheSignedInUser() throws Exception {
		ResultData result = answer(UserInfoParser.class, "{\"ret\":0,\"msg\":\"\",\"data\":{\"uid\":12,"
				+ "\"nickname\":\"小美\",\"avatar\":\"http://api.example/a.png\",\"sex\":\"女\",\"token\":\"t12\","
				+ "\"wallet_active\":1,\"parent_nickname\":\"阿花\",\"freq_color\":\"red,blue\"}}");
		assertTrue(result.isSuccess());
		MUserInfo u = result.getLoginInfo();
		assertEquals(12, u.userId);
		assertEquals("小美", u.userName);
		assertEquals("t12", u.getToken());
		assertEquals(MUserInfo.SEX_FEMALE, u.getSex());
		assertTrue(u.isWalletActive());
		assertEquals("阿花", u.inviteParentName);
		assertEquals("red,blue", u.getFreq_color());
	}

	@Test
	public void brandListKeepsEachBrandWithItsIndexLetter() throws Exception {
		// Brands come from two arrays, brand and buyershop. The test expects one list with the
		// brand entry first, and the buyershop entry after it with brandType 1 and index letter Z.
		ResultData result = answer(BrandDiscountListParser.class, "{\"ret\":0,\"msg\":\"\",\"data\":{"
				+ "\"brand\":[{\"brand_id\":1,\"brand_name\":\"耐克\",\"display_name\":\"耐克\",\"brand_type\":\"normal\",\"shop_cnt\":3}],"
				+ "\"buyershop\":[{\"brand_id\":2,\"brand_name\":\"Zara\",\"slug\":\"zara\",\"brand_type\":\"buyershop\"}]}}");
		BrandDiscountListParser parser = (BrandDiscountListParser) result.inflater();
		assertEquals(2, parser.brandList.size());
		assertEquals("耐克", parser.brandList.get(0).brandName);
		assertEquals("N", parser.brandList.get(0).getSortStr());
		assertEquals(3, parser.brandList.get(0).shopCount);
		assertEquals(1, parser.brandList.get(1).brandType);
		assertEquals("Z", parser.brandList.get(1).getSortStr());
	}

	@Test
	public void walletSummaryGivesBothCredits() throws Exception {
		ResultData result = answer(WalletSummayParser.class,
				"{\"ret\":0,\"msg\":\"\",\"data\":{\"available_credit\":12.5,\"pending_credit\":3}}");
		WalletSummayParser parser = (WalletSummayParser) result.inflater();
		// A delta of 0 demands exact doubles; 12.5 and 3 are both exactly representable, so the
		// comparison holds.
		assertEquals(12.5, parser.availableReciept, 0);
		assertEquals(3, parser.pendingReciept, 0);
	}
}
