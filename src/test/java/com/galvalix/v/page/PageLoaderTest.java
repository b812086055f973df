/*
 * Runs PageLoader against a local HTTP server to check the query it builds for the next page and
 * how the source page's counter follows the reply. The server stores each request's query and
 * answers success with code 0, or failure with code 5 when the query ends in page=3. loadNext
 * starts loadNextAsync and pumps the Robolectric main looper until the callback delivers a page.
 */
package com.galvalix.v.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** PageLoader asks for the next page and advances only on a successful reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageLoaderTest {
	static class ListPage extends Page<String> {
	}

	static class Loader extends PageLoader<ListPage> {
		Loader(Context context) {
			super(context);
		}

		@Override
		protected ListPage processPage(ListPage page) {
			return page;
		}

		@Override
		protected ListPage createPage() {
			return new ListPage();
		}
	}

	private HttpServer server;
	private String base;
	/**
	 * Set on the server's handler thread and read by the test thread, hence volatile.
	 */
	private volatile String query;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; base then reads the real one after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			query = ex.getRequestURI().getQuery();
			byte[] out = (query.endsWith("page=3") ? "{\"success\":false,\"code\":5}" : "{\"success\":true,\"code\":0}").getBytes("utf-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/list?k=1";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private ListPage loadNext(Loader loader, ListPage page) throws InterruptedException {
		final AtomicReference<ListPage> loaded = new AtomicReference<ListPage>();
		loader.loadNextAsync(page, new PageLoader.Callback<ListPage>() {
			@Override
			public void onPageLoaded(ListPage p) {
				loaded.set(p);
			}
		});
		// Up to 500 polls of 20 ms, about 10 s in all; if no page arrives, null comes back and the
		// test then fails on second or third.
		for (int i = 0; i < 500 && loaded.get() == null; i++) {
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		return loaded.get();
	}

	@Test
	public void nextPageAdvancesOnlyOnSuccess() throws Exception {
		Loader loader = new Loader(RuntimeEnvironment.getApplication());
		ListPage first = new ListPage();
		first.setTitle(base);

		ListPage second = loadNext(loader, first);
		assertEquals("k=1&page=2", query);
		assertTrue(second.isValid());
		assertEquals(2, first.getPage());

		// first now holds 2, so this load asks for page 3, which the server answers with failure
		// code 5.
		ListPage third = loadNext(loader, first);
		assertEquals("k=1&page=3", query);
		assertFalse(third.isValid());
		assertEquals(5, third.getEntry().getCode());
		assertEquals(2, first.getPage());
	}
}
