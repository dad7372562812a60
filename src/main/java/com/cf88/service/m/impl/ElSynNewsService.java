/*
 * Pulls the newest articles from a search index over HTTP and stores each one not yet in the MySQL
 * news table. insertNews claims a per-type job flag by moving a version from 0 to 1 and runs
 * jsonToHxNews. It then moves the flag back from 1 to 0 and throws if that fails. jsonToHxNews
 * posts a sorted query to listUrl, builds an HXNews for each hit through jsonToFromEl, which
 * fetches the body from detailUrl plus the hit id, and inserts it when its no is new. Separately,
 * getModifyData gets a token through getToken and posts to a CMS endpoint, printing the reply.
 */
package com.cf88.service.m.impl;

import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.SysConfigService;
import com.cf88.service.exception.CFException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.support.BasicAuthorizationInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

public class ElSynNewsService extends MysqlDao<HXNews> {

	/**
	 * Search endpoint for the hit list; detailUrl below gets an article id appended in
	 * jsonToFromEl.
	 */
	String listUrl = "http://search.example/information/article/_search?pretty";
	String detailUrl = "http://search.example/information/article/";
	
	@Autowired
	SysConfigService sysConfigService;
	/**
	 * elcmsUserName and elcmsPassword go to the HTTP client used by doHttp and doHttps; elcmsApi
	 * prefixes the URLs built in getToken and getModifyData.
	 */
	String elcmsApi="";
	String elcmsUserName="";
	String elcmsPassword="";
	/**
	 * Appended to the modify URL in getModifyData, giving a path ending in 27.json.
	 */
	int siteId = 27;
	
	@Transactional
	 public void insertNews(int type){
		 if(log.isDebugEnabled()){
			 log.debug(type+":同步开始时间...."+System.currentTimeMillis());
		 }
		 // 通过版本号 0 -> 1 抢占同步任务
		 if(sysConfigService.updateVersion(0, 1, type)<=0){
			 log.info("目前已经有线程在跑任务，直接跳出");
			 return;
		 }
		 // Runs only for the caller whose 0 -> 1 update changed a row, so a second caller for the
		 // same type finds nothing updated and returns early.
		 jsonToHxNews();
		 // 任务结束后将版本号 1 -> 0 释放
		 if(sysConfigService.updateVersion(1, 0, type)<=0){
			 log.info("在更新版本时出现问题，事务回滚");
			 // CFException must be unchecked because insertNews declares no throws, so Spring's
			 // transaction rolls back here, including rows inserted by jsonToHxNews.
			 throw new CFException("在更新版本时出现问题，回滚事务");
		 }
		 if(log.isDebugEnabled()){
			 log.debug(type+":同步结束时间...."+System.currentTimeMillis());
		 }
	}

	/**
	 * Keywords are tested in a fixed order and the first match wins: a title containing both 原油
	 * and 股指 gives "oil". A blank title or no match gives null.
	 */
	private String getShortTag(String shortTitle) {
		if (StringUtils.isBlank(shortTitle)) {
			return null;
		}
		// 外汇  forex
		// 原油	oil
		// 金属	gold
		// 股指	stock
		if (shortTitle.indexOf("外汇") >= 0) {
			return "forex";
		} else if (shortTitle.indexOf("原油") >= 0) {
			return "oil";
		} else if (shortTitle.indexOf("金属") >= 0) {
			return "gold";
		} else if (shortTitle.indexOf("股指") >= 0) {
			return "stock";
		} else {
			return null;
		}

	}

	/**
	 * Produces the body {"query":{"term":{}},"sort":[{"mtime":"desc"}]}, so the empty term matches
	 * nothing narrower and the newest mtime comes first.
	 */
	private HttpEntity<JSONObject> getElParam() {
		JSONObject term = new JSONObject();

		JSONObject sortTerm = new JSONObject();
		sortTerm.put("mtime", "desc");

		JSONArray sortTerms = new JSONArray();
		sortTerms.add(sortTerm);

		return getFormEntity(term, sortTerms, "UTF-8");
	}
	/**
	 * The charset goes into the content type, e.g. "UTF-8" gives "application/json;
	 * charset=UTF-8".
	 */
	public HttpEntity<JSONObject> getFormEntity(JSONObject queryParams,
			JSONArray sortTerms, String charset) {
		JSONObject query = new JSONObject();

		query.put("term", queryParams);

		JSONObject json = new JSONObject();

		json.put("query", query);
		json.put("sort", sortTerms);
		
		HttpHeaders headers = new HttpHeaders();
		MediaType type = MediaType.parseMediaType("application/json; charset="
				+ charset);
		headers.setContentType(type);
		return new HttpEntity<JSONObject>(json, headers);
	}

