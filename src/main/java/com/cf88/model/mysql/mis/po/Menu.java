/*
 * Carries one row of cf_menu as a plain bean: id, parent id, name, url and menu type, each with an
 * unchecked getter and setter.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A menu entry of the admin site.
 */
public class Menu implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_menu";

    private Integer id;

    /** 9999 for a top menu */
    private Integer parentid;

    private String name;

    /**
     * Stored as given; nothing here relates it to menuType, so an entry that is not clickable may
     * still hold a url.
     */
    private String url;

    /** 1 clickable */
    private Integer menuType;

    /**
     * Leaves parentid and menuType null; comparing those Integers with 9999 or 1 by == compares
     * references, so use equals, or unbox after a null check.
     */
    public Menu() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentid() {
        return parentid;
    }

    public void setParentid(Integer parentid) {
        this.parentid = parentid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getMenuType() {
        return menuType;
    }

    public void setMenuType(Integer menuType) {
        this.menuType = menuType;
    }
}
