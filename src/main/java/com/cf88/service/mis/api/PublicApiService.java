package com.cf88.service.mis.api;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import com.cf88.service.base.BaseService;
import com.cf88.util.http.ResetTemplateUtils;

/**
 * Public market data for the CF site.
 */
@Service
public class PublicApiService extends BaseService {

	/**
	 * Redis key of the cached CF market prices (the price source's reply, as text).
	 */
	private static final String MARKET_PRICE_CF_KEY = "market:price:cf";

	/**
	 * Seconds a cached price set lives; DataRunner refreshes it every 13 s, so prices vanish
	 * rather than go stale when the source stops answering.
	 */
	private static final long MARKET_PRICE_TTL = 60;

	/**
	 * URL of the price source (setting market.priceUrl).
	 */
	@Value("${market.priceUrl}")
	private String marketPriceUrl;

	/**
	 * Caches the CF market prices from the price source and returns them. A non-200 reply or an
	 * empty body leaves the cache unchanged and returns the cached value (null if none); a failed
	 * call throws RestClientException.
	 */
	public Object cacheMarketPriceCF(boolean force) {
		Object cached = redisCacheService.getCache(MARKET_PRICE_CF_KEY);
		ResponseEntity<String> response = ResetTemplateUtils.getInstance().getRestTemplate()
				.getForEntity(URI.create(marketPriceUrl.trim()), String.class);
		String body = response.getBody();
		if (response.getStatusCodeValue() != 200 || StringUtils.isBlank(body)) {
			log.info("market price source replied {} with {} body", response.getStatusCodeValue(),
					StringUtils.isBlank(body) ? "an empty" : "a");
			return cached;
		}
		redisCacheService.setCache(MARKET_PRICE_CF_KEY, body, MARKET_PRICE_TTL);
		return body;
	}
}
