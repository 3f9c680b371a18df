/*
 * A mutable holder for one account record. Each public field has a plain getter and setter, so
 * direct access and accessors reach the same value.
 */
package com.quarerel.westwu.bean;

public class Row {

	/**
	 * An int field, so it reads 0 until set; the String fields read null until set.
	 */
	public int viplevel;
	public String ACCOUNT_ID;
	public String pass;
	public String LOGIN_ACCOUNT;
	public String account_type;
	public String thirUserName;
	public String is_newAccount;
	public String punm;
	public String sign;
	/**
	 * Stored as an int, while needUpgrade, bindstatus and is_newAccount are kept as strings, so
	 * callers must compare them by text.
	 */
	public int isAuto;
	public String needUpgrade;
	public String bindstatus;

	public String getACCOUNT_ID() {
		return ACCOUNT_ID;
	}
	public String getAccount_type() {
		return account_type;
	}
	public String getBindstatus() {
		return bindstatus;
	}
	public int getIsAuto() {
		return isAuto;
	}
	public String getIs_newAccount() {
		return is_newAccount;
	}
	public String getLOGIN_ACCOUNT() {
		return LOGIN_ACCOUNT;
	}
	public String getNeedUpgrade() {
		return needUpgrade;
	}
	public String getPass() {
		return pass;
	}
	public String getPunm() {
		return punm;
	}
	public String getSign() {
		return sign;
	}
	public String getThirUserName() {
		return thirUserName;
	}
	public int getViplevel() {
		return viplevel;
	}
	/**
	 * The parameter differs from the field only in case, so the assignment works without this.
	 */
	public void setACCOUNT_ID(String aCCOUNT_ID) {
		ACCOUNT_ID = aCCOUNT_ID;
	}
	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}
	public void setBindstatus(String bindstatus) {
		this.bindstatus = bindstatus;
	}
	public void setIsAuto(int isAuto) {
		this.isAuto = isAuto;
	}
	public void setIs_newAccount(String is_newAccount) {
		this.is_newAccount = is_newAccount;
	}
	public void setLOGIN_ACCOUNT(String lOGIN_ACCOUNT) {
		LOGIN_ACCOUNT = lOGIN_ACCOUNT;
	}
	public void setNeedUpgrade(String needUpgrade) {
		this.needUpgrade = needUpgrade;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public void setPunm(String punm) {
		this.punm = punm;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setThirUserName(String thirUserName) {
		this.thirUserName = thirUserName;
	}
	public void setViplevel(int viplevel) {
		this.viplevel = viplevel;
	}

}
