/*
 * BaseDao for the default MySQL session template. It adds an optional EXPLAIN logger for
 * statements and a helper that clamps the configured page window to a row count.
 */
package com.cf88.service.base;

import com.cf88.model.StaticConfigData;
import com.cf88.service.base.dao.BaseDao;
import com.cf88.service.base.sqlexplain.SqlExplainLog;
import com.cf88.util.GlobalParamUtil;

import java.util.List;
import java.util.Map;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MysqlDao<T> extends BaseDao<T> {

    @Autowired
    SqlSessionTemplate sqlSessionTemplate;

    public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
        this.sqlSessionTemplate = sqlSessionTemplate;

    }

    public SqlSessionTemplate getSqlSessionTemplate() {
        return sqlSessionTemplate;
    }

    public void saveSqlExplainLog(String sql){
        // Runs only while an explain setting is configured. A statement where t_sys_config appears
        // after its first character is skipped. A null key from SqlExplainLog.cacheSql also ends
        // the call before any query runs.
        if(StaticConfigData.getSqlexplain()!=null){
           if(sql.indexOf("t_sys_config")>0){
               return;
           }
           String sqlKey=SqlExplainLog.cacheSql(sql);
           if(sqlKey==null){
               return;
           }
           
           // Only the first row of the EXPLAIN result is passed on to be logged.
           List<Map<?, ?>> list=this.excuteSelectSql("explain "+sql);
           if(list!=null&&!list.isEmpty()){
               SqlExplainLog.logSql(sql, list.get(0));
           }           
        }
    }
    
    /**
     * 计算 分页的 indexOfis 和 indexOfie;
     * @param count
     * @return
     */
    public int[] getStartAndEnd(int count){
        int[] startAndEnd=new int[2];
        
        int start=0;
        int end=0;
        //第一页
        if(count<=GlobalParamUtil.getStart()){
            start=count;
        }else{
            start=GlobalParamUtil.getStart();
        }
        
        // Both bounds are capped at count. With start 20 and length 10, count 25 gives [20, 25],
        // count 50 gives [20, 30] and count 5 gives [5, 5].
        if(count>=GlobalParamUtil.getStart()+GlobalParamUtil.getLength()){
            end=GlobalParamUtil.getStart()+GlobalParamUtil.getLength();
        }else{
            end=count;
        }
        
        startAndEnd[0]=start;
        startAndEnd[1]=end;
        
        return startAndEnd;
    }
}
