/*
 * Sends HTTP requests with Apache HttpClient and returns the response body as a string. httpGet
 * fetches a URL, while httpRequest chooses between a JSON body, a raw body and a form built from
 * an a=1&b=2 style string, then hands off to postBody or postForm. Each call builds a new client
 * with 30-second connect and read timeouts, and https URLs get a scheme registry with a
 * thread-safe connection manager. The body is returned only for status 200; any other status or
 * any exception gives an empty string, and each outcome is logged at error level under the tag
 * httpdebug.
 */
package com.galvalix.net;

import android.util.Log;

import com.tools.util.Models.KeyValue;
import com.tools.util.Strings;
import com.tools.util.UrlCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Get,Post,Post1,Post2 集成HttpClient
 */
public final class HttpUtils {

    public static String httpGet(String url, String charset) {
        try {
            String result = "";
            HttpParams httpParams = new BasicHttpParams();
            // Both timeouts are in milliseconds: 30 seconds to connect and 30 seconds of silence
            // while reading.
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpClient httpClient = null;
            // The prefix test is case-sensitive, so an upper-case scheme takes the other branch.
            if (url.startsWith("https")) {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                // The registry maps http to port 80 and https to port 443, using the library's
                // default socket factories.
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", sf, 443));
                ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                httpClient = new DefaultHttpClient(cm, httpParams);
            } else {
                httpClient = new DefaultHttpClient(httpParams);
            }
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Only 200 counts, so for example 201 or 404 leaves the result empty.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                if (!Strings.isEmpty(charset)) {
                    // A non-empty charset sets how the body is decoded; otherwise the charset from
                    // the response's Content-Type is used, with the library's own fallback.
                    result = EntityUtils.toString(httpResponse.getEntity(), charset);
                } else {
                    result = EntityUtils.toString(httpResponse.getEntity());
                }
            }
            // Logged as success even for non-200 responses, and the log includes the full URL and
            // body.
            Log.e("httpdebug", "MyHttpGet.success=>" + url + "=>" + result);
            return result;
        } catch (Exception e) {
            Log.e("httpdebug", "MyHttpGet.error=>" + url + "=>" + e.toString());
        }
        return "";
    }

    public static String httpRequest(String url, String postParam, String charset, String contentType) {
        String result = "";
        // contentType must not be null. A body starting with "{" is sent as JSON whatever
        // contentType says, with an explicit application/json header.
        if (contentType.equals("application/json") || (postParam != null && postParam.startsWith("{"))) {
            List<KeyValue> headers = new ArrayList<KeyValue>();
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("Content-Type");
            keyValue.setValue("application/json");
            headers.add(keyValue);
            result = postBody(url, postParam, charset, headers);
        } else if (contentType.equals("postData")) {
            // "postData" sends postParam as-is, with no headers beyond the User-Agent that
            // postBody adds.
            result = postBody(url, postParam, charset, null);
        } else {
            Map<String, String> postParams = new HashMap<String, String>();
            if (postParam != null && postParam.length() > 0) {
                // Fields are split on & and then on =, and only pieces with exactly one key and
                // one value survive: "a=1&b&c=x=y&d=" keeps only a, because "d=" splits into a
                // single element. A repeated key keeps its last value.
                String[] split = postParam.split("[&]");
                for (int i = 0; i < split.length; i++) {
                    String[] s = split[i].split("[=]");
                    if (s.length == 2) {
                        postParams.put(s[0], s[1]);
                    }
                }
            }
            // 参数解码
            Set<String> keySets = postParams.keySet();
            // Values arrive URL-encoded and are decoded as UTF-8 here, because
            // UrlEncodedFormEntity encodes them again. Replacing the value of an existing key is
            // not a structural change, so putting while iterating keySet is allowed.
            for (String key : keySets) {
                String value = postParams.get(key);
                postParams.put(key, UrlCodec.decode(value, "utf-8"));
            }
            result = postForm(url, postParams, charset);
        }
        return result;
    }

    /**
     * The fields are sent in HashMap iteration order, not in the order of the original string.
     */
    private static String postForm(String url, Map<String, String> params, String charset) {
        try {
            String result = "";
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpClient httpClient = null;
            if (url.startsWith("https")) {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", sf, 443));
                ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                httpClient = new DefaultHttpClient(cm, httpParams);
            } else {
                httpClient = new DefaultHttpClient(httpParams);
            }
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Every field, including its value, is written to the log.
                Log.e("httpdebug", "MyHttpPost1.postParam:{key:" + key + ",value=" + params.get(key) + "}");
                nameValuePairs.add(new BasicNameValuePair(key, params.get(key)));
            }
            // A non-empty charset is used to percent-encode the form; otherwise the library's
            // default encoding applies.
            if (!Strings.isEmpty(charset)) {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, charset));
            } else {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            }
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                if (!Strings.isEmpty(charset)) {
                    result = EntityUtils.toString(httpResponse.getEntity(), charset);
                } else {
                    result = EntityUtils.toString(httpResponse.getEntity());
                }
            }
            Log.e("httpdebug", "MyHttpPost1.success=>" + url + "=>" + result);
            return result;
        } catch (Exception e) {
            Log.e("httpdebug", "MyHttpPost1.error=>" + url + "=>" + e.toString());
        }
        return "";
    }

    /**
     * headers may be null, and params is sent as the entire request body.
     */
    private static String postBody(String url, String params, String charset, List<KeyValue> headers) {
        try {
            String result = "";
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpClient httpClient = null;
            if (url.startsWith("https")) {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", sf, 443));
                ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                httpClient = new DefaultHttpClient(cm, httpParams);
            } else {
                httpClient = new DefaultHttpClient(httpParams);
            }
            HttpPost httpPost = new HttpPost(url);
            // 加入User-Agent
            String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:97.0) Gecko/20100101 Firefox/97.0";
            // Set before the custom headers, and setHeader replaces by name, so a User-Agent entry
            // in headers overrides this one.
            httpPost.setHeader("User-Agent", userAgent);
            // 加入自定义请求头
            if (headers != null) {
                for (KeyValue header : headers) {
                    httpPost.setHeader(header.getKey(), header.getValue());
                }
            }
            Log.e("httpdebug", "MyHttpPost2.postData:" + params);
            httpPost.setEntity(new StringEntity(params, charset));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                if (!Strings.isEmpty(charset)) {
                    result = EntityUtils.toString(httpResponse.getEntity(), charset);
                } else {
                    result = EntityUtils.toString(httpResponse.getEntity());
                }
            }
            Log.e("httpdebug", "MyHttpPost2.success=>" + url + "=>" + result);
            return result;
        } catch (Exception e) {
            Log.e("httpdebug", "MyHttpPost2.error=>" + url + "=>" + e.toString());
        }
        return "";
    }
}
