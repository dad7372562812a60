/*
 * Proxies a lottery activity hosted on a remote service. login calls the remote login by phone and
 * copies the JSESSIONID it sets into a cookie on the caller's response. getTime and done later
 * forward that cookie from the incoming request when they fetch the remaining draws and when they
 * draw. The remote base address is chosen from the request's server name.
 */
package com.cf88.service.m.impl;

import com.cf88.service.base.BaseService;
import com.cf88.util.http.ResetTemplateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class CurrencyLotteryService extends BaseService {

    public String getRealAddress(HttpServletRequest request) {
        String serverName = request.getServerName();

        // Host names containing the marker select the first base. Every other host, including
        // localhost, goes to the test base.
        if (serverName.toLowerCase().indexOf("cf139") >= 0) {
            return "https://activity.example/unify-activity";
        } else {
            return "https://testactivity.example/unify-activity";
        }
    }

    public Object login(String phone, HttpServletRequest request, HttpServletResponse response) {

        log.info("lplottery phone->{}",phone);
        // Only the phone varies and is URL-encoded for the query string; the other parameters are
        // fixed.
        String url = getRealAddress(request) + "/act/login?phone=" + encodeQueryValue(phone) + "&captchaFlag=0&platform=GTS2&activityPeriods=CF20180507&companyId=8";

        ResponseEntity<?> loginResponse = ResetTemplateUtils.getInstance().getObject(url, null, null, Object.class);

        HttpHeaders headers = loginResponse.getHeaders();

        List<String> setCookies = headers.get("Set-Cookie");

        if (setCookies != null && setCookies.size() > 0) {
            for (String cookie : setCookies) {

                if (cookie.contains("JSESSIONID=")) {

                    // Only the part before the first ';' is kept, dropping cookie attributes such
                    // as Path, and the name prefix is then stripped to leave the bare session id.
                    String[] split = cookie.split(";");

                    saveCookie(split[0].replace("JSESSIONID=", ""), request, response);
                }
            }
        }

        return loginResponse.getBody();
    }

    /**
     * UTF-8 is always available on the JVM, so the catch is not expected to run. A null phone
     * passes through and becomes the text "null" in the URL.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void saveCookie(String sessionId, HttpServletRequest request, HttpServletResponse response) {
        Cookie cookie = new Cookie("JSESSIONID", sessionId);
        cookie.setPath("/");
        // The cookie lives 1800 seconds on path /. Every "m." in the server name is removed, so
        // m.host.example gives the domain host.example.
        cookie.setMaxAge(1800);//半小时
        String domain = request.getServerName().replace("m.", "");
        cookie.setDomain(domain);
        response.addCookie(cookie);
    }

    public Object getTime(HttpServletRequest request) {

        String url = getRealAddress(request) + "/act/cf20180507/getAvailableTimes?activityPeriods=CF20180507&companyId=8";

        return httpGet(url, null, request).getBody();
    }

    public Object done(HttpServletRequest request) {

        String url = getRealAddress(request) + "/act/cf20180507/lottery?activityPeriods=CF20180507&companyId=8&platform=GTS2";

        return httpGet(url, null, request).getBody();
    }

    public Cookie getCookie(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if ("JSESSIONID".equals(cookie.getName())) {
                    return cookie;
                }
            }
        }
        return null;
    }

    /**
     * The body is requested as Object, and callers here only read getBody and return it as Object.
     */
    public ResponseEntity<String> httpGet(String url, JSONObject requestBody, HttpServletRequest request) {
        ResponseEntity response = ResetTemplateUtils.getInstance().getObject(url, requestBody, getHttpHeaders(request), Object.class);
        return response;
    }

    /**
     * Without a JSESSIONID cookie the headers stay empty, so the remote call goes out with no
     * Cookie header.
     */
    public HttpHeaders getHttpHeaders(HttpServletRequest request) {
        HttpHeaders requestHeaders = new HttpHeaders();
        Cookie cookie = getCookie(request);
        if (cookie != null) {
            requestHeaders.set("Cookie", "JSESSIONID=" + getCookie(request).getValue());
        }
        return requestHeaders;
    }
}
