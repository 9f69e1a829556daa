/*
 * Drives the game's HTTP bridge end to end against a local Backend. Requests go out through
 * JniHelper, results come back as native callback lines that Natives.await matches, and
 * Backend.seen lists each request the server actually received. Each test builds a fresh Backend
 * and game activity. RoboSpiceManager.spiceManager is static and shared across tests, so a manager
 * left started is stopped first.
 */
package com.eldetia.robospice;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backendserver.Backend;
import com.eldetia.jni.JniHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import testsupport.Natives;

@RunWith(RobolectricTestRunner.class)
public class RoboSpiceManagerTest {
	private Backend backend;
	private ActivityController<CoolAGuitarForTV> game;

	@Before
	public void startGame() throws Exception {
		backend = new Backend();
		if (RoboSpiceManager.spiceManager.isStarted()) {
			RoboSpiceManager.spiceManager.shouldStop();
		}
		Natives.reset();
		game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup();
	}

	@After
	public void stopGame() {
		game.pause().stop();
		backend.stop();
	}

	@Test
	public void getIsAnsweredFromCacheUntilRemoved() throws Exception {
		// The first two GETs have caching on and both get answer1, but only the first reaches the
		// server; the second is served from cache.
		String url = backend.url + "songs";
		JniHelper.startGetRequest(url, true, "a", "t1", "7", "tok", "ut", "uv", "us", 60);
		assertTrue(Natives.await("onRequestSuccess 200 a t1 answer1"));
		JniHelper.startGetRequest(url, true, "a", "t2", "7", "tok", "ut", "uv", "us", 60);
		assertTrue(Natives.await("onRequestSuccess 200 a t2 answer1"));
		JniHelper.removeDataFromCache(url);
		// Removal is waited for by polling isDataInCache with the cache key, which is the URL with
		// every '/' replaced by '|'. It polls up to 100 times at 20 ms, about two seconds.
		for (int i = 0; i < 100 && RoboSpiceManager.spiceManager.isDataInCache(String[].class, url.replace("/", "|"), 0).get(); i++) {
			Thread.sleep(20);
		}
		JniHelper.startGetRequest(url, 1, "a", "t3", "7", "tok", "ut", "uv", "us", 60);
		assertTrue(Natives.await("onRequestSuccess 200 a t3 answer2"));
		// Three GETs give two server hits: t2 came from cache, and t3 went to the server after the
		// removal and got answer2.
		assertEquals(2, backend.seen.size());
	}

	@Test
	public void postSendsBodyAndTokensAndFailuresReachTheGame() throws Exception {
		// The Backend records one line per request: method, path, body, content type, then the
		// five header values in the order they were passed.
		JniHelper.startPostRequest(backend.url, "{\"score\":9}", "a", "p1", "7", "tok", "ut", "uv", "us");
		assertTrue(Natives.await("onRequestSuccess 200 a p1 answer1"));
		assertEquals("POST /api/ {\"score\":9} application/json 7 tok ut uv us", backend.seen.get(0));
		// A 500 reply still carries a body, so the failure callback gets both the status and
		// answer2.
		backend.status = 500;
		JniHelper.startPostRequest(backend.url, "{}", "a", "p2", "7", "tok", "ut", "uv", "us");
		assertTrue(Natives.await("onRequestFailed 500 a p2 answer2"));
		// With the server stopped there is no HTTP status, so the failure reports -1 and no body.
		backend.stop();
		JniHelper.startPostRequest(backend.url, "{}", "a", "p3", "7", "tok", "ut", "uv", "us");
		assertTrue(Natives.await("onRequestFailed -1 a p3"));
	}
}
