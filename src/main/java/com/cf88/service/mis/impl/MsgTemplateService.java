/*
 * Manages short-message templates. Listing goes through ShortMsgMapper, either paged or by send
 * type. Add and update share one method, chosen by whether an id is present. Deletion is soft and
 * first asks ShortMsgService whether any active message still uses the template. The write methods
 * catch every exception, log it and return an error Result instead of throwing.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.ShortMsgMapper;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.MsgTemplate;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.service.base.MysqlDao;
import com.cf88.util.GlobalParamUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MsgTemplateService extends MysqlDao<MsgTemplate>  {
	
	@Autowired
    private ShortMsgMapper shortMsgMapper;
	@Autowired
	private ShortMsgService shortMsgService;
	
	public Object getMsgTemplateByPage(MsgTemplate msgTemplate){
		Page<MsgTemplate> result=new Page<MsgTemplate>();
		
		// The list is raw-typed and fills one page, while the count covers the whole filter and is
		// reported as both totals.
		List list = shortMsgMapper.getMsgTemplateList(msgTemplate, GlobalParamUtil.getStart(), GlobalParamUtil.getLength());
        Integer count = shortMsgMapper.getMsgTemplateCount(msgTemplate);
        
        result.setData(list);
        result.setStart(GlobalParamUtil.getStart());
		result.setLength(GlobalParamUtil.getLength());
		result.setRecordsTotal(count);
		result.setRecordsFiltered(count);
		
		return result;
	}
	
	public Object fullList(Integer type){
		// The filter holds only sendType, and the start and length passed along are both 0.
		MsgTemplate msgTemplate = new MsgTemplate();
		msgTemplate.setSendType(type);
		return shortMsgMapper.getMsgTemplateList(msgTemplate, 0 , 0);
	}
	
	@LoggingType(opType=LogOpsEnum.Update)
	public Object editMsgTemplate(MsgTemplate msgTemplate , HttpServletRequest request){
		try{
			if(msgTemplate.getId() == null){//添加
				msgTemplate.setCreatedDate(System.currentTimeMillis());
				msgTemplate.setCreatedUser(msgTemplate.getUpdatedUser());
				msgTemplate.setUpdatedDate(System.currentTimeMillis());
				insert(msgTemplate);
				// is_add is set only after insert returns, so a failed insert leaves the request
				// unmarked.
				request.setAttribute("is_add",true);
			}else{
				JSONObject where = new JSONObject();
				where.put("id", msgTemplate.getId());

				JSONObject update = new JSONObject();
				// Only these columns change on update; the created date and user keep their stored
				// values.
				update.put("pushType", msgTemplate.getPushType());
				update.put("sendType", msgTemplate.getSendType());
				update.put("content", msgTemplate.getContent());
				update.put("updatedUser", msgTemplate.getUpdatedUser());
				update.put("updatedDate", System.currentTimeMillis());
				update.put("remark", msgTemplate.getRemark());
				updateByPram(update, where);
			}
			return Result.info("更新成功");
		}catch (Exception e) { 
			log.error("更新失败",e);
			return Result.error("更新失败");
		}
	}
	
	@LoggingType(opType=LogOpsEnum.Del)
	public Object del(Long id, String updateUser) {
		try{
			// A null id skips the check and the update but still returns the success message.
			if(id != null){
				
				JSONObject msgWhere = new JSONObject();
				// Any short message with this templateId and status 1 blocks the delete.
				msgWhere.put("templateId", id);
				msgWhere.put("status", 1);
				List<Map<?, ?>> rs = shortMsgService.getByParm(msgWhere);
				if(rs != null && rs.size() > 0){
					return Result.error("该模板还有被关联、无法删除！！");
				}
				
				JSONObject where = new JSONObject();
				where.put("id", id);

				JSONObject update = new JSONObject();
				// Status 0 marks the template deleted while the row stays in the table.
				update.put("status", 0);
				update.put("updatedUser", updateUser);
				updateByPram(update, where);
			}
			return Result.info("操作成功");
		}catch (Exception e) { 
			log.error("删除失败",e);
			return Result.error("操作失败");
		}
	}
}
