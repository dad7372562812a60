/*
 * Holds a deposit-amount setting as a Serializable bean. The six-argument constructor fills the
 * preset-row fields but leaves markedWords and aountRule null; those are set through setters. The
 * amounts array is stored and returned by reference, so a caller that changes the returned array
 * changes this object too.
 */
package com.cf88.model.mysql.mis.vo;

import java.io.Serializable;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Deposit-amount presets for one (userLevel, activeStatus, driverType) row, or, in the rule
 * object, the levels ("MIN,STD,PLA") and the tiered rules (aountRule). Both live in Redis.
 */
public class AmountSetting implements Serializable {

	/**
	 * Fixed serialization version; stored copies written under a different value will not
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String userLevel;
	private Integer activeStatus;
	/**
	 * An Integer, the same type as TrackerForm.driverType, so the two can be compared with equals.
	 */
	private Integer driverType;
	private String updateUser;
	private Long updateTime;
	/**
	 * An array of KeyValueDTO; the class neither copies it nor checks it for null elements.
	 */
	private KeyValueDTO[] amounts;
	private String markedWords;
	/**
	 * A list of json-lib JSONObjects, so each rule is a loose key/value map whose keys are not
	 * checked here.
	 */
	private List<JSONObject> aountRule;

	/**
	 * Leaves all fields null, for deserializers that build the object first and set properties
	 * after.
	 */
	public AmountSetting() {
	}

	/**
	 * Does not set markedWords or aountRule; they stay null until their setters are called.
	 */
	public AmountSetting(String userLevel, Integer activeStatus, Integer driverType, String updateUser, Long updateTime,
			KeyValueDTO[] amounts) {
		this.userLevel = userLevel;
		this.activeStatus = activeStatus;
		this.driverType = driverType;
		this.updateUser = updateUser;
		this.updateTime = updateTime;
		this.amounts = amounts;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public Integer getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(Integer activeStatus) {
		this.activeStatus = activeStatus;
	}

	public Integer getDriverType() {
		return driverType;
	}

	public void setDriverType(Integer driverType) {
		this.driverType = driverType;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public KeyValueDTO[] getAmounts() {
		return amounts;
	}

	/**
	 * Keeps the caller's array reference without copying it.
	 */
	public void setAmounts(KeyValueDTO[] amounts) {
		this.amounts = amounts;
	}

	public String getMarkedWords() {
		return markedWords;
	}

	public void setMarkedWords(String markedWords) {
		this.markedWords = markedWords;
	}

	public List<JSONObject> getAountRule() {
		return aountRule;
	}

	public void setAountRule(List<JSONObject> aountRule) {
		this.aountRule = aountRule;
	}
}
