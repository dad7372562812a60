package com.cf88.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.cf88.util.http.HttpHelper;

/** The request bound to the current thread by Spring. */
public class WebTools {

    private WebTools() {
    }

    /** The current request, or null off a request thread. */
    public static HttpServletRequest getRequst() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        return null;
    }

    /** The client IP of the request (proxy headers first, see HttpHelper); null for no request. */
    public static String getIpAddr(HttpServletRequest request) {
        return HttpHelper.getIpAddr(request);
    }

    /** User-Agent of the current request, or null when there is none. */
    public static String getUserAgent() {
        HttpServletRequest request = getRequst();
        return request == null ? null : request.getHeader("User-Agent");
    }
}
