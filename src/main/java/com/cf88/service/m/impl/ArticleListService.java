/*
 * Serves the live-room pages by calling a remote HTTP API and caching the results in Redis with
 * short expiries, so repeated page loads read Redis unless a caller passes flush=true. Most list
 * methods build their query through getArticleListByUrl, which returns an empty string on a
 * non-200 status or an error, and parse the body with JSONObject.fromObject before caching it. The
 * login path runs fxlogin, then getLoginUserInfo, then checkMemberAndSave; autoFxlogin first
 * AES-decrypts a credential blob and then calls fxlogin. Browser sessions are stored by save under
 * a "userId:token" key, carried in the liveId cookie, and read or removed by queryUser and logout,
 * both of which first check the key's shape with isSessionKey. Online-member and video-click
 * counters are kept directly in Redis values and hashes.
 */
package com.cf88.service.m.impl;

import com.cf88.model.mysql.m.vo.StaticConfig;
import com.cf88.service.base.RedisCacheService;
import com.cf88.util.consts.Const;
import com.cf88.util.date.DateUtil;
import com.cf88.util.http.CFDomainUtil;
import com.cf88.util.http.HttpRequester;
import com.cf88.util.http.HttpRespons;
import com.cf88.util.http.ResetTemplateUtils;
import com.cf88.util.http.ResultPrinter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.BoundListOperations;
import org.springframework.data.redis.core.BoundValueOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;

/**
 * @desc 功能描述:(文章列表接口)
 */
@Service
public class ArticleListService extends LiveBaseService {

    /**
     * Base URL of the remote API; each request path here starts with "/" and is joined to it by
     * plain string concatenation.
     */
    @Value("${zhibo_apiUrl}")
    private String apiUrl;

    /**
     * Supplies the RedisTemplate used for every cache, session and counter read and write in this
     * class.
     */
    @Autowired
    RedisCacheService redisCacheService;

    /**
     * One shared instance serves concurrent requests, since SecureRandom is thread-safe.
     */
    private static final SecureRandom SESSION_RANDOM = new SecureRandom();

