package com.cf88.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * One shared RestTemplate for the calls to the other servers (live studio, MIS, m-site, activity,
 * k-line). Text without a declared charset is read and written as UTF-8; maps and other objects go
 * through the JSON converter. Non-2xx replies throw RestClientException as RestTemplate does.
 */
public class ResetTemplateUtils {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private static final ResetTemplateUtils INSTANCE = new ResetTemplateUtils();

	private final RestTemplate restTemplate;

	private ResetTemplateUtils() {
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout(CONNECT_TIMEOUT);
		factory.setReadTimeout(READ_TIMEOUT);
		restTemplate = new RestTemplate(factory);
		List<HttpMessageConverter<?>> converters = restTemplate.getMessageConverters();
		StringHttpMessageConverter utf8 = new StringHttpMessageConverter(StandardCharsets.UTF_8);
		utf8.setWriteAcceptCharset(false);
		for (int i = 0; i < converters.size(); i++) {
			if (converters.get(i) instanceof StringHttpMessageConverter) {
				converters.set(i, utf8);
			}
		}
	}

	public static ResetTemplateUtils getInstance() {
		return INSTANCE;
	}

	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	/**
	 * GET with the given headers (may be null). The entries of json (may be null or empty) are
	 * added to the query string; the url itself is used as given, already encoded.
	 */
	public <T> ResponseEntity<T> getObject(String url, JSONObject json, HttpHeaders headers, Class<T> type) {
		String target = url;
		if (json != null && !json.isEmpty()) {
			StringBuilder query = new StringBuilder(url).append(url.indexOf('?') >= 0 ? '&' : '?');
			for (Iterator<?> it = json.keys(); it.hasNext();) {
				String key = String.valueOf(it.next());
				query.append(encode(key)).append('=').append(encode(String.valueOf(json.get(key))));
				if (it.hasNext()) {
					query.append('&');
				}
			}
			target = query.toString();
		}
		HttpEntity<Void> entity = new HttpEntity<Void>(copy(headers));
		return exchange(target, HttpMethod.GET, entity, type);
	}

	/**
	 * POST of json as an application/json body (no body when json is null), with the given headers
	 * (may be null); a Content-Type in the headers is kept.
	 */
	public <T> ResponseEntity<T> postObject(String url, JSONObject json, HttpHeaders headers, Class<T> type) {
		HttpHeaders requestHeaders = copy(headers);
		if (requestHeaders.getContentType() == null) {
			requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		}
		HttpEntity<String> entity = new HttpEntity<String>(json == null ? null : json.toString(), requestHeaders);
		return exchange(url, HttpMethod.POST, entity, type);
	}

	/**
	 * A URL that is already a valid URI is sent unchanged, so values the caller encoded are not
	 * encoded twice; anything else goes through RestTemplate's own template encoding.
	 */
	private <T> ResponseEntity<T> exchange(String url, HttpMethod method, HttpEntity<?> entity, Class<T> type) {
		URI uri = null;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			uri = null;
		}
		if (uri != null && uri.isAbsolute()) {
			return restTemplate.exchange(uri, method, entity, type);
		}
		return restTemplate.exchange(url, method, entity, type);
	}

	/** URL-encodes a query value as UTF-8; null stays null. */
	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static HttpHeaders copy(HttpHeaders headers) {
		HttpHeaders copy = new HttpHeaders();
		if (headers != null) {
			copy.putAll(headers);
		}
		return copy;
	}
}