	/**
	 * Every request from this template carries basic authorization through the interceptor, and
	 * bodies are converted as form, plain string or JSON.
	 */
	public static RestTemplate getRestTemplate(String username, String password) {
		RestTemplate restTemplate = new RestTemplate();

		restTemplate.setMessageConverters(Arrays
				.asList(new HttpMessageConverter<?>[] {
						new FormHttpMessageConverter(),
						new StringHttpMessageConverter(),
						new MappingJackson2HttpMessageConverter() }));

		restTemplate.getInterceptors().add(
				new BasicAuthorizationInterceptor(username, password));
		return restTemplate;
	}

	/**
	 * The entity body goes out even with GET, because the search query is carried in that body.
	 */
	public Object doGet(JSONBackCall jsonBackCall, String url,HttpEntity<JSONObject> httpEntity) {
		return doHttp(jsonBackCall, url, HttpMethod.GET, httpEntity);
	}
	public Object doPost(JSONBackCall jsonBackCall, String url,HttpEntity<JSONObject> httpEntity) {
		return doHttp(jsonBackCall, url, HttpMethod.POST, httpEntity);
	}
	/**
	 * A new template is built on every call. Only a 200 reply reaches the callback, whose return
	 * value becomes the result. Any other status that exchange returns is logged and gives null.
	 */
	public Object doHttp(JSONBackCall jsonBackCall, String url,HttpMethod httpMethod,HttpEntity<JSONObject> httpEntity) {
		RestTemplate restTemplate = HttpsPostService.getRestTemplateHttp(elcmsUserName, elcmsPassword);
		ResponseEntity<JSONObject> responseEntity = restTemplate.exchange(url,httpMethod, httpEntity, JSONObject.class);
		if (responseEntity.getStatusCode() == HttpStatus.OK) {
			return jsonBackCall.responseJSON(responseEntity.getBody());
		}
		log.info("responseEntity.getBody() return {}", responseEntity.getBody());
		return null;
	}
	public Object doHttps(JSONBackCall jsonBackCall, String url,HttpMethod httpMethod,HttpEntity<JSONObject> httpEntity) {
		RestTemplate restTemplate = HttpsPostService.getRestTemplateHttp(elcmsUserName, elcmsPassword);
		ResponseEntity<JSONObject> responseEntity = restTemplate.exchange(url,httpMethod, httpEntity, JSONObject.class);
		if (responseEntity.getStatusCode() == HttpStatus.OK) {
			return jsonBackCall.responseJSON(responseEntity.getBody());
		}
		log.info("responseEntity.getBody() return {}", responseEntity.getBody());
		return null;
	}

	public void jsonToHxNews() {

		// Unwraps hits.hits. Null at either level ends the sync below with nothing inserted.
		JSONArray commentarys = (JSONArray) doGet(new JSONBackCall() {
			@Override
			public Object responseJSON(JSONObject json) {
				if (!json.containsKey("hits")) {
					log.info("json.not.containsKey.hits");
					return null;
				}
				JSONObject hits = json.getJSONObject("hits");

				if (hits.containsKey("hits")) {
					return hits.getJSONArray("hits");
				}
				log.info("hits.not.containsKey.hits");
				return null;
			}
		}, listUrl, getElParam());
		if(commentarys==null){
			return;
		}
		HXNews news = null;
		for (Object commentary : commentarys) {
			// A search hit keeps the article's fields under _source.
			news = jsonToFromEl(((JSONObject) commentary).getJSONObject("_source"));
			// A hit whose detail could not be fetched, or whose no is already stored, is skipped
			// rather than inserted.
			if (news != null) {
				JSONObject where = new JSONObject();
				where.put("no", news.getNo());
				// Rows are deduplicated by no, so a rerun over the same hits inserts only articles
				// not already stored.
				if (selectCount(where) == 0) {
					log.info("insert no :{}", news.getNo());
					insert(news);
				}
			}
		}
	}

