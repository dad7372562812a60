/*
 * Creates and updates one SMS log row per recipient. saveMsgLog splits a message's
 * semicolon-separated phone list and fills in customer data when a customer with that mobile
 * number exists. saveMsg then copies the template content and the message fields into the row and
 * inserts it. checkSmsTunnel, updateSmsLogSendStatus and ctrlResultLog each update one existing
 * row selected by id. Both checkSmsTunnel and ctrlResultLog write sendStatus 2 to mark a failure.
 * pageByMsgLog builds paged listings from the mapper.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.ShortMsgLogMapper;
import com.cf88.model.mysql.mis.po.ShortMsg;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.sms.SMSTunnelService;
import com.cf88.util.GlobalParamUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShortMsgLogService extends MysqlDao<ShortMsgLog> {
    @Autowired
    private ShortMsgLogMapper shortMsgLogMapper;
    @Autowired
    private CustomerSerivce customerSerivce;
    @Autowired
    private MsgTemplateService msgTemplateService;

    public List<ShortMsgLog> getList(ShortMsgLog shortMsgLog){
        return shortMsgLogMapper.getList(shortMsgLog);
    }

    /**
     * 保存发送短信记录
     * @param msgLog
     * @param msg
     */
    public  void saveMsg(ShortMsgLog msgLog,ShortMsg msg){
        // If no template is found, content and pushType keep whatever values msgLog already had.
        Map<?, ?> tplMap = msgTemplateService.getById(msg.getTemplateId());
        if(null!=tplMap){
            Object content = tplMap.get("content");
            Object pushType = tplMap.get("pushType");
            // The map values are converted with toString, so non-string column types still fit the
            // String setters; a null stays null.
            msgLog.setContent(content==null?null:content.toString());
            msgLog.setPushType(pushType==null?null:pushType.toString());
        }
        msgLog.setSendType(msg.getMsgType());
        msgLog.setRuleName(msg.getRuleName());
        msgLog.setTemplateId(msg.getTemplateId());
        // The creation time is stored as epoch milliseconds.
        msgLog.setCreatedDate(System.currentTimeMillis());
        insert(msgLog);
    }
    /**
     * @Title checkSmsTunnel 
     * @Description: 检查短信通道是否开启
     * @param smsTunnelService
     * @param msgLog
     * @return
     */
    public boolean checkSmsTunnel(SMSTunnelService smsTunnelService,ShortMsgLog msgLog) {
    		// With no tunnel, the row is marked with status 2, the current time and a reason, and
    		// false tells the caller not to send. msgLog must already have an id for this update
    		// to find its row.
    		if(null==smsTunnelService){
    			log.info("当前未设置短信通道！暂停发送");
    			JSONObject where = new JSONObject();
        		where.put("id", msgLog.getId());
    			JSONObject update = new JSONObject();
    			update.put("sendStatus",2);
    			update.put("sendTime", System.currentTimeMillis());
    			update.put("jobMsg", "短信通道未设置");
    			updateByPram(update, where);
    			return false;
    		}
		return true;
	}
    
    /**
     * 更新消息发送状态
     * @param id
     * @param sendStatus
     * @return
     */
    public int updateSmsLogSendStatus(Integer id, int sendStatus) {
    		JSONObject where = new JSONObject();
		where.put("id", id);
		JSONObject update = new JSONObject();
		update.put("sendStatus",sendStatus);
		return updateByPram(update, where);
    }

    public void ctrlResultLog(ShortMsgLog smsLog, SmsResult result){
        try {
        		// A null result leaves the row untouched.
        		if(null==result)return;
    			log.info("update msg_log id:{},phone:{}",smsLog.getId(),smsLog.getMobilePhone());
    			JSONObject where = new JSONObject();
        		where.put("id", smsLog.getId());
    			JSONObject update = new JSONObject();
    			update.put("sendTime",result.getSendTime());
    			// If getSmsTunnel() returns null, the resulting exception is caught below and only
    			// logged, so the row is not updated.
    			update.put("smsTunnel",result.getSmsTunnel().getCode());
    			// 只有失败的返回码在这里标记为发送失败
    			if (!"Sucess".equalsIgnoreCase(result.getRetCode()) && !"0".equalsIgnoreCase(result.getRetCode()) && !"Success".equalsIgnoreCase(result.getRetCode())) {
					update.put("sendStatus", 2);
				}
    			// A null or empty message is stored as an empty string rather than null.
    			if(StringUtils.isEmpty(result.getMessage())){
    				update.put("jobMsg", "");
    			}else{
    				update.put("jobMsg", result.getMessage());
    			}
    			update.put("jobID", result.getJobID());
    			int count = updateByPram(update, where);
    			log.info("update msg_log success,id:{},count:{}",smsLog.getId(),count);
		} catch (Exception e) {
			log.error("update msg_log error,",e);
		}
    }

    public Page<ShortMsgLog> pageByMsgLog(ShortMsgLog filter){
        Page<ShortMsgLog> page = new Page<ShortMsgLog>();
        // Start and length come from GlobalParamUtil, not from the filter. The single count is
        // used for both recordsTotal and recordsFiltered.
        List<ShortMsgLog> list = shortMsgLogMapper.pageList(filter, GlobalParamUtil.getStart(), GlobalParamUtil.getLength());
        Integer total = shortMsgLogMapper.totalCount(filter);
        page.setData(list);
        page.setStart(GlobalParamUtil.getStart());
        page.setLength(GlobalParamUtil.getLength());
        page.setRecordsTotal(total);
        page.setRecordsFiltered(total);
        return page;
    }

    /**
     * 记录发短信记录
     * @param msg
     */
    public void saveMsgLog(ShortMsg msg) {
        if (msg == null || StringUtils.isEmpty(msg.getPhones())) {
            return;
        }
        // For example, "138;;139;" splits into "138", "" and "139", because Java's split drops
        // trailing empty strings; the empty entry is then skipped by the check below.
        String[] phones = msg.getPhones().split(";");
        for (String phone : phones) {
            if (StringUtils.isNotEmpty(phone)) {
            		ShortMsgLog shortMsgLog = new ShortMsgLog();
                shortMsgLog.setMobilePhone(phone);
    				JSONObject where = new JSONObject();
    				where.put("mobile_phone", phone);
    				Map<?,?> customer = customerSerivce.getOnlyOne(where);
    				// When a customer matches, userType is set to 1 and the level and login name
    				// are copied over; otherwise these fields are left unset and the log row is
    				// still saved.
    				if(customer!=null){
    					shortMsgLog.setUserType(1);
    					shortMsgLog.setUserLevel(customer.get("account_level_code")==null?null: customer.get("account_level_code").toString());
        				shortMsgLog.setLoginName(customer.get("customer_number")==null?null:customer.get("customer_number").toString());
    				}
                saveMsg(shortMsgLog,msg);
            }
        }
    }
}
