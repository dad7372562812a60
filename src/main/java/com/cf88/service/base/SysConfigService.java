package com.cf88.service.base;

import com.cf88.model.mysql.mis.po.SysConfig;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysConfigService extends MysqlDao<SysConfig>{

    public int updateVersion(int oldVersion,int newVersion,int id){
       JSONObject update=new JSONObject();
       // The where clause on the old version makes this a compare-and-set: the row changes only if
       // version still equals oldVersion.
       update.put("version", newVersion);
       JSONObject where=new JSONObject();
       where.put("version", oldVersion);
       where.put("id", id);
       return this.updateByPram(update, where);
    }
    
    
    /**
     * A plain getById run inside a transaction.
     */
    @Transactional
    public Object  saveReadOnly(int id){
        return this.getById(id);
    }
}
