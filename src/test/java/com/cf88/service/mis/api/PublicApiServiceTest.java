/*
 * Checks that refreshing the market price cache returns a quote set containing an XAUUSD entry and
 * stores that same value in Redis under market:price:cf, so readers of that key see exactly what
 * the refresh produced.
 */
package com.cf88.service.mis.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cf88.service.base.ContextTest;
import com.cf88.service.base.RedisCacheService;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** DataRunner's worker 5: the quotes of the price source (market.priceUrl, the stand-in's /market/price) are cached. */
public class PublicApiServiceTest extends ContextTest {
    @Autowired PublicApiService publicApiService;
    @Autowired RedisCacheService redisCacheService;

    @Test
    public void marketPrices() {
        Object prices = publicApiService.cacheMarketPriceCF(true);
        assertTrue(String.valueOf(prices).contains("\"XAUUSD\""));
        // The value read back from the cache must equal the returned one, not merely exist.
        assertEquals(prices, redisCacheService.getCache("market:price:cf"));
    }
}
