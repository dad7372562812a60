package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.Menu;

import java.util.List;

import org.apache.ibatis.annotations.Select;

/**
 * Admin menus (cf_menu).
 */
public interface MenuMapper {

    /** Every menu, in id order. */
    @Select("SELECT id, parentid, name, url, menuType FROM cf_menu ORDER BY id")
    List<Menu> getMenuList();
}
