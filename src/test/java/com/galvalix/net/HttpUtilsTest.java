/*
 * Checks HttpUtils against a local HttpServer that answers each request with its method, its
 * Content-Type header and its body, joined by '|' and followed by a fixed non-ASCII tail. The tail
 * shows in every reply whether the charset decoding works. The path /missing answers 404 instead.
 * The GET test covers a 200, a 404 and a closed port, and only the 200 returns text. The POST test
 * shows how the body's shape and httpRequest's last argument choose between form, JSON and plain
 * text.
 */
package com.galvalix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HttpUtils against a local server that echoes what it received. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilsTest {
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			String body = read(ex.getRequestBody());
			boolean missing = ex.getRequestURI().getPath().equals("/missing");
			byte[] out = (missing ? "nope" : ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|" + body + "|中文").getBytes("utf-8");
			ex.sendResponseHeaders(missing ? 404 : 200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Copies the stream until read returns -1 or 0, then decodes the bytes as UTF-8.
	 */
	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		return b.toString("utf-8");
	}

	@Test
	public void getReturnsBodyOnlyOn200() {
		// A GET sends no Content-Type, so the echoed header reads null and the body part is empty.
		assertEquals("GET|null||中文", HttpUtils.httpGet(base + "/ok", "utf-8"));
		assertEquals("", HttpUtils.httpGet(base + "/missing", "utf-8"));
		// Nothing listens on port 1, so the connection fails, and httpGet returns an empty string
		// instead of throwing.
		assertEquals("", HttpUtils.httpGet("http://127.0.0.1:1/closed", "utf-8"));
	}

	@Test
	public void postChoosesFormJsonOrRawBody() {
		// Form: only "k=v" pieces are kept, values are decoded and sent encoded again.
		String form = HttpUtils.httpRequest(base + "/f", "a=%E4%B8%AD&b&c=x=y&d=", "utf-8", "");
		// Of the four pieces, only a survives; b, c=x=y and d= are dropped. a's value is decoded
		// and then encoded again into the same percent form.
		assertTrue(form, form.startsWith("POST|application/x-www-form-urlencoded"));
		assertTrue(form, form.endsWith("|a=%E4%B8%AD|中文"));

		// A JSON object body with an empty fourth argument goes out unchanged as application/json.
		String json = HttpUtils.httpRequest(base + "/j", "{\"k\":1}", "utf-8", "");
		assertTrue(json, json.startsWith("POST|application/json|{\"k\":1}|"));

		// The fourth argument postData forces text/plain, so even a body shaped like k=v pairs is
		// sent as is.
		String raw = HttpUtils.httpRequest(base + "/r", "a=1&b=2", "utf-8", "postData");
		assertTrue(raw, raw.startsWith("POST|text/plain") && raw.endsWith("|a=1&b=2|中文"));
	}
}
