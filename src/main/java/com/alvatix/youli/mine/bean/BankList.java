/*
 * One bank that can be bound: an id and a display name, both strings with plain accessors.
 */
package com.alvatix.youli.mine.bean;

/**
 * 可绑定的银行
 */
public class BankList {
	String bankid;
	String bankname;

	public String getBankid() {
		return bankid;
	}

	public void setBankid(String bankid) {
		this.bankid = bankid;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
}
