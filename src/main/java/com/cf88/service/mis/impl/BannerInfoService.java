/*
 * Serves the rotating top banner images from the table handled through MysqlDao, with a Redis copy
 * kept under "cf:mis:banner". Reads prefer the cached list and fall back to a live query. Edits
 * and deletes change the table first, then refresh the cache on the task executor after the call
 * has returned.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.BannerInfo;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

/**
 * 顶部图片轮播编辑，查询，删除服务
 */
@Service
public class BannerInfoService extends MysqlDao<BannerInfo> {

    @Autowired
    TaskExecutor taskExecutor;


    @Autowired
    RedisCacheService redisCacheService;

    /**
     * Selects banners with status 1 whose display window contains the current time, ordered by
     * sequence ascending. The clock is read twice, so the two bounds can differ by a few
     * milliseconds.
     */
    public Object getTopImg() {
        JSONObject where=new JSONObject();
        where.put("status",1);
        StringBuffer sql=new StringBuffer();
        sql.append(" imgDate <="+System.currentTimeMillis());
        sql.append(" and expDate >="+System.currentTimeMillis());
        where.put("complexCondition",sql.toString());
        where.put("orderBy","sequence asc");
        return getByParm(where);
    }

    /**
     * A cache miss falls back to the query but does not fill the cache; only saveToCache does
     * that. The cached list is filtered at refresh time, so it keeps the time window from the last
     * edit or delete.
     */
    public Object getBannerList(){
        Object cache = redisCacheService.getCache("cf:mis:banner");
        if(cache!=null){
            return  cache;
        }
        return getTopImg();
    }

    /**
     * A null query result leaves the earlier cached value in place.
     */
    private void saveToCache(){
        Object topImg = getTopImg();
        if(topImg!=null)
            redisCacheService.setCache("cf:mis:banner",topImg);
    }


    public Page<BannerInfo> page(BannerInfo info) {
        JSONObject where=new JSONObject();
        where.put("orderBy","updatedDate desc");
        return getByPage(where);
    }


    /**
     * A non-null id updates the listed columns and stamps updatedDate. A null id inserts the bean
     * with both timestamps set and marks the request with is_add. Either way the cache refresh is
     * queued, and success is reported before it runs.
     */
    @LoggingType(opType = LogOpsEnum.Update)
    public Result edit(final BannerInfo info,HttpServletRequest request) {
        try {
            if (info.getId() != null) {
                JSONObject update=new JSONObject();
                update.put("name",info.getName());
                update.put("url",info.getUrl());
                update.put("href",info.getHref());
                update.put("status",info.getStatus());
                update.put("sequence",info.getSequence());
                update.put("expDate",info.getExpDate());
                update.put("imgDate",info.getImgDate());
                update.put("updatedDate",System.currentTimeMillis());
                JSONObject where =new JSONObject();
                where.put("id",info.getId());
                updateByPram(update,where);
            } else {
                request.setAttribute("is_add",true);
                info.setCreatedDate(System.currentTimeMillis());
                info.setUpdatedDate(System.currentTimeMillis());
                insert(info);
            }
            // The refresh runs asynchronously, so a read made just after this returns may still
            // see the old cached list.
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    saveToCache();
                }
            });
            return Result.info("更新成功");

        } catch (Exception e) {
            log.error("操作失败",e);
        }
        return Result.error("更新失败");
    }

    /**
     * A null id throws on intValue and is reported as an update failure, the same as any failed
     * delete.
     */
    @LoggingType(opType = LogOpsEnum.Del)
    public Result delete(final Integer id) {
        try {
            deleteById(id.intValue());
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    saveToCache();
                }
            });
            return Result.info("更新成功");
        } catch (Exception e) {
            log.error("操作失败",e);
        }
        return Result.error("更新失败");
    }
}
