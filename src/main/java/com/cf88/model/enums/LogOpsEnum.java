/*
 * Each constant pairs a numeric index and a display label with a LogOpType category. The category
 * groups related operations: LogIn and LogOut both fall under LOGIN, and ten constants share
 * UPDATE. A method marked with LoggingType names one of these constants, which gives both the
 * exact operation and its coarse group for the log entry.
 */
package com.cf88.model.enums;

/**
 * Operation recorded in the operator log: index, label (shown as "操作：label") and category.
 */
public enum LogOpsEnum {
	LogIn(1, "登录", LogOpType.LOGIN),
	LogOut(2, "退出", LogOpType.LOGIN),
	Add(3, "新增", LogOpType.ADD),
	AddSource(4, "添加来源", LogOpType.ADD),
	Del(5, "删除", LogOpType.DELETE),
	Mod(6, "修改", LogOpType.UPDATE),
	Update(7, "更新", LogOpType.UPDATE),
	UpdatePassword(8, "修改密码", LogOpType.UPDATE),
	saveInfo(9, "保存设置", LogOpType.UPDATE),
	amountRule(10, "修改入金规则", LogOpType.UPDATE),
	open(11, "开启", LogOpType.UPDATE),
	close(12, "关闭", LogOpType.UPDATE),
	over(13, "停用", LogOpType.UPDATE),
	Send(14, "发放", LogOpType.UPDATE),
	enterProposal(15, "提交提案", LogOpType.AUDIT),
	cancelProposal(16, "取消提案", LogOpType.AUDIT),
	enterSubmit(17, "确认提交", LogOpType.AUDIT),
	cancelSubmit(18, "取消提交", LogOpType.AUDIT),
	approval(19, "审批通过", LogOpType.AUDIT),
	refuse(20, "审批拒绝", LogOpType.AUDIT),
	customerRelationSearch(21, "推荐关系查询", LogOpType.QUERY),
	download(22, "下载", LogOpType.EXPORT),
	downloadLimit(23, "限量下载", LogOpType.EXPORT),
	export(24, "导出", LogOpType.EXPORT),
	Oth(25, "其他", LogOpType.OTHER);

	/**
	 * The indexes run 1 to 25 in declaration order, so index equals ordinal() + 1 only as long as
	 * new constants are added at the end with the next number.
	 */
	private final int index;
	private final String name;
	private final LogOpType logOpType;

	LogOpsEnum(int index, String name, LogOpType logOpType) {
		this.index = index;
		this.name = name;
		this.logOpType = logOpType;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	/**
	 * This is the coarse group; its getCode() value, 1 to 8, is what the log keeps as logOpType,
	 * while index identifies the exact operation.
	 */
	public LogOpType getLogOpType() {
		return logOpType;
	}
}
