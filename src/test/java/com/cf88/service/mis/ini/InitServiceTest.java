/*
 * Inserts a menu row named 'w6-menu', runs initConfig and checks two things. First, its first
 * result is the very object now held by StaticConfigData and has id 1. Second, the menu appears in
 * both the "cf:mis:menu" and "cf:mis:menu:less" Redis entries. The @After removes only the row;
 * the Redis entries stay as initConfig wrote them.
 */
package com.cf88.service.mis.ini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.mis.po.Menu;
import com.cf88.model.mysql.mis.po.SettingConfig;
import com.cf88.service.base.ContextTest;
import com.cf88.service.base.RedisCacheService;

import java.util.List;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** The start's settings step: settings row 1 into StaticConfigData, every menu into Redis. */
public class InitServiceTest extends ContextTest {
    @Autowired InitService initService;
    @Autowired RedisCacheService redisCacheService;
    @Autowired DataSource dataSource;

    @After
    public void clean() {
        new JdbcTemplate(dataSource).update("delete from cf_menu where name = 'w6-menu'");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void initConfig() {
        // The row is inserted before initConfig runs, so the menu lists it writes to Redis must
        // include it.
        new JdbcTemplate(dataSource).update("insert into cf_menu (parentid, name, url, menuType) values (9999, 'w6-menu', '/w6', 1)");
        Object[] result = initService.initConfig();
        // assertSame requires initConfig to return the same instance it stores in
        // StaticConfigData, not an equal copy.
        assertSame(result[0], StaticConfigData.getSettingConfig());
        assertEquals(1, ((SettingConfig) result[0]).getId().intValue());
        List<Menu> menus = (List<Menu>) redisCacheService.getCache("cf:mis:menu");
        assertTrue(menus.stream().anyMatch(m -> "w6-menu".equals(m.getName()) && "/w6".equals(m.getUrl())));
        assertTrue(((List<Menu>) redisCacheService.getCache("cf:mis:menu:less")).stream().anyMatch(m -> "w6-menu".equals(m.getName())));
    }
}