    /**
     * 32 random bytes in URL-safe Base64 without padding always give exactly 43 characters from
     * [A-Za-z0-9_-], because 256 bits need ceil(256/6) = 43 six-bit symbols; isSessionKey depends
     * on exactly this length and alphabet.
     */
    private static String newSessionToken() {
        byte[] bytes = new byte[32];
        SESSION_RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * 获取首页顶部banner
     * @return
     */
    public Object getIndexBanner(boolean flush) {

        // A cache hit with flush=false returns at once, without contacting the remote API.
        BoundValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().boundValueOps("live_banner_liveimg");

        Object bannerList = operations.get();

        if(bannerList != null && !flush){
            return bannerList;
        }

        JSONObject jsonObject = new JSONObject();

        // Sends one request per code in Const.LIVE_BANNER_LIVEIMG, and the combined object maps
        // each code string to its parsed article-list response.
        String[] liveBannerLiveimg = Const.LIVE_BANNER_LIVEIMG;

        JSONObject orderBy= new JSONObject();
        orderBy.put("publishStartDate","desc");

        for(int i = 0 ;i<liveBannerLiveimg.length ;i++){
            // Requests page 1 with 100 items and isAll=1, newest publishStartDate first, with
            // content included.
            String articles = getArticleListByUrl(liveBannerLiveimg[i],"cfstudio_50", 1,100,"cf",
                    "",null,null,1,orderBy.toString(),"1","cfstudio_50");

            jsonObject.put(liveBannerLiveimg[i],JSONObject.fromObject(articles));
        }

        // A failed cache write is only logged, and the freshly built object is still returned; the
        // entry expires after 5 minutes.
        try {
            operations.set(jsonObject, 5, TimeUnit.MINUTES);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        return jsonObject;
    }

    /**
     * 获取聊天室广告图
     * @return
     */
    public Object getChatBanner(boolean flush) {


        BoundValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().boundValueOps("live_chat_banner");

        Object bannerList = operations.get();

        if(bannerList != null && !flush){
            return bannerList;
        }

        // The empty orderBy string is dropped from the query by getArticleListByUrl, so the remote
        // API's default order applies to these 5 items.
        String articles = getArticleListByUrl("advertisement_chat_room", "cfstudio_50", 1, 5, "cf",
                "",null,null,1,"","1","cfstudio_50");


        try {
            operations.set(JSONObject.fromObject(articles), 5, TimeUnit.MINUTES);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        // The response is parsed again here, outside the try, so a body that is not valid JSON is
        // logged at the cache write above but throws at this line.
        return JSONObject.fromObject(articles);
    }

    /**
     * 获取页面分析师信息
     * @return
     */
    public Object getAnalystsInformation(boolean flush) {
        BoundValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().boundValueOps("live_chat_analysts");

        Object analystsInformation = operations.get();

        if(analystsInformation != null && !flush){
            return analystsInformation;
        }

        JSONObject jsonObject = new JSONObject();

        // The teacher list for the group is stored under "analyList", next to one entry per code
        // in Const.LIVE_ANALYS.
        String analystsList = getAnalystsList("cfstudio_50");

        jsonObject.put("analyList",JSONObject.fromObject(analystsList));

        String[] liveAnalys = Const.LIVE_ANALYS;

        JSONObject orderBy = new JSONObject();
        orderBy.put("publishStartDate","desc");

        for(int i = 0 ;i<liveAnalys.length ;i++){
            // A page size of Integer.MAX_VALUE with isAll=0 asks for every article of the code in
            // a single page.
            String articles =  getArticleListByUrl(liveAnalys[i],"cfstudio_50",1,Integer.MAX_VALUE,"cf",
                    "",null,null,0, orderBy.toString(),"1","cfstudio_50");

            jsonObject.put(liveAnalys[i],JSONObject.fromObject(articles));
        }

        try {
            operations.set(jsonObject, 5, TimeUnit.MINUTES);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        return jsonObject;
    }

    /**
     * 获取大盘快讯
     * @return
     */
    public Object getNewBulletin(boolean flush) {

        BoundValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().boundValueOps("live_new_bulletin");

        Object object = operations.get();

        // The ordering is built before the cache check but used only on a miss.
        JSONObject orderBy = new JSONObject();

        orderBy.put("publishStartDate","desc");

        if(object != null && !flush){
            return object;
        }

        // Fetches every News_bulletin article in one page, newest first.
        String newsBulletin = getArticleListByUrl("News_bulletin","cfstudio_50",1,Integer.MAX_VALUE,"cf",
                "",null,null,0, orderBy.toString(),"1","cfstudio_50");
        try {
            operations.set(JSONObject.fromObject(newsBulletin), 5, TimeUnit.MINUTES);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        return JSONObject.fromObject(newsBulletin);
    }

    /**
     * 获取视频列表数据 （按字段获取字段内容  默认全部获取）
     * @param flush
     * @param startPage
     * @param endPage
     * @param code
     * @return
     */
    public List<Object> getTeachvideos(boolean flush, Integer startPage, Integer endPage, String code) {

        // Both bounds fall back to 0..10 when either is missing or negative, or when start is not
        // below end; for example (5,3) becomes (0,10).
        if(startPage == null || endPage == null){
            startPage = 0;
            endPage = 10;
        }else if(startPage < 0 || endPage < 0 || startPage >= endPage){
            startPage = 0;
            endPage = 10;
        }

        // The cache key is per code: the code " teach_video_base " gives
        // "live_chat_teachvideos:teach_video_base". Without a code, the bare key holds the four
        // default categories combined.
        String redisKey = "live_chat_teachvideos";

        if(StringUtils.isNotEmpty(code)){
            redisKey = redisKey+":"+code.trim();
        }else {
            code = "teach_video_base,teach_video_operate,teach_video_simple,teach_video_psychological";
        }

        BoundListOperations<String, Object> operations = redisCacheService.getRedisTemplate().boundListOps(redisKey);
        // Redis LRANGE includes both ends, so the default 0..10 returns up to 11 items.
        List<Object> list = operations.range(startPage, endPage);

        // A start index past the end of the cached list also gives an empty range, which triggers
        // a refetch as if the cache were empty.
        if (list == null || list.isEmpty() || flush) {
            JSONObject orderBy = new JSONObject();
            orderBy.put("publishStartDate", "desc");
            String videos = getArticleListByUrl(code,"cfstudio_50",1,Integer.MAX_VALUE,"cf",
                    "",null,null,0, orderBy.toString(),"1","cfstudio_50");

            try {
                JSONObject jsonObject = JSONObject.fromObject(videos);
                // The video array sits under the response's "data" field.
                String data = jsonObject.optString("data");
                JSONArray jsonArray = JSONArray.fromObject(data);

                if(jsonArray == null || jsonArray.isEmpty()){
                    return new ArrayList<Object>();
                }

                // The key is deleted before rightPushAll so that the push does not append to an
                // old copy and duplicate entries. The expiry is set after the push because the
                // push recreates the key.
                deletKey(redisKey);
                operations.rightPushAll(jsonArray.toArray());
                redisCacheService.getRedisTemplate().expire(redisKey, 5, TimeUnit.MINUTES);
                // The first response after a refill is sliced in memory with the same inclusive
                // bounds as LRANGE, so it matches later cache hits.
                return getNeedTeachVideo(jsonArray,startPage,endPage);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                // On a parse or Redis error, the caller gets the range read before the refill,
                // which may be empty.
                return list;
            }
        }
        return list;
    }

    /**
     * Returns the inclusive slice startPage..endPage, clipped to the list size, and returns the
     * whole list when endPage <= 0. With size 25, (0,10) gives subList(0,11), which is 11 items;
     * with size 8, (5,10) gives subList(5,8). The result is a subList view of needList.
     */
    public List<Object> getNeedTeachVideo(List<Object> needList, int startPage, int endPage){
        if(endPage <= 0){
            return needList;
        }else {
            int size = needList.size();

            if (size == 0 || startPage>=size) {
                // An empty view is returned when the list is empty or the start lies past the end.
                return needList.subList(0,0);
            }

            if(endPage>=size){
                needList = needList.subList(startPage,size);
            }else {
                needList = needList.subList(startPage,endPage+1);
            }
            return needList;
        }
    }

    /**
     * 获取分析师列表
     * @return
     */
    public String getAnalystsList(String groupId){
        // groupId is appended to the query string exactly as given.
        String url = apiUrl+"/user/getTeacherList?groupId="+groupId;

        try {
            ResponseEntity<String> response = liveGet(url, null);

            // A non-200 status and a RestClientException both produce null, so callers must handle
            // null.
            if(response.getStatusCodeValue() != 200){
                return null;
            }

            return response.getBody();
        } catch (RestClientException e) {
            log.error(e.getMessage(),e);
        }
        return null;
    }

    /**
     * 获取文章列表
     * @param code
     * @param systemCategory
     * @param authorId
     * @return
     */
    public String getArticleListByUrl(String code,String platform,Number pageNo,Number pageSize,String systemCategory
            ,String authorId,Number pageLess,Number pageKey,Number isAll , String orderByJsonStr,String hasContent,String format){
        // Each optional parameter is sent only when it is non-null or non-empty, so the API sees
        // an absent parameter rather than a blank one; for example, authorId "" is left out.
        String url = apiUrl+"/article/getArticleList";

        HashMap<String, String> map = new HashMap<String, String>();
        if(StringUtils.isNotEmpty(code)){
            map.put("code",code);
        }

        if(StringUtils.isNotEmpty(platform)){
            map.put("platform",platform);
        }

        if(StringUtils.isNotEmpty(authorId)){
            map.put("authorId",authorId);
        }

        if(pageNo != null){
            map.put("pageNo",pageNo.toString());
        }

        if(pageSize != null){
            map.put("pageSize",pageSize.toString());
        }

        if(StringUtils.isNotEmpty(systemCategory)){
            map.put("systemCategory",systemCategory);
        }

        if(pageLess != null){
            map.put("pageLess",pageLess.toString());
        }

        if(pageKey != null){
            map.put("pageKey",pageKey.toString());
        }

        if(isAll != null){
            map.put("isAll",isAll.toString());
        }

        if(StringUtils.isNotEmpty(orderByJsonStr)){
            map.put("orderByJsonStr",orderByJsonStr);
        }

        if(StringUtils.isNotEmpty(hasContent)){
            map.put("hasContent",hasContent);
        }

        if(StringUtils.isNotEmpty(format)){
            map.put("format",format);
        }

        try {
            // A new HttpRequester is created for each call, with UTF-8 as its default content
            // encoding.
            HttpRequester hr = new HttpRequester();
            hr.setDefaultContentEncoding("UTF-8");

            HttpRespons response = hr.sendGet(url, map);

            // Failure returns "" rather than null, so callers that parse the result receive an
            // empty string.
            if(response.getCode() != 200){
                return "";
            }

            return response.getContent();
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return "";
    }

    /**
     * 获取直播间数据
     */
    public String initData(boolean flush){
        // This entry expires after 1 minute, not the 5 minutes used by the other caches.
        BoundValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().boundValueOps("live_IndexLoadData");
        Object object = operations.get();
        if(object != null && !flush){
            return object.toString();
        }

        // The group, company, type and flags are fixed in the query string; no caller value
        // reaches it.
        String url = apiUrl+"/studio/getIndexLoadData?groupId=cfstudio_50&companyId=cf&groupType=cfstudio&userId=''&isGetRoomList=true&isGetSyllabus=true&isGetMember=false";
        try {
            ResponseEntity<String> response = liveGet(url, new JSONObject());

            if(response.getStatusCodeValue()!= 200){
                return null;
            }

            String body = response.getBody();

            log.info("zhibo initData suc");
            // The cache is written only after a 200 status. Only RestClientException is caught, so
            // an exception from this Redis write reaches the caller.
            operations.set(body,1, TimeUnit.MINUTES);
            return body;
        } catch (RestClientException e) {
            log.error(e.getMessage(),e);
        }
        return null;
    }

    /**
     * Posts type and userInfo as a JSON body to /studio/login, returning the body on status 200
     * and null otherwise.
     */
    public String login(String type, String userInfo){
        JSONObject request = new JSONObject();
        request.put("type",type);
        request.put("userInfo",userInfo);
        String url = apiUrl+"/studio/login";

        try {
            ResponseEntity<String> response = livePost(url, request);
            log.info("loginMessage :【{}】, type :{},userInfo : {},response : {}","zhibo login suc",type,userInfo,response);

            if(response.getStatusCodeValue() != 200){
                return null;
            }

            return response.getBody();
        } catch (RestClientException e) {
            log.error(e.getMessage(),e);
        }

        return null;
    }

    /**
     * Posts the phone number, group type and new nickname to /user/modifyNickname, returning the
     * body on status 200 and null otherwise.
     */
    public String modifyNickname(String mobilePhone, String groupType,String nickname){
        JSONObject request = new JSONObject();
        request.put("mobilePhone",mobilePhone);
        request.put("groupType",groupType);
        request.put("nickname",nickname);
        String url = apiUrl+"/user/modifyNickname";

        try {
            ResponseEntity<String> response = livePost(url, request);
            log.info("modifyNicknameMessage :【{}】,mobilePhone : {}, groupType : {},nickname : {}","zhibo modifyNickname suc",mobilePhone,groupType,nickname);

            if(response.getStatusCodeValue() != 200){
                return null;
            }

            return response.getBody();
        } catch (RestClientException e) {
            log.error(e.getMessage(),e);
        }

        return null;
    }

    /**
     * Creates a session. It adds the client IP to the supplied JSON, stores the result for one day
     * under "userId:token", and then sets the liveId cookie to that key.
     */
    public String save(String userInfo ,HttpServletRequest request, HttpServletResponse response ) {

        ValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().opsForValue();

        try {
            JSONObject jsonObject = JSONObject.fromObject(userInfo);
            jsonObject.put("ip", ResultPrinter.getIpAddr(request));

            // optString returns "" when userId is absent, which gives a key of the form ":token";
            // that key still passes isSessionKey.
            String userId = jsonObject.optString("userId");

            String redisSessionKey = userId + ":" + newSessionToken();

            userInfo = jsonObject.toString();

            // The one-day Redis TTL matches the cookie's 86400-second max age.
            operations.set(redisSessionKey,userInfo , 1L, TimeUnit.DAYS);
            saveCookie(redisSessionKey,request,response);
            // The cookie is set only after the Redis write succeeds. Any parse or Redis error
            // skips the cookie and returns the failure message.
            return "保存成功";
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        return "保存失败";
    }

    /**
     * The cookie path "/" makes the session key visible to every path on the resulting domain.
     */
    public void saveCookie(String redisSessionKey, HttpServletRequest request, HttpServletResponse response){
        Cookie cookie = new Cookie("liveId", redisSessionKey);
        cookie.setPath("/");
        cookie.setMaxAge(86400);
        //获取域
        String domain = request.getServerName().replace("m.","");
        cookie.setDomain(domain);
        response.addCookie(cookie);
    }

    public String queryUser(HttpServletRequest request,HttpServletResponse response) {
        // A request without a liveId cookie has no session and returns null.
        Cookie cookie = getCookie(request);
        if(cookie == null){
            return null;
        }
        String redisSessionKey = cookie.getValue();

        // A cookie value that fails the shape check returns null without any Redis lookup.
        if(isSessionKey(redisSessionKey)){
            ValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().opsForValue();
            Object obj = operations.get(redisSessionKey);
            if(obj != null){
                return obj.toString();
            }
        }

        return null;
    }

    /** Only a key that save issued (userId:token) names a session; other cache entries are not sessions. */
    private static boolean isSessionKey(String redisSessionKey) {
        // String.matches must match the whole string, so it accepts any prefix, then a colon, then
        // exactly 43 token characters at the end.
        return redisSessionKey != null && redisSessionKey.matches(".*:[A-Za-z0-9_-]{43}");
    }

    public Cookie getCookie(HttpServletRequest request){
        // getCookies returns null when the request sends no cookies. The first cookie named liveId
        // wins.
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                String name = cookie.getName();
                if (name.equals("liveId")) {
                    return cookie;
                }
            }
        }

        return null;
    }

    /**
     * Posts the chat message fields as JSON to /chat/acceptMsg, returning the body on status 200
     * and null otherwise.
     */
    public String uploadData( String fromUser, String content, String uiId) {
        JSONObject request = new JSONObject();
        request.put("fromUser",fromUser);
        request.put("content",content);
        request.put("uiId",uiId);
        String url = apiUrl+"/chat/acceptMsg";
        try {
            ResponseEntity<String> response = livePost(url, request);
            if(response.getStatusCodeValue() != 200){
                return null;
            }

            return response.getBody();
        } catch (RestClientException e) {
            log.error(e.getMessage());
        }

        return null;
    }

    public String logout(HttpServletRequest request,HttpServletResponse response) {


        Cookie cookie = getCookie(request);
        if(cookie == null){
            // A missing cookie is reported to the user as an expired login.
            return "登录已过期，已经自动退出";
        }
        String redisSessionKey = cookie.getValue();

        try {
            if(isSessionKey(redisSessionKey)){
                RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
                // The Redis session is deleted first. The same cookie is then sent back with max
                // age 0 so the browser drops it.
                redisTemplate.delete(redisSessionKey);
                cookie.setMaxAge(0);
                response.addCookie(cookie);
                return "退出成功";
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        // A key that fails the shape check and any exception during deletion both end here.
        return "退出失败";
    }

    public String getAnalysts(String platform, String analystIds){
        // Both values are concatenated into the query string as given.
        String url = apiUrl+"/chat/getAnalysts?platform="+platform+"&analystIds="+analystIds;
        try {
            ResponseEntity<String> response = liveGet(url,null);
            if(response.getStatusCodeValue() != 200){
                return null;
            }

            return response.getBody();
        } catch (RestClientException e) {
            log.error(e.getMessage(),e);
        }
        return null;
    }

    /**
     * Builds the login URL on the host that CFDomainUtil.getMisUrl derives from the request, with
     * each credential URL-encoded by ResetTemplateUtils.encode.
     */
    public String fxlogin(String customerNumber, String password ,String platform, String groupType ,String groupId ,HttpServletRequest request){
        String url = CFDomainUtil.getMisUrl(request)+"/public/cfd/account/fxlogin?customerNumber="+ResetTemplateUtils.encode(customerNumber)+"&password="+ResetTemplateUtils.encode(password)+"&platform="+ResetTemplateUtils.encode(platform);

        try {
            // the password is masked before the URL is logged
            log.info("zhiboFxLoginUrl:[{}]",url.replace("&password="+ResetTemplateUtils.encode(password), "&password=***"));
            ResponseEntity<String> response = ResetTemplateUtils.getInstance().getObject(url, null, null, String.class);
            if(response.getStatusCodeValue() != 200){
                return null;
            }

            String body = response.getBody();

            JSONObject json = JSONObject.fromObject(body);
            // Comparing code.toString() with "200" accepts the business code whether the JSON
            // holds it as a number or as a string.
            Object code = json.get("code");

            if(code == null || !"200".equals(code.toString())){
                // Any other business code returns the raw body unchanged, so the caller sees the
                // remote response.
                return body;
            }

            // ch_msg carries the account details that getLoginUserInfo reshapes into the user info
            // for checkMemberAndSave.
            String context = json.optString("ch_msg");

            JSONObject loginUserInfo = getLoginUserInfo(context,request);

            return checkMemberAndSave(loginUserInfo, groupType, groupId);

        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        // Null means a non-200 HTTP status or an exception; an empty string can instead come from
        // checkMemberAndSave.
        return null;

    }

    /**
     * Posts the user info with the caller's group type and group id, returning "" rather than null
     * on failure.
     */
    public String checkMemberAndSave(JSONObject userInfo, String groupType, String groupId) {
        String url = apiUrl+"/studio/checkMemberAndSave";

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userInfo",userInfo);
        jsonObject.put("groupType",groupType);
        jsonObject.put("groupId",groupId);
        try {
            ResponseEntity<String> response = livePost(url, jsonObject);
            log.info("checkMemberAndSaveMessage :【{}】","zhibo checkMemberAndSave suc");

            if(response.getStatusCodeValue() != 200){
                return "";
            }

            return response.getBody();
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        return "";
    }

    public JSONObject getLoginUserInfo(Object context, HttpServletRequest request) {

        // The context is parsed with JSONObject.fromObject, and missing fields become "" through
        // optString.
        JSONObject jsonContext = JSONObject.fromObject(context);

        String mobilePhoneNo = jsonContext.optString("MOBILE_PHONE_NO");
        String accountStatus = jsonContext.optString("ACCOUNT_STATUS");
        String customerNumber = jsonContext.optString("customerNumber");
        String clientGroup = getClientGroup(accountStatus);

        // The group type inside userInfo is always "cfstudio"; the groupType given to fxlogin goes
        // to checkMemberAndSave separately.
        String groupType = "cfstudio";

        JSONObject userInfo = new JSONObject();
        userInfo.put("mobilePhone",mobilePhoneNo);
        userInfo.put("ip",ResultPrinter.getIpAddr(request));
        userInfo.put("groupType",groupType);
        userInfo.put("clientGroup",clientGroup);
        userInfo.put("accountNo",customerNumber);
        return userInfo;
    }

    /**
     * Maps A to active, N to notActive and T to register. Any other status, including null, gives
     * "", since "A".equals(null) is false.
     */
    public String getClientGroup(String accountStatus) {
        String clientGroup = "";
        if("A".equals(accountStatus)){
            clientGroup = "active";
        }else if("N".equals(accountStatus)){
            clientGroup = "notActive";
        }else if("T".equals(accountStatus)){
            clientGroup = "register";
        }

        return clientGroup;
    }

    public String getRoomCsUserList(String roomId,boolean flush) {
        // Each room has its own cache key, "roomCsUserList:" followed by the roomId.
        BoundValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().boundValueOps("roomCsUserList:" + roomId);
        Object object = operations.get();
        if(object != null && !flush){
            return object.toString();
        }

        String url = apiUrl+"/user/getRoomCsUserList?roomId="+roomId;
        try {
            ResponseEntity<String> response = liveGet(url,null);

            if(response.getStatusCodeValue() != 200){
                return null;
            }

            String body = response.getBody();
            // The inner try lets a failed cache write still return the fetched body.
            try {
                operations.set(body, 5, TimeUnit.MINUTES);
            } catch (Exception e) {
                log.error(e.getMessage());
            }
            return body;
        } catch (RestClientException e) {
            log.error(e.getMessage(),e);
        }

        return null;
    }

    /**
     * Returns content.maxValue when the result is "0"; "" when the result differs or maxValue is
     * missing; and null on a non-200 status or a RestClientException.
     */
    public String getBigImg(String userId, String publishTime) {
        String url = apiUrl+"/message/loadBigImg?publishTime="+publishTime+"&userId="+userId;
        try {

            ResponseEntity<String> response = liveGet(url,null);
            log.info("getBigImgMessage :【{}】","zhibo getBigImg suc");
            if(response.getStatusCodeValue() != 200){
                return null;
            }

            String body = response.getBody();

            JSONObject jsonObject = JSONObject.fromObject(body);
            String resultCode = jsonObject.optString("result","");
            if(StringUtils.isNotEmpty(resultCode) && "0".equals(resultCode)){
                Object data = jsonObject.get("data");
                // data and content are each passed through fromObject, so either may arrive as a
                // nested object or as a JSON string.
                JSONObject dataJson = JSONObject.fromObject(data);
                Object content = dataJson.get("content");
                JSONObject contentJSON = JSONObject.fromObject(content);

                String maxValue = contentJSON.optString("maxValue","");

                if(StringUtils.isNotEmpty(maxValue)){
                    return maxValue;
                }
            }

            log.info("getBigImgMessage :【{}】,getBigImgUrl :[{}]","zhibo maxValue id null",url);
            return "";
        } catch (RestClientException e) {
            log.error(e.getMessage(),e);
        }

        return null;
    }

    /**
     * Stores the value under the caller-given key with no expiry, replacing any previous value.
     */
    public String saveOnlineMember(String flag,String onlineMember){
        ValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().opsForValue();

        try {
            operations.set(flag,onlineMember );
            return "保存成功";
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        return "保存失败";
    }

    public String getOnlineMember(String flag){
        ValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().opsForValue();

        try {
            Object object = operations.get(flag);
            // The brace check is a cheap test that the stored value looks like a JSON object;
            // anything else returns "".
            if(object == null || !object.toString().contains("{") || !object.toString().contains("}")){
                return "";
            }

            // Every read jitters the count and writes it back, so each read changes the stored
            // value.
            JSONObject json = updateOnlineNum(object);
            operations.set(flag,json);
            return json.toString();
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        return "";
    }

    /**
     * Picks a random member count within 5 of the current value, clamped to [min, max]. With
     * member 100, min 0 and max 200, the range is 95..105. With member 3, minNum clamps to 0 and
     * maxNum is 8.
     */
    public JSONObject updateOnlineNum(Object object) {
        JSONObject json = JSONObject.fromObject(object);

        String member = json.optString("member");

        // A non-numeric member throws NumberFormatException, which getOnlineMember logs before
        // returning "".
        int count = Integer.parseInt(member.trim());
        int min = Integer.parseInt(json.optString("min","0"));
        int max = Integer.parseInt(json.optString("max","0"));
        int minNum = count-5 >= min ? count-5 : min;
        int maxNum = count+5 >= max ? max : count+5;

        Random rand = new Random();
        // nextInt's bound is the inclusive range size. When maxNum is below minNum, as with max
        // left at 0 and member 100, the bound is non-positive and nextInt throws
        // IllegalArgumentException.
        int num =  rand.nextInt(maxNum-minNum+1) + minNum;


        json.put("member",num);
        // substring(11) drops the "yyyy-MM-dd " prefix and keeps only HH:mm:ss.
        String time = DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss").substring(11);
        json.put("time",time);

        return json;
    }

    /**
     * With an id, returns that hash field's string, or "" if it is absent. Without one, copies
     * every field of the hash into a JSON object.
     */
    public String getvideoClickCount(String flag,String id) {
        BoundHashOperations<String, Object, Object> operations = redisCacheService.getRedisTemplate().boundHashOps(flag);

        if(StringUtils.isNotEmpty(id)){
            return getvideoClickCountById(operations,id);
        }

        JSONObject jsonObject = new JSONObject();

        try {
            Map<Object, Object> entries = operations.entries();
            for (Map.Entry<Object, Object> entry : entries.entrySet()) {
                jsonObject.put(entry.getKey(),entry.getValue());
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        return  jsonObject.toString();
    }

    /**
     * Missing fields and Redis errors both give "", which savevideoClickCount treats as no prior
     * count.
     */
    public String getvideoClickCountById(BoundHashOperations<String, Object, Object> operations, String id) {
        try {
            Object object = operations.get(id);
            if(object == null){
                return "";
            }
            return object.toString();
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return "";
    }

    /**
     * Raises an entry's count by one and stamps the current time; for example, {"count":"4"}
     * becomes count 5. A missing entry or an empty count starts at 1.
     */
    public String savevideoClickCount(String flag,String id) {
        BoundHashOperations<String, Object, Object> operations = redisCacheService.getRedisTemplate().boundHashOps(flag);
        JSONObject json = null;

        try {
            String videoClickCount = getvideoClickCountById(operations, id);
            if(StringUtils.isNotEmpty(videoClickCount)){
                JSONObject jsonObject = JSONObject.fromObject(videoClickCount);
                String clickcount = jsonObject.optString("count","0");
                if(StringUtils.isNotEmpty(clickcount)){
                    // A count that is not numeric throws NumberFormatException, which leaves the
                    // stored entry unchanged and returns the failure message.
                    long count = Long.parseLong(clickcount.trim())+1;
                    json = getClickCountAndTime(count);
                }else {
                    json = getClickCountAndTime(1);
                }
            }else {
                json = getClickCountAndTime(1);
            }

            operations.put(id, json);
            return "保存成功";
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        return "保存失败";
    }

    /**
     * The stored entry holds the count and the full "yyyy-MM-dd HH:mm:ss" time of the last click.
     */
    public JSONObject getClickCountAndTime(long count) {
        JSONObject click = new JSONObject();
        click.put("count",count);
        click.put("time",DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
        return click;
    }

    /**
     * Errors are logged and reported through the returned message, never thrown.
     */
    public String deletKey(String key) {
        try {
            RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
            redisTemplate.delete(key);
            return "删除成功";
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return "删除失败";
    }

    /**
     * 获取要点缓存
     * @param pageNo
     * @param pageSize
     * @param flush
     * @return
     */
    public Map<String, Object> getCacheArticle(Integer pageNo, Integer pageSize,boolean flush) {

        Map<String,Object> map = new HashMap<String, Object>();

        BoundListOperations<String, Object> operations = redisCacheService.getRedisTemplate().boundListOps("live_class_note");

        // Converts the page into inclusive Redis list bounds for LRANGE.
        long[] startAndEnd = getStartAndEnd(pageNo, pageSize);

        List<Object> range = operations.range(startAndEnd[0], startAndEnd[1]);

        // On a miss or a flush, the whole list is reloaded into Redis. The page itself is then
        // fetched straight from the API, so this response has getArticle's shape.
        if(flush || range == null || range.isEmpty()){
            try {
                setCacheForArticle(operations);
            } catch (Exception e) {
                log.error(e.getMessage(),e);
            }
            //无缓存直接从项目中获取对应分页大小分页的数据
            map = getArticle(pageNo,pageSize);
            return map;
        }

        // A cache hit returns the same keys that getArticle produces, with totalRecords taken from
        // the cached list's length.
        map.put("ch_msg",range);
        map.put("pageNo",pageNo);
        map.put("pageSize",pageSize);
        map.put("totalRecords",operations.size());

        return map;
    }

    /**
     * Page 3 of size 10 gives start 20 and end 29. If either value is null, the bounds are 0..-1,
     * which LRANGE reads as the whole list. The 1L operands make the arithmetic long, so large
     * pages cannot overflow int.
     */
    public long[] getStartAndEnd(Integer pageNo, Integer pageSize) {
        long start = 0;
        long end = -1;
        if(pageNo != null && pageSize != null){
            start = (pageNo-1L)*pageSize;
            end = start+pageSize-1L;
        }
        return new long[]{start,end};
    }

    /**
     * 缓存全量文章数据
     * @param operations
     */
    public void setCacheForArticle(BoundListOperations<String, Object> operations) {
        // Loads every class_note article in one page, already reshaped by dataToList, and leaves
        // the cache untouched if there are none.
        Map<String, Object> map = getArticle(1, Integer.MAX_VALUE);
        if(map != null){
            Object chMsg = map.get("ch_msg");
            if (chMsg != null) {
                JSONArray jsonArray = JSONArray.fromObject(chMsg);
                if(jsonArray == null || jsonArray.isEmpty()){
                    return;
                }
                // Delete first and expire last, as in getTeachvideos, so the list is neither
                // appended to an old copy nor left without an expiry.
                deletKey("live_class_note");
                operations.rightPushAll(jsonArray.toArray());
                redisCacheService.getRedisTemplate().expire("live_class_note", 5, TimeUnit.MINUTES);
            }
        }
    }

    /**
     * 获取要点
     * @param pageNo
     * @param pageSize
     * @return
     */
    public Map<String, Object> getArticle(Integer pageNo, Integer pageSize) {
        // Returns an empty map when the API returned "" or a result other than "0", so callers
        // then find no ch_msg key.
        Map<String,Object> map = new HashMap<String, Object>();

        String article = getArticleStr(pageNo,pageSize);
        if(StringUtils.isNotEmpty(article)){
            JSONObject jsonObject = JSONObject.fromObject(article);

            String result = jsonObject.optString("result","");
            if(StringUtils.isNotEmpty(result) && "0".equals(result)){
                Object data = jsonObject.get("data");
                map.put("pageNo",jsonObject.get("pageNo"));
                map.put("pageSize",jsonObject.get("pageSize"));
                map.put("totalRecords",jsonObject.get("totalRecords"));
                map.put("ch_msg",dataToList(data));
            }
        }
        return map;
    }

    public String getArticleStr(Integer pageNo, Integer pageSize){
        JSONObject orderBy = new JSONObject();
        orderBy.put("publishStartDate","desc");
        // format is null here, so unlike the other article requests no format parameter is sent.
        return getArticleListByUrl("class_note","cfstudio_50",pageNo,pageSize,"cf",
                "",null,null,0, orderBy.toString(),"1",null);
    }

    /**
     * Null or empty data gives an empty list; otherwise each element is reshaped by toNewData.
     */
    public List<JSONObject> dataToList(Object data) {

        List<JSONObject> list = new ArrayList<JSONObject>();

        if(data == null){
            return list;
        }

        JSONArray jsonArray = JSONArray.fromObject(data);

        if(jsonArray == null || jsonArray.isEmpty()){
            return list;
        }

        for (Object ob : jsonArray) {
            JSONObject newData = toNewData(ob);
            list.add(newData);
        }

        return list;
    }

    /**
     * Keeps only the id (taken from "_id") and the three dates, then adds the title, content and
     * author fields from the first detail entry.
     */
    public JSONObject toNewData(Object ob) {
        JSONObject newData = new JSONObject();
        JSONObject jsonObject = JSONObject.fromObject(ob);
        newData.put("id",jsonObject.optString("_id"));
        newData.put("publishStartDate",jsonObject.optString("publishStartDate"));
        newData.put("publishEndDate",jsonObject.optString("publishEndDate"));
        newData.put("createDate",jsonObject.optString("createDate"));
        Object detailList = jsonObject.get("detailList");
        return getDetail(newData, detailList);
    }

    /**
     * Only the first entry of detailList is used. The author's name and avatar are added only when
     * authorInfo is non-empty.
     */
    public JSONObject getDetail(JSONObject newData, Object detail) {

        if(detail == null){
            return newData;
        }

        JSONArray details = JSONArray.fromObject(detail);

        if(details == null || details.isEmpty()){
            return newData;
        }

        JSONObject firstDetail = JSONObject.fromObject(details.get(0));
        String title = firstDetail.optString("title","");
        newData.put("title",title);
        String content = firstDetail.optString("content");
        newData.put("content",content);
        String authorInfo = firstDetail.optString("authorInfo");
        if(StringUtils.isNotEmpty(authorInfo)){
            JSONObject authorInfoOb = JSONObject.fromObject(authorInfo);
            String name = authorInfoOb.optString("name");
            newData.put("authorName",name);
            String avatar = authorInfoOb.optString("avatar");
            newData.put("avatar",avatar);
        }
        return newData;
    }

    /**
     * 获取课表信息
     * @param flag
     * @return
     */
    public Object getCourse(String flag) {

        // An empty or null flag defaults to "D".
        if(StringUtils.isEmpty(flag)){
            flag = "D";
        }

        String url = apiUrl + "/common/getCourse?type=cf&platform=cf&groupType=cfstudio&groupId=cfstudio_50&flag="+flag+"&strategy=0&systemCategory=cf";
        // This request is not wrapped in a try, so any exception it raises propagates to the
        // caller.
        ResponseEntity<String> entity = ResetTemplateUtils.getInstance().getRestTemplate().getForEntity(url, String.class);

        // A non-200 status gives an empty JSONObject rather than null.
        if(entity.getStatusCodeValue() == 200){
            return JSONObject.fromObject(entity.getBody());
        }

        return new JSONObject();
    }

    public String autoFxlogin(String userInfo, String platform, String groupType ,String groupId, HttpServletRequest request){
        JSONObject info = null;

        try {
            // userInfo is Base64 text AES-encrypted with the key from
            // StaticConfig.getSettingConfig().getQrcode(). The decrypted JSON supplies
            // customerNumber and password.
            String userInfoStr = decrypt(userInfo.trim(), StaticConfig.getSettingConfig().getQrcode());
            info = JSONObject.fromObject(userInfoStr);
            return fxlogin(info.optString("customerNumber"),info.optString("password"),platform,groupType,groupId,request);
        } catch (Exception e) {
            // Any failure, including a null userInfo, a wrong key or JSON that cannot be parsed,
            // is logged and returns null.
            log.error(userInfo+"->解密失败");
            return null;
        }
    }

    public static String decrypt(String input, String key) throws Exception{
        byte[] output = null;

        Base64.Decoder decoder = Base64.getDecoder();

        // key.getBytes() uses the platform default charset, and AES needs 16, 24 or 32 key bytes;
        // any other length makes init throw InvalidKeyException.
        SecretKeySpec skey=new SecretKeySpec(key.getBytes(),"AES");
        // ECB mode takes no IV, so only the key is needed to decrypt.
        Cipher cipher=Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skey);
        // doFinal throws BadPaddingException when the key or the ciphertext does not match; decode
        // throws IllegalArgumentException on text that is not Base64.
        output = cipher.doFinal(decoder.decode(input));
        if(output == null || output.length < 1){
            return null;
        }else {
            // The plaintext bytes are read as UTF-8.
            return new String(output, "utf-8");
        }
    }
}
