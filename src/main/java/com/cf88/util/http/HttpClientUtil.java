package com.cf88.util.http;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Form posts (application/x-www-form-urlencoded, UTF-8) to the SMS gateways and the identity
 * check, on one pooled Apache HttpClient.
 */
public class HttpClientUtil {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int SOCKET_TIMEOUT = 30000;

	private static final CloseableHttpClient CLIENT = HttpClients.custom()
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
					.setConnectionRequestTimeout(CONNECT_TIMEOUT).setSocketTimeout(SOCKET_TIMEOUT).build())
			.setMaxConnTotal(50).setMaxConnPerRoute(20).useSystemProperties().build();

	public static String doPost(String url, Map<String, String> params) {
		return doPost(url, params, null);
	}

	/**
	 * Posts params as a form with the given request headers (may be null) and returns the raw
	 * response body, whatever the status (read as UTF-8 unless the reply names its charset; null
	 * when there is no body). A transport failure throws UncheckedIOException.
	 */
	public static String doPost(String url, Map<String, String> params, Map<String, String> headers) {
		HttpPost post = new HttpPost(url);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				post.setHeader(header.getKey(), header.getValue());
			}
		}
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
		}
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		try (CloseableHttpResponse response = CLIENT.execute(post)) {
			return response.getEntity() == null ? null
					: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("POST " + url + " failed", e);
		}
	}
}
