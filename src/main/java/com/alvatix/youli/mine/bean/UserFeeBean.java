/*
 * Holds one account ledger entry as strings. Unlike most sibling beans it has setters, so entries
 * can also be built or edited in code.
 */
package com.alvatix.youli.mine.bean;

/**
 * 账户流水（分享币、余额、现金券的收支记录，以及提现记录）
 */
public class UserFeeBean {
	String id;
	String title;
	/**
	 * The amount is kept as text exactly as received, so parse it before doing arithmetic.
	 */
	String fee;
	String createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
