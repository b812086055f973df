/*
 * Creates Apache HttpClient instances based on the URL scheme. HTTPS URLs get a client whose https
 * scheme uses TlsSocketFactory, which takes its certificate checks from the platform's default
 * trust managers. That client also gets browser-compatible host name checks, HTTP 1.1 and UTF-8
 * content. Any failure while building that setup falls back to a plain DefaultHttpClient, as do
 * all other URLs.
 */
package com.galvalix.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClient工厂
 */
public final class HttpClientFactory {

	public static HttpClient createClient(String url) {
		HttpClient client = null;
		if (url.toLowerCase(Locale.getDefault()).startsWith("https")) {
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// An empty key store only satisfies the superclass constructor; the sockets come
				// from sslContext instead.
				trustStore.load(null, null);
				SSLSocketFactory factory = new TlsSocketFactory(trustStore);
				factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				BasicHttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, "UTF-8");

				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				registry.register(new Scheme("https", factory, 443));

				// A thread-safe connection manager lets one client serve requests from several
				// threads.
				ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
				client = new DefaultHttpClient(manager, params);
			} catch (Exception e) {
				client = new DefaultHttpClient();
			}
		} else {
			client = new DefaultHttpClient();
		}
		return client;
	}

	public static final class TlsSocketFactory extends SSLSocketFactory {

		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			// 使用系统默认的证书校验
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		/**
		 * Both socket methods hand creation to sslContext, so layered and fresh connections use
		 * the same TLS setup.
		 */
		@Override
		public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public final Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
