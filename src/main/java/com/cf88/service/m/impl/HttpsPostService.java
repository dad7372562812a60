/*
 * Provides two ways to reach remote HTTP services. One builds RestTemplates that exchange json-lib
 * JSONObject bodies through a private converter. The other POSTs form data through a single shared
 * Apache HttpClient and returns the reply as text.
 */
package com.cf88.service.m.impl;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.RestTemplate;

/**
 * HTTP clients for the search server and the elcms API.
 */
public class HttpsPostService {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * A single static client is shared by every postHttp call and pools its connections.
	 * useSystemProperties picks up the JVM's proxy and TLS settings.
	 */
	private static final CloseableHttpClient CLIENT = HttpClients.custom()
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
					.setConnectionRequestTimeout(CONNECT_TIMEOUT).setSocketTimeout(READ_TIMEOUT).build())
			.useSystemProperties().build();

	/**
	 * A RestTemplate that reads and writes json-lib JSONObject bodies (UTF-8). Username and password
	 * are not used (the callers' are blank).
	 */
	public static RestTemplate getRestTemplateHttp(String username, String password) {
		// Each call builds a new template, with the same 10 s connect and 30 s read limits as
		// CLIENT.
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout(CONNECT_TIMEOUT);
		factory.setReadTimeout(READ_TIMEOUT);
		RestTemplate restTemplate = new RestTemplate(factory);
		List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
		converters.add(new JsonLibHttpMessageConverter());
		// Replaces the default converters, so only JSONObject bodies can be read or written. A
		// String body type finds no converter.
		restTemplate.setMessageConverters(converters);
		return restTemplate;
	}

	public static String postHttp(String url, String clientId, String clientSecret, JSONObject param)
			throws IOException {
		return postHttp(url, clientId, clientSecret, param, null);
	}

	/**
	 * POSTs param as a form (application/x-www-form-urlencoded; null for an empty body) and returns
	 * the reply body. The client id and secret go as HTTP Basic authentication (OAuth2 client
	 * authentication) unless the headers (may be null) carry their own Authorization. A reply
	 * outside 2xx throws HttpResponseException (an IOException) with the status and body.
	 */
	public static String postHttp(String url, String clientId, String clientSecret, JSONObject param,
			Map<String, String> headers) throws IOException {
		HttpPost post = new HttpPost(url);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				post.setHeader(header.getKey(), header.getValue());
			}
		}
		// The header check ignores case, so a caller's "authorization" header also suppresses
		// Basic auth. A null id or secret is encoded as the text "null".
		if (!post.containsHeader("Authorization")) {
			String credentials = clientId + ":" + clientSecret;
			post.setHeader("Authorization", "Basic "
					+ java.util.Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		if (param != null) {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			for (Iterator<?> it = param.keys(); it.hasNext();) {
				String key = String.valueOf(it.next());
				// Each value is sent as optString text, so a nested object goes as its JSON text.
				form.add(new BasicNameValuePair(key, param.optString(key)));
			}
			post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		}
		// Closing the response returns the connection to the pool. The body is read before the
		// status check so an error message can include it.
		try (CloseableHttpResponse response = CLIENT.execute(post)) {
			String body = response.getEntity() == null ? ""
					: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				throw new HttpResponseException(status, "POST " + url + " returned " + status + ": " + body);
			}
			return body;
		}
	}

	/**
	 * json-lib JSONObject bodies as JSON text.
	 */
	private static class JsonLibHttpMessageConverter extends AbstractHttpMessageConverter<JSONObject> {

		JsonLibHttpMessageConverter() {
			// Handles application/json and every "+json" subtype, with UTF-8 as the default
			// charset.
			super(StandardCharsets.UTF_8, MediaType.APPLICATION_JSON, new MediaType("application", "*+json"));
		}

		@Override
		protected boolean supports(Class<?> clazz) {
			// Matches the exact class only, not subclasses.
			return JSONObject.class == clazz;
		}

		@Override
		protected JSONObject readInternal(Class<? extends JSONObject> clazz, HttpInputMessage inputMessage)
				throws IOException {
			Charset charset = charsetOf(inputMessage.getHeaders().getContentType());
			String text = StreamUtils.copyToString(inputMessage.getBody(), charset);
			try {
				// Any json-lib parse failure, including text that is a JSON array, is rethrown as
				// HttpMessageNotReadableException.
				return JSONObject.fromObject(text);
			} catch (RuntimeException e) {
				throw new HttpMessageNotReadableException("not JSON: " + e.getMessage(), e, inputMessage);
			}
		}

		@Override
		protected void writeInternal(JSONObject json, HttpOutputMessage outputMessage) throws IOException {
			Charset charset = charsetOf(outputMessage.getHeaders().getContentType());
			StreamUtils.copy(json.toString(), charset, outputMessage.getBody());
		}

		private Charset charsetOf(MediaType type) {
			// Falls back to UTF-8 when there is no Content-Type or it names no charset.
			return type != null && type.getCharset() != null ? type.getCharset() : StandardCharsets.UTF_8;
		}
	}
}
