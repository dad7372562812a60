/*
 * Applies CMS change messages, passed in as text records, to the news table. saveKafkaNews holds
 * the shared version flag with fixed type 3 around jsonData, which checks the message step by step
 * and returns a short text naming the first problem found. jsonToNews maps the "data" object to an
 * HXNews and picks its category from the tags, and doneNews inserts, updates or hides the row by
 * the message's reason. A null result means the message was handled or skipped without error text.
 */
package com.cf88.service.m.impl;

import com.cf88.mapper.m.KafakCMSMapper;
import com.cf88.model.enums.KeyWord;
import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.base.SysConfigService;
import com.cf88.service.exception.CFException;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 同步kafka的数据
 */
@Service
public class SynKafkaNewsService extends AbstractNewsService<HXNews> {
	@Autowired
	RedisCacheService redisCacheService;
	@Autowired
	KafakCMSMapper kafakCMSMapper;
	@Autowired
	SysConfigService sysConfigService;

	@Transactional
	public String saveKafkaNews(String record) {
		// Same guard as the CMS sync, always with type 3; "jumpout" tells the caller another run
		// holds the flag.
		if (sysConfigService.updateVersion(0, 1, 3) <= 0) {
			log.info("目前已经有线程在跑任务，直接跳出");
			return "jumpout";
		}
		String result = this.jsonData(record);
		// The unchecked exception makes the transaction roll back the work of jsonData.
		if (sysConfigService.updateVersion(1, 0, 3) <= 0) {
			log.info("在更新版本时出现问题，事务回滚");
			throw new CFException("在更新版本时出现问题，回滚事务");
		}
		return result;
	}

	/**
	 * 组装新闻对象，按tags确定分类
	 * 
	 * @param json
	 * @param author
	 * @return HXNews
	 */
	private HXNews jsonToNews(JSONObject json, String author) {
		HXNews hxNews = this.getHxNews(json, author);
		String tags = json.optString("tags", "").trim();
		hxNews.setKeyword(tags);
		// The commas around make each keyword match a whole tag, e.g. "A,B" becomes ",A,B," so
		// ",B," matches the last tag and not a tag ending in B.
		tags = "," + tags + ",";
		// -1 marks "no matching category"; doneNews refuses INSERT for such news.
		hxNews.setDivision_category_id(-1);
		if (tags.indexOf(",专家评论,") >= 0) {
			hxNews.setDivision_category_id(1);
			hxNews.setTag(this.getShortTag(json.optString("tagNames", "")));
		} else {
			// No break, so when the tags match several keywords the last one in enum order sets
			// the category.
			for (KeyWord keyWord : KeyWord.values()) {
				if (tags.indexOf("," + keyWord.getName() + ",") >= 0) {
					hxNews.setDivision_category_id(keyWord.getId());
				}
			}
		}
		// A missing status counts as true; false gives status 3 and visibility 2, the same values
		// a DELETE writes.
		boolean status = json.optBoolean("status", true);
		if (status) {
			hxNews.setStatus(1);
			hxNews.setVisibility(1);
		} else {
			hxNews.setStatus(3);
			hxNews.setVisibility(2);
		}
		hxNews.setCtime(json.optString("ctime", "0"));
		hxNews.setContent(json.optString("content", ""));
		return hxNews;
	}

	/**
	 * Each check returns a message instead of throwing, so one bad record does not stop the
	 * consumer.
	 */
	public String jsonData(String content) {
		if (StringUtils.isBlank(content)) {
			return "内容为空";
		}
		if (!content.startsWith("{")) {
			log.info("cms Kafka data:{}", content);
			return "JSONObject text must begin with '{' at character 1";
		}
		JSONObject json = null;
		try {
			json = JSONObject.fromObject(content);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		if (json == null) {
			log.info("cms Kafka data-json:{}", content);
			return "数据格式有问题";
		}
		// Parsed a second time so "data" can be removed and the logged line leaves out the
		// payload.
		JSONObject logJson = JSONObject.fromObject(content);
		logJson.remove("data");
		log.info("cms Kafka:{}", logJson.toString());
		// 检查是不是有reason字段
		if (!json.containsKey("reason")) {
			log.info("cms Kafka data-reason:{}", content);
			return "数据reason格式为空";
		}
		String reason = json.optString("reason", "");
		if (!"INSERT".equalsIgnoreCase(reason) && !"UPDATE".equalsIgnoreCase(reason)
				&& !"DELETE".equalsIgnoreCase(reason)) {
			log.info("cms Kafka data-reason :{} not in condition", reason);
			return "数据reason格式不符合要求";
		}

		if (!json.containsKey("data")) {
			log.info("cms Kafka data-data:{}", content);
			return "数据data格式有问题";
		}
		// "data" is read as text and must itself start with "{" before it is parsed into the news
		// object.
		content = json.optString("data", "");
		if (!content.startsWith("{")) {
			log.info("cms Kafka data-json:{}", content);
			return "data-JSONObject text must begin with '{' at character 1";
		}
		return this.doneNews(reason, this.jsonToNews(JSONObject.fromObject(content), ""));
	}

	/**
	 * 按reason新增、更新或删除新闻
	 * 
	 * @param reason
	 * @param news
	 */
	private String doneNews(String reason, HXNews news) {
		if (news == null) {
			return null;
		}
		log.info("reason:[{}] no :({}),type:({}),status({}); visibility({})", reason, news.getNo(),
				news.getDivision_category_id(), news.getStatus(), news.getVisibility());
		if ("INSERT".equalsIgnoreCase(reason) || "UPDATE".equalsIgnoreCase(reason)) {
			if ("INSERT".equalsIgnoreCase(reason)) {
				// INSERT needs a category; for UPDATE and DELETE the category is not checked.
				if (news.getDivision_category_id() < 0) {
					log.info("cms Kafka Keyword【{}】 no【{}】's  type【{}】 is not avalible", news.getKeyword(),
							news.getNo(), news.getDivision_category_id());
					return "cms Kafka json-tags is not I want";
				}
				JSONObject json = new JSONObject();
				json.put("no", news.getNo());
				// INSERT is skipped when a row with this no already exists, with no update made.
				Map<?, ?> map = this.getOnlyOne(json, new String[] { "no" });
				if (map == null) {
					kafakCMSMapper.saveNews(news);
				} else {
					log.info("cms Kafka  no【{}】  reason【INSERT】  type【{}】  is in DB", news.getNo(),
							news.getDivision_category_id());
				}
				return null;
			}
			// UPDATE with blank content is refused, so a row's content is never overwritten with
			// nothing.
			if (StringUtils.isBlank(news.getContent())) {
				log.info("cms Kafka  no【{}】  reason【UPDATE】  type【{}】  but content is null", news.getNo(),
						news.getDivision_category_id());
				return "cms Kafka update content is null";
			}
			kafakCMSMapper.updateNews(news);
		} else if ("DELETE".equalsIgnoreCase(reason)) {
			// DELETE hides the row (status 3, visibility 2) and keeps it in the table.
			JSONObject where = new JSONObject();
			where.put("no", news.getNo());
			JSONObject update = new JSONObject();
			update.put("status", "3");
			update.put("visibility", "2");
			this.updateByPram(update, where);
		}
		return null;
	}

}
