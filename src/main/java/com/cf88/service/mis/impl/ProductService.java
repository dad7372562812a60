/*
 * Loads the Product rows linked to a recommend activity through MysqlDao and turns each result map
 * into a Product. Lookups by aid are delegated to ClientRecommendMapper.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.ClientRecommendMapper;
import com.cf88.model.mysql.mis.po.Product;
import com.cf88.service.base.MysqlDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductService extends MysqlDao<Product> {
	@Autowired
	ClientRecommendMapper mapper;
	public List<Product> getByActId(int clientRecommendId){
		List<Product> list=new ArrayList<Product>();
		JSONObject json=new JSONObject();
		// Filters on the recommendactive_id column, and mapToEntity copies each result map into a
		// fresh Product.
		json.put("recommendactive_id", clientRecommendId);
		List<Map<?, ?>> maps = getByParm(json);
		for (Map<?, ?> map : maps) {
			Product product=new Product();
			mapToEntity(map, product);
			list.add(product);
		}
		return list;
	}
	public Object getByAid(long aid) {
		return mapper.getByAid(aid);
	}
}
