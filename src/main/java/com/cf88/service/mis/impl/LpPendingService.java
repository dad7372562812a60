/*
 * Manages landing-page records, each holding a pending URL, a real URL and a status flag, and
 * resolves the address a visitor should be sent to. `edit` either updates an existing row by id or
 * inserts a new one, stamping it with a `pageNum` taken from the current time and appending that
 * number to the pending URL as a query parameter. `getRealUrl` later looks the row up by that same
 * `pageNum`. It returns the real URL when the status is 1, and otherwise a rewritten pending URL.
 * `editLpStatus` flips the status between 1 and 0, and `page` feeds a paged listing.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.LpPendingMapper;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.LpPending;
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
public class LpPendingService extends MysqlDao<LpPending>{
	
	@Autowired
    private LpPendingMapper mapper;
	
	//静态页面地址
	private final String lppath = "zt/hy/lppending";
	
	/**
	 * 
	 * 分页
	 * @param lp
	 * @return Page<LpPending>
	 */
    public Page<LpPending> page(LpPending lp) {
    	// Start and length come from `GlobalParamUtil`, and the same length is echoed back in the
    	// page so the caller sees the size that was used.
    	List<LpPending> list = mapper.pageList(lp, GlobalParamUtil.getStart(), GlobalParamUtil.getLength());
    	Integer count = mapper.selectCount(lp);
        Page<LpPending> result = new Page<>();
        result.setData(list);
        // One filtered count is reported as both the filtered and the total record count.
        result.setRecordsFiltered(count);
        result.setRecordsTotal(count);
        result.setLength(GlobalParamUtil.getLength());
        return result;
    }
    
    /**
     * 修改或新增页面需要的数据
     * @param lp
     * @param request
     * @return Result
     */
	@LoggingType(opType = LogOpsEnum.Update)
	public Result edit(LpPending lp, HttpServletRequest request) {
		try {
			// A non-null id selects the update path; a null id means a new record.
			if (lp.getId() != null) {
				JSONObject where = new JSONObject();
				where.put("id", lp.getId());
				JSONObject update = new JSONObject();
				//修改
				update.put("lpName", lp.getLpName());
				update.put("pendingUrl", lp.getPendingUrl());
				update.put("realUrl", lp.getRealUrl());
				update.put("lpstatus", lp.getLpstatus());
				update.put("updatedDate", System.currentTimeMillis());
				update.put("updatedUser", lp.getUpdatedUser());
				update.put("realUrls", lp.getRealUrls());
				// Only the fields put into `update` are written, matched on id; `pageNum` and the
				// created fields are left as stored.
				this.updateByPram(update, where);
			}else {
				// Flags the request as an add, so whatever reads `is_add` can tell an insert from
				// an update.
				request.setAttribute("is_add", true);
				lp.setCreatedDate(System.currentTimeMillis());
				lp.setUpdatedDate(System.currentTimeMillis());
				lp.setCreatedUser(lp.getUpdatedUser());
				//设置pageNum
				Long pageNum = System.currentTimeMillis();
				lp.setPageNum(pageNum);
				String url = lp.getPendingUrl();
				// The separator depends on whether a query string already exists: `/lppending`
				// becomes `/lppending?pageNum=123`, while `/lppending?a=1` becomes
				// `/lppending?a=1&pageNum=123`.
				if(url.indexOf("?") != -1) {
					url = url + "&pageNum="+pageNum;
				}else {
					url = url + "?pageNum="+pageNum;
				}
				lp.setPendingUrl(url);
				this.insert(lp);
			}
			return Result.info("更新成功");
		} catch (Exception e) {
			log.error("更新失败", e);
			return Result.error("更新失败");
		}
	}
	
	/**
     * 修改
     * @param id
     * @param updateUser
     * @param request
     * @return Result
     */
	@LoggingType(opType = LogOpsEnum.open)
	public Result editLpStatus(Integer id,String updateUser, HttpServletRequest request) {
		try {
			if (id == null) {
				return Result.error("参数错误");
			}
			// The current row is read first because the new status depends on the stored one.
			LpPending lp = this.getEntity(id);
			if (lp == null) {
				return Result.error("数据不存在");
			}
			JSONObject where = new JSONObject();
			where.put("id", id);
			JSONObject update = new JSONObject();
			update.put("updatedDate", System.currentTimeMillis());
			update.put("updatedUser", updateUser);
			// The status toggles: 1 becomes 0, and any other value becomes 1. `logops_type` is set
			// to close only in the 1-to-0 case.
			if(lp.getLpstatus() == 1) {
				request.setAttribute("logops_type", LogOpsEnum.close);
				update.put("lpstatus", 0);
			}else {
				update.put("lpstatus", 1);
			}
			
			this.updateByPram(update, where);
			return Result.info("操作成功!!");
		} catch (Exception e) {
			log.error("操作失败", e);
			return Result.error("操作失败!!");
		}
	}
	
	/**
	 * 根据pageNum返回地址
	 */
	public String getRealUrl(String pageNum) {
		JSONObject where = new JSONObject();
		where.put("pageNum", pageNum);
		// Returns null when no row has this `pageNum`.
		Map<?,?> obj = this.getOnlyOne(where);
		LpPending lp = null;
		if(obj !=  null) {
			lp = new LpPending();
			this.mapToEntity(obj, lp);
		}
		//查询不到任何数据
		if(lp == null) {
			return null;
		}
		
		// Status 1 sends the visitor to the stored real URL.
		if(1 == lp.getLpstatus()) {
			return lp.getRealUrl();
		}
		
		String url = lp.getPendingUrl();
	   // Every occurrence of `lppending` is replaced, so `/lppending?pageNum=5` becomes
	   // `/zt/hy/lppending?pageNum=5`.
	   return url.replace("lppending", lppath);
	}
}
