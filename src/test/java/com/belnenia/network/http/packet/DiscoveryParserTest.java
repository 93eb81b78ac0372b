/*
 * Feeds DiscoveryParser a two-post page, one with text and no images and one with only an image,
 * and expects both posts kept in order with their content and picture URL.
 */
package com.belnenia.network.http.packet;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryParserTest {

	@Test
	public void aTextOnlyPostStaysInTheFeed() throws Exception {
		DiscoveryParser parser = new DiscoveryParser();
		parser.parser(new JSONObject("{\"data\":[{\"pid\":7,\"content\":\"今天穿什么\"},"
				+ "{\"pid\":8,\"images\":{\"image_large\":\"http://api.example/img/8.jpg\"}}]}"));
		assertEquals(2, parser.discoveryList.size());
		assertEquals("今天穿什么", parser.discoveryList.get(0).content);
		assertEquals("http://api.example/img/8.jpg", parser.discoveryList.get(1).picUrl);
	}
}
