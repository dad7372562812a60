/*
 * Pages, edits and ends site notices stored in MySQL. Reads go through MessagesMapper, and writes
 * go through the JSON-based update and insert inherited from MysqlDao. Both paging methods count
 * with the same filter object they query with, and report that count as both the total and the
 * filtered total.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.MessagesMapper;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.Messages;
import com.cf88.model.mysql.mis.vo.JsonResult;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.util.GlobalParamUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessagesService extends MysqlDao<Messages> {

	@Autowired
    private MessagesMapper messagesMapper;

	public Page<Messages> findByType(Messages messages,int start,int length){
		Page<Messages> result=new Page<Messages>();
		
		// The list is one page while the count covers every match of the same filter, so the two
		// can differ.
		List<Messages> list = messagesMapper.findByType(messages, start, length);
		int count = messagesMapper.selectCount(messages);
		result.setData(list);
		result.setStart(start);
		result.setLength(length);
		result.setRecordsTotal(count);
		result.setRecordsFiltered(count);
		return result;
	}
	
	public Page<Messages> queryPage(Messages messages){
		Page<Messages> result=new Page<Messages>();
		
		// Start and length come from GlobalParamUtil rather than from parameters, and are read
		// again for the page metadata below.
		List<Messages> list = messagesMapper.queryPage(messages, GlobalParamUtil.getStart(), GlobalParamUtil.getLength());
        int count = messagesMapper.selectCount(messages);
        
        result.setData(list);
        result.setStart(GlobalParamUtil.getStart());
		result.setLength(GlobalParamUtil.getLength());
		result.setRecordsTotal(count);
		result.setRecordsFiltered(count);
		return result;
	}
	
	@LoggingType(opType=LogOpsEnum.Update)
	public int edit(Messages messages,HttpServletRequest request) {
		// A present id means update. Only the listed columns change and updateDate is set to now,
		// while createUser and createDate keep their stored values.
		if(null!=messages.getId()){
			JSONObject where = new JSONObject();
			where.put("id", messages.getId());
			JSONObject update = new JSONObject();
			update.put("type", messages.getType());
			update.put("topic", messages.getTopic());
			update.put("message", messages.getMessage());
			update.put("startDate", messages.getStartDate());
			update.put("endDate", messages.getEndDate());
			update.put("updateDate", System.currentTimeMillis());
			update.put("updateUser", messages.getUpdateUser());
			updateByPram(update, where);
		}else{
			// Marks the request as an add, even though the logging type on this method stays
			// Update.
			request.setAttribute("is_add", true);
			// A new notice takes its creator from updateUser, and both of its dates come from the
			// clock.
			messages.setCreateUser(messages.getUpdateUser());
			messages.setCreateDate(System.currentTimeMillis());
			messages.setUpdateDate(System.currentTimeMillis());
			insert(messages);
		}	
		// Returns 1 on both paths, so failures surface only as exceptions.
		return 1;
    }
	
	public List<Messages> findByStartDateAfter(int id,int start,int length){
		return messagesMapper.findByStartDateAfter(id, start, length);
	}
	
	@LoggingType(opType=LogOpsEnum.over)
	public JsonResult diableData(int id) {
		try{
			JSONObject where = new JSONObject();
			where.put("id", id);
			
			JSONObject update = new JSONObject();
			// Ending a notice sets its endDate to now instead of deleting the row. The result code
			// is "1" on success and "0" when an exception is caught.
			update.put("endDate", System.currentTimeMillis());
			updateByPram(update, where);
			return new JsonResult("1",  "操作成功") ;
		}catch (Exception e) { 
			log.error("更新公告失败",e); 
			return new JsonResult("0",  "操作失败") ;
		}
	}
}
