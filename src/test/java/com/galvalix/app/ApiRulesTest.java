/*
 * Pins the request-signing and reply-reading rules with plain JUnit. A UrlBuilder subclass
 * registers one salt and one named address, and its output is compared with digests computed
 * separately through Hasher. ApiResult is given a well-formed reply, a refusal and non-JSON text,
 * which shows that parsing and success are separate flags. The JsonUtils and Values readers are
 * checked to return the caller's default when a value is missing or has the wrong type.
 */
package com.galvalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvalix.net.JsonUtils;
import com.tools.util.Hasher;
import com.tools.util.Values;

import org.junit.Test;

/** Rules the app's requests and replies rest on: signed addresses and the reply checks. */
public class ApiRulesTest {

	/**
	 * Fills the builder's table with the salt and one address whose template slots {0} and {1}
	 * take the call arguments in order. The tests never call initParams themselves, so the builder
	 * must run it before any lookup.
	 */
	static class Registry extends AppConfig.UrlBuilder {
		@Override
		protected void initParams() {
			setSalt("s3cret");
			putParam("news", "http://127.0.0.1/api/news", "id={0}&page={1}");
		}
	}

	@Test
	public void signedAddressIsQueryPlusMd5OfQueryAndSalt() {
		Registry r = new Registry();
		String query = "id=5&page=2";
		// Expected value worked by hand: 5 and "2" fill the template as "id=5&page=2", then
		// "&_sig=" is added with the md5 of that query with the salt appended.
		String signed = query + "&_sig=" + Hasher.digest(query + "s3cret", "md5");
		assertEquals(signed, r.buildSignedParam("news", 5, "2"));
		assertEquals("http://127.0.0.1/api/news?" + signed, r.buildUrl("news", 5, "2"));
		assertEquals("http://127.0.0.1/api/news", r.getParam("news"));
		// An unknown name gives an empty address and an empty query, so its signature below is the
		// md5 of the salt alone.
		assertEquals("", r.getParam("unknown"));
		assertEquals("&_sig=" + Hasher.digest("s3cret", "md5"), r.buildSignedParam("unknown"));
	}

	@Test
	public void apiResultSeparatesParsedFromSuccess() {
		AppConfig.ApiResult ok = new AppConfig.ApiResult("{\"success\":true,\"code\":0,\"msg\":\"fine\",\"data\":{\"name\":\"Li\",\"n\":3,\"b\":true,\"list\":[1,2]}}");
		assertTrue(ok.isOk());
		assertTrue(ok.isSuccess());
		assertEquals("fine", ok.getMessage());
		assertEquals("Li", ok.getDataString("name"));
		assertEquals(3, ok.getDataInt("n"));
		assertTrue(ok.getDataBoolean("b"));
		assertEquals(2, ok.getDataArray("list").length());

		// A refusal still parses, so isOk stays true while isSuccess follows the success field. A
		// reply without data gives empty strings for data fields.
		AppConfig.ApiResult refused = new AppConfig.ApiResult("{\"success\":false,\"code\":3,\"msg\":\"denied\"}");
		assertTrue(refused.isOk());
		assertFalse(refused.isSuccess());
		assertEquals(3, refused.getCode());
		assertEquals("", refused.getDataString("name"));

		// Text that is not JSON leaves isOk false and sets the code -32768 with the fixed error
		// message. The no-argument constructor is not ok either.
		AppConfig.ApiResult garbage = new AppConfig.ApiResult("<html>");
		assertFalse(garbage.isOk());
		assertEquals(-32768, garbage.getCode());
		assertEquals("数据读取错误!", garbage.getMessage());
		assertFalse(new AppConfig.ApiResult().isOk());
	}

	@Test
	public void jsonAndValueReadersFallBackToDefaults() {
		String json = "{\"s\":\"a\",\"i\":7}";
		assertEquals("a", JsonUtils.getString3(json, "s", "def"));
		assertEquals("def", JsonUtils.getString3(json, "missing", "def"));
		assertEquals(7, JsonUtils.getInt2(json, "i", -1));
		// Reading the string field s as an int falls back to -1, and asking for it as an array
		// gives null.
		assertEquals(-1, JsonUtils.getInt2(json, "s", -1));
		assertNull(JsonUtils.getJsonArray(json, "s"));
		assertEquals(12, Values.toIntOrDefault("12", -1));
		// A decimal string is not an int, so the default comes back, just as it does for null.
		assertEquals(-1, Values.toIntOrDefault("12.5", -1));
		assertEquals(-1, Values.toIntOrDefault(null, -1));
		assertEquals("", Values.toStringOrEmpty(null));
	}
}
