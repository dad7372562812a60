/*
 * Keeps one day split into 24 int slots, one per hour, each with a plain getter and setter whose
 * name ends in the slot's index, so a caller can build the accessor name from an hour number.
 * Nothing ties the slots together: there are no totals and no range checks.
 */
package com.cf88.model.mysql.mis.vo;

/**
 * 24 hourly counters h_0..h_23. DayRegActReportService reaches them by reflection as
 * getH_n() / setH_n(int), so the fields are primitive int (never null, setter takes int.class).
 */
public class TwentyFourFileds {

	/**
	 * Being primitive, a slot that was never set reads 0, so a zero cannot tell "nothing counted"
	 * from "never filled". Values are plain int, so a count past 2147483647 wraps to a negative
	 * number.
	 */
	private int h_0;
	private int h_1;
	private int h_2;
	private int h_3;
	private int h_4;
	private int h_5;
	private int h_6;
	private int h_7;
	private int h_8;
	private int h_9;
	private int h_10;
	private int h_11;
	private int h_12;
	private int h_13;
	private int h_14;
	private int h_15;
	private int h_16;
	private int h_17;
	private int h_18;
	private int h_19;
	private int h_20;
	private int h_21;
	private int h_22;
	private int h_23;

	/**
	 * Each getter returns its slot as stored. The value is not validated, so it can be negative if
	 * a caller set it that way.
	 */
	public int getH_0() {
		return h_0;
	}

	public void setH_0(int h_0) {
		this.h_0 = h_0;
	}

	public int getH_1() {
		return h_1;
	}

	public void setH_1(int h_1) {
		this.h_1 = h_1;
	}

	public int getH_2() {
		return h_2;
	}

	public void setH_2(int h_2) {
		this.h_2 = h_2;
	}

	public int getH_3() {
		return h_3;
	}

	public void setH_3(int h_3) {
		this.h_3 = h_3;
	}

	public int getH_4() {
		return h_4;
	}

	public void setH_4(int h_4) {
		this.h_4 = h_4;
	}

	public int getH_5() {
		return h_5;
	}

	public void setH_5(int h_5) {
		this.h_5 = h_5;
	}

	public int getH_6() {
		return h_6;
	}

	public void setH_6(int h_6) {
		this.h_6 = h_6;
	}

	public int getH_7() {
		return h_7;
	}

	public void setH_7(int h_7) {
		this.h_7 = h_7;
	}

	public int getH_8() {
		return h_8;
	}

	public void setH_8(int h_8) {
		this.h_8 = h_8;
	}

	public int getH_9() {
		return h_9;
	}

	public void setH_9(int h_9) {
		this.h_9 = h_9;
	}

	public int getH_10() {
		return h_10;
	}

	public void setH_10(int h_10) {
		this.h_10 = h_10;
	}

	public int getH_11() {
		return h_11;
	}

	public void setH_11(int h_11) {
		this.h_11 = h_11;
	}

	public int getH_12() {
		return h_12;
	}

	public void setH_12(int h_12) {
		this.h_12 = h_12;
	}

	public int getH_13() {
		return h_13;
	}

	public void setH_13(int h_13) {
		this.h_13 = h_13;
	}

	public int getH_14() {
		return h_14;
	}

	public void setH_14(int h_14) {
		this.h_14 = h_14;
	}

	public int getH_15() {
		return h_15;
	}

	public void setH_15(int h_15) {
		this.h_15 = h_15;
	}

	public int getH_16() {
		return h_16;
	}

	public void setH_16(int h_16) {
		this.h_16 = h_16;
	}

	public int getH_17() {
		return h_17;
	}

	public void setH_17(int h_17) {
		this.h_17 = h_17;
	}

	public int getH_18() {
		return h_18;
	}

	public void setH_18(int h_18) {
		this.h_18 = h_18;
	}

	public int getH_19() {
		return h_19;
	}

	public void setH_19(int h_19) {
		this.h_19 = h_19;
	}

	public int getH_20() {
		return h_20;
	}

	public void setH_20(int h_20) {
		this.h_20 = h_20;
	}

	public int getH_21() {
		return h_21;
	}

	public void setH_21(int h_21) {
		this.h_21 = h_21;
	}

	public int getH_22() {
		return h_22;
	}

	public void setH_22(int h_22) {
		this.h_22 = h_22;
	}

	public int getH_23() {
		return h_23;
	}

	/**
	 * The last slot. The setter accepts any int, because no check limits values to counts of zero
	 * or more.
	 */
	public void setH_23(int h_23) {
		this.h_23 = h_23;
	}
}
