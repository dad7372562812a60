/*
 * Holds one version-lock row as an id and a version number, both boxed and null until set.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * Version-lock rows (id 1, 2, 3) used as compare-and-set locks by the sync jobs.
 */
public class SysConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "t_sys_config";

    private Integer id;

    /**
     * A plain value; any compare or increment of it happens outside this class.
     */
    private Integer version;

    public SysConfig() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
