/*
 * Carries one row of cf_product: a rebate rule tied to a recommend activity by recommendactive_id,
 * with a symbol type, a rule type, a user level, a quantity and three amounts. Every property is
 * nullable and stored unchanged. The bean does not decide which of quantity or the amounts applies
 * for a given type.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A rebate rule (product) of a client-recommend activity.
 */
public class Product implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_product";

    private Integer id;

    /** id of the ClientRecommend activity */
    private Integer recommendactive_id;

    /** symbol type the product applies to */
    private Integer productType;

    /** QUANTITY or CASH */
    private String type;

    private String userLevel;

    /**
     * A Double, so it can be null; unboxing a null into double throws NullPointerException.
     */
    private Double quantity;

    /**
     * Spelled clintAmount; the getter and setter keep that spelling, so the property name is
     * clintAmount.
     */
    private Double clintAmount;

    private Double directAmount;

    private Double indirectAmount;

    public Product() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The underscore is part of the bean property name, recommendactive_id, so anything that binds
     * by property name must use it as written.
     */
    public Integer getRecommendactive_id() {
        return recommendactive_id;
    }

    public void setRecommendactive_id(Integer recommendactive_id) {
        this.recommendactive_id = recommendactive_id;
    }

    public Integer getProductType() {
        return productType;
    }

    public void setProductType(Integer productType) {
        this.productType = productType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getClintAmount() {
        return clintAmount;
    }

    public void setClintAmount(Double clintAmount) {
        this.clintAmount = clintAmount;
    }

    public Double getDirectAmount() {
        return directAmount;
    }

    public void setDirectAmount(Double directAmount) {
        this.directAmount = directAmount;
    }

    public Double getIndirectAmount() {
        return indirectAmount;
    }

    public void setIndirectAmount(Double indirectAmount) {
        this.indirectAmount = indirectAmount;
    }
}
