/*
 * Sends GET or POST requests with form parameters over HttpURLConnection and returns the status
 * code and decoded body as an HttpRespons. Both paths build the parameter text with toQuery, open
 * a connection with fixed timeouts through open, and collect the reply through read. The instance
 * field defaultContentEncoding is used both to encode parameters and to decode bodies that name no
 * charset, so a change through the setter applies to later sends only.
 */
package com.cf88.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Plain HttpURLConnection GET/POST with form parameters. Parameters are encoded and the body is
 * decoded with the default content encoding unless the reply names its own charset.
 */
public class HttpRequester {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private String defaultContentEncoding = Charset.defaultCharset().name();

	public void setDefaultContentEncoding(String defaultContentEncoding) {
		this.defaultContentEncoding = defaultContentEncoding;
	}

	/**
	 * GET with params (may be null) appended to the query string.
	 */
	public HttpRespons sendGet(String url, Map<String, String> params) throws IOException {
		String query = toQuery(params);
		String target = query.isEmpty() ? url : url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		HttpURLConnection conn = open(target, "GET");
		return read(conn);
	}

	/**
	 * POST of params (may be null) as an application/x-www-form-urlencoded body.
	 */
	public HttpRespons sendPost(String url, Map<String, String> params) throws IOException {
		HttpURLConnection conn = open(url, "POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + defaultContentEncoding);
		byte[] body = toQuery(params).getBytes(defaultContentEncoding);
		// The length is the byte count in defaultContentEncoding, so the body is streamed without
		// buffering and must be written in full.
		conn.setFixedLengthStreamingMode(body.length);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		return read(conn);
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private String toQuery(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), defaultContentEncoding)).append('=');
				// A null value still sends the key with an empty value, e.g. {k: null} gives "k=".
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), defaultContentEncoding));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the status and the body; an error status reads the error body.
	 */
	private HttpRespons read(HttpURLConnection conn) throws IOException {
		try {
			HttpRespons respons = new HttpRespons();
			respons.setCode(conn.getResponseCode());
			// An error status has no normal input stream; the error stream may be null, which
			// leaves the content "".
			InputStream in = respons.getCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String content = "";
			if (in != null) {
				try (InputStream body = in) {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] chunk = new byte[8192];
					int n;
					while ((n = body.read(chunk)) != -1) {
						buf.write(chunk, 0, n);
					}
					content = new String(buf.toByteArray(), charsetOf(conn.getContentType()));
				}
			}
			respons.setContent(content);
			return respons;
		} finally {
			// Runs even when reading fails, so the connection is released on every path.
			conn.disconnect();
		}
	}

	private String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.toLowerCase().startsWith("charset=")) {
					// A quoted name such as charset="GBK" yields GBK; a name the JVM does not
					// support falls through to the default encoding.
					String cs = p.substring(8).trim().replace("\"", "");
					if (Charset.isSupported(cs)) {
						return cs;
					}
				}
			}
		}
		return defaultContentEncoding;
	}
}
