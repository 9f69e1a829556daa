/*
 * Posts JSON through HttpRequestHelper to a local backend and checks the returned body and the
 * request line the backend recorded: method, /api path, body, JSON content type and the social
 * header token. After the backend stops, the same post returns an empty string. The base and
 * social URLs must both be https.
 */
package com.eldetia.net;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backendserver.Backend;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperTest {
	@Test
	public void postsJsonWithItsTokenAndGivesTheBody() throws Exception {
		Backend backend = new Backend();
		CoolAGuitarForTV game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup().get();
		HttpRequestHelper helper = new HttpRequestHelper(game, game);
		// backend.url + "feed" arrives as /api/feed, so backend.url ends in /api/.
		assertEquals("answer1", helper.startHttpPostRequest(backend.url + "feed", "{\"n\":\"琴\"}", "t"));
		assertEquals("POST /api/feed {\"n\":\"琴\"} application/json null " + HttpRequestHelper.getSocialHeaderToken() + " null null null",
				backend.seen.get(0));
		backend.stop();
		assertTrue(HttpRequestHelper.getBaseURL().startsWith("https://") && HttpRequestHelper.getSocialURL().startsWith("https://"));
		assertEquals("", helper.startHttpPostRequest(backend.url + "feed", "{}", "t"));
	}
}