	/**
	 * Sends an empty JSON object as the body of the detail GET.
	 */
	private HttpEntity<JSONObject> getHttpEntity(String charset) {
		JSONObject json = new JSONObject();

		HttpHeaders headers = new HttpHeaders();
		MediaType type = MediaType.parseMediaType("application/json; charset="
				+ charset);
		headers.setContentType(type);
		return new HttpEntity<JSONObject>(json, headers);

	}

	/**
	 * commentary is the hit's _source. The detail reply supplies only the content text; all other
	 * fields come from the hit.
	 */
	private HXNews jsonToFromEl(JSONObject commentary) {
		JSONObject json = (JSONObject) doGet(new JSONBackCall() {
			@Override
			public Object responseJSON(JSONObject json) {
				if (!json.containsKey("_source")) {
					log.info("json.not.containsKey.hits");
					return null;
				}
				return json.getJSONObject("_source");
			}
		}, detailUrl + commentary.optInt("id", 0), getHttpEntity("UTF-8"));
		if (json == null) {
			return null;
		}
		int type = 0;
		HXNews hxNews = new HXNews();
		hxNews.setContent(json.optString("txt", ""));
		hxNews.setTitle(commentary.optString("title", ""));
		hxNews.setDivision_category_id(type);
		// ctime keeps sortDate as the raw string, or "0" when it is absent.
		hxNews.setCtime(commentary.optString("sortDate", "0"));
		if (type == 1) {
			hxNews.setTag(getShortTag(commentary.optString("shortTitle", "")));
		}
		hxNews.setStatus(1);
		hxNews.setVisibility(1);
		hxNews.setShare(2);
		hxNews.setSource(commentary.optString("source", "示例财经"));
		hxNews.setLanguage("cn");
		hxNews.setDivision_id(1);
		// no is the dedup key checked in jsonToHxNews. Because hits without an id all get 0, only
		// the first of them is inserted.
		hxNews.setNo(commentary.optInt("id", 0));
		hxNews.setAuthor(commentary.optString("author", ""));
		hxNews.setKeyword(commentary.optString("tagNames", ""));

		return hxNews;
	}
	/**
	 * Posts a password grant with client credentials. It returns the access_token, or "" if the
	 * reply lacks one, and null on IOException. getModifyData treats both "" and null as failure.
	 */
	public String getToken(){
		String url = elcmsApi+CMSAPIConst.tokenUrl;
		JSONObject param = new JSONObject();
		param.put("grant_type", "password");
		param.put("username", "user@mail.example");
		param.put("password", "<PASSWORD>");
		
		try {
			String result = HttpsPostService.postHttp(url, "<CLIENT_ID>","<CLIENT_SECRET>",param);
			return JSONObject.fromObject(result).optString("access_token", "");
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		}
		return null;
	}
	public void getModifyData(){
		String token = getToken();
		if(StringUtils.isBlank(token)){
			return;
		}
		String url = elcmsApi+CMSAPIConst.modifyUrl+siteId+".json";
		String result;
		try {
			Map<String, String> header = new HashMap<>();
			header.put("Content-Type", "application/json");
			header.put("Authorization", "Bearer "+token);
			// The Bearer header carries the token obtained above. No body is sent, only the
			// headers.
			result = HttpsPostService.postHttp(url, "<CLIENT_ID>","<CLIENT_SECRET>",null,header);
			System.out.println(result);
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		}
	}
	
	/**
	 * The instance is created with new, outside Spring, so sysConfigService is not injected.
	 * getModifyData does not use it.
	 */
	public static void main(String[] args) throws ClientProtocolException, IOException {
		
		ElSynNewsService elSynNewsService = new ElSynNewsService();
		elSynNewsService.getModifyData();

	}
}
