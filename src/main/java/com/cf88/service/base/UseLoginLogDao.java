/*
 * BaseDao subclass for the user login log data source. Its getSqlSessionTemplate returns the
 * autowired loginlogSession field, which setSqlSessionTemplate replaces.
 */
package com.cf88.service.base;

import com.cf88.service.base.dao.BaseDao;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户登录日志 数据源
 *
 * @param <T>
 */
@Service
public class UseLoginLogDao<T> extends BaseDao<T> {

    /**
     * When several SqlSessionTemplate beans exist, Spring uses the field name loginlogSession to
     * pick one.
     */
    @Autowired
    SqlSessionTemplate loginlogSession ;

    public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
        this.loginlogSession = sqlSessionTemplate;

    }

    public SqlSessionTemplate getSqlSessionTemplate() {
        return loginlogSession;
    }

}
