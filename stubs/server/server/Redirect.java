// Part of the local stand-in for the broadcaster's server (test class path, JDK only): a JVM-wide
// URLStreamHandlerFactory that sends every http:// and https:// URL to the local server on
// 127.0.0.1. The request goes out as plain HTTP through the server's port used as an HTTP proxy, so
// the original host stays in the Host header and the original path and query are kept.
//
// The state lives in system properties, so that copies of this class loaded by other class loaders
// (Robolectric loads test classes in its own loader per sandbox) see the same install and port.
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

final class Redirect implements URLStreamHandlerFactory {

	private static final String PORT_PROPERTY = "localserver.redirect.port";
	private static final String INSTALLED_PROPERTY = "localserver.redirect.installed";

	/** Made before the factory is set, so it keeps the JDK's own http handler; URLs built on it inherit that handler. */
	private final URL plainHttp;

	private Redirect(URL plainHttp) {
		this.plainHttp = plainHttp;
	}

	/** Installs the factory once per JVM; later calls only change the target port. */
	static synchronized void install(int port) {
		System.setProperty(PORT_PROPERTY, String.valueOf(port));
		if (System.getProperty(INSTALLED_PROPERTY) != null)
			return;
		try {
			URL plain = new URL("http://127.0.0.1/");
			URL.setURLStreamHandlerFactory(new Redirect(plain));
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty(INSTALLED_PROPERTY, "true");
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (!"http".equals(protocol) && !"https".equals(protocol))
			return null;
		final int defaultPort = "https".equals(protocol) ? 443 : 80;
		return new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) {
				return new Connection(u);
			}

			@Override
			protected int getDefaultPort() {
				return defaultPort;
			}
		};
	}

	/**
	 * Extends HttpsURLConnection (itself an HttpURLConnection), so both casts succeed for http and https
	 * URLs. Settings made on it are handed to a plain HTTP connection when that is opened.
	 */
	private final class Connection extends HttpsURLConnection {

		private HttpURLConnection plain;

		Connection(URL url) {
			super(url);
		}

		private HttpURLConnection plain() throws IOException {
			if (plain != null)
				return plain;
			int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
			URL target = new URL(plainHttp, "http://" + url.getAuthority() + url.getFile());
			HttpURLConnection c = (HttpURLConnection) target.openConnection(proxy);
			c.setRequestMethod(method);
			c.setConnectTimeout(getConnectTimeout());
			c.setReadTimeout(getReadTimeout());
			c.setDoInput(getDoInput());
			c.setDoOutput(getDoOutput());
			c.setUseCaches(getUseCaches());
			c.setInstanceFollowRedirects(getInstanceFollowRedirects());
			if (chunkLength != -1)
				c.setChunkedStreamingMode(chunkLength);
			if (fixedContentLengthLong != -1)
				c.setFixedLengthStreamingMode(fixedContentLengthLong);
			for (Map.Entry<String, List<String>> e : getRequestProperties().entrySet())
				for (String v : e.getValue())
					c.addRequestProperty(e.getKey(), v);
			plain = c;
			connected = true;
			return c;
		}

		@Override
		public void connect() throws IOException {
			plain().connect();
		}

		@Override
		public void disconnect() {
			if (plain != null)
				plain.disconnect();
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			return plain().getOutputStream();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return plain().getInputStream();
		}

		@Override
		public InputStream getErrorStream() {
			return plain == null ? null : plain.getErrorStream();
		}

		/** As on Android: the content of an http(s) URL is its input stream, whatever its type. */
		@Override
		public Object getContent() throws IOException {
			return getInputStream();
		}

		@Override
		public int getResponseCode() throws IOException {
			return plain().getResponseCode();
		}

		@Override
		public String getResponseMessage() throws IOException {
			return plain().getResponseMessage();
		}

		@Override
		public String getHeaderField(String name) {
			try {
				return plain().getHeaderField(name);
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		public String getHeaderField(int n) {
			try {
				return plain().getHeaderField(n);
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		public String getHeaderFieldKey(int n) {
			try {
				return plain().getHeaderFieldKey(n);
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		public Map<String, List<String>> getHeaderFields() {
			try {
				return plain().getHeaderFields();
			} catch (IOException e) {
				return Map.of();
			}
		}

		// No TLS underneath: the connection to the local server is plain HTTP.
		@Override
		public String getCipherSuite() {
			return null;
		}

		@Override
		public Certificate[] getLocalCertificates() {
			return null;
		}

		@Override
		public Certificate[] getServerCertificates() {
			return null;
		}
	}
}
