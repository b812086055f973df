/*
 * Runs AppConfig.DataLoader under Robolectric against a local HttpServer that sends whatever the
 * reply field holds when each request arrives. The first test checks the failure results: code 2
 * with the load-failed string for an empty body, and code 1 with the network-unavailable string
 * once the active network is removed. The second test walks through the cache. The cache is empty
 * before anything is saved, and a new loader for the same address sees the saved body. A refresh
 * that finds the same body reports it with the message cache.
 */
package com.galvalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.galvalix.AppResources;
import com.sun.net.httpserver.HttpServer;
import com.tools.util.Models.Result;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** DataLoader: no network, empty reply, and the cache it keeps per address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLoaderTest {
	private HttpServer server;
	private String base;
	/**
	 * volatile because the server thread reads it while the test thread changes it between
	 * requests.
	 */
	private volatile String reply = "{\"success\":true}";
	private Context context;

	@Before
	public void start() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which is read back below to build the address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] out = reply.getBytes("utf-8");
			// For HttpServer, -1 means no body at all, and 0 would mean a chunked body. This is
			// how an empty reply goes out.
			ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api?x=1";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void failuresCarryCodeAndMessage() {
		reply = "";
		Result empty = new AppConfig.DataLoader(context, base).loadSync();
		assertFalse(empty.isSelected());
		assertEquals(2, empty.getCode());
		assertEquals(context.getString(AppResources.StringIds.loadFailed), empty.getMessage());

		// Comes after the empty-body case because, once the network is cleared, every later load
		// in this test would report being offline.
		Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Result offline = new AppConfig.DataLoader(context, base).loadSync();
		assertFalse(offline.isSelected());
		assertEquals(1, offline.getCode());
		assertEquals(context.getString(AppResources.StringIds.networkUnavailable), offline.getMessage());
	}

	@Test
	public void refreshMarksUnchangedContentAndCacheKeepsIt() {
		AppConfig.DataLoader loader = new AppConfig.DataLoader(context, base);
		assertEquals("", loader.loadFromCache().getData());
		Result first = loader.refresh();
		assertTrue(first.isSelected());
		assertEquals("{\"success\":true}", first.getData());
		// Stores the last fetched body. The fresh loader below reads it back by address alone, so
		// the cache outlives this instance.
		loader.saveToCache();
		assertEquals("{\"success\":true}", new AppConfig.DataLoader(context, base).loadFromCache().getData());

		// The server body is unchanged, so refresh still succeeds but carries the message cache
		// along with the same data.
		Result same = loader.refresh();
		assertTrue(same.isSelected());
		assertEquals("cache", same.getMessage());
		assertEquals("{\"success\":true}", same.getData());

		reply = "{\"success\":false}";
		// Once the body differs, refresh returns the new text.
		Result changed = loader.refresh();
		assertTrue(changed.isSelected());
		assertEquals("{\"success\":false}", changed.getData());
	}
}
