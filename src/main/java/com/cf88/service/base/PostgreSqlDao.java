/*
 * BaseDao subclass whose getSqlSessionTemplate returns the autowired postgreSession field.
 * setSqlSessionTemplate replaces that field.
 */
package com.cf88.service.base;

import com.cf88.service.base.dao.BaseDao;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PostgreSqlDao<T> extends BaseDao<T> {

    /**
     * When several SqlSessionTemplate beans exist, Spring uses the field name postgreSession to
     * pick one.
     */
    @Autowired
    SqlSessionTemplate postgreSession ;

    public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
        this.postgreSession = sqlSessionTemplate;

    }

    public SqlSessionTemplate getSqlSessionTemplate() {
        return postgreSession;
    }

}
