/*
 * Serializable bean for one account-detail row. Every value is held as a String, including the
 * amount and the time, and only amount, add_time and account_type have getters.
 */
package com.eltetor.bean;

import java.io.Serializable;

/**
 * 
 * @类说明：账户明细item（account_type 1为提现，其余为收入；add_time为秒）
 */
public class UseracCount implements Serializable {

	/**
	 * This is a fixed serialization id. If the field set changes while this stays the same,
	 * objects serialized earlier may not read back correctly.
	 */
	private static final long serialVersionUID = 1L;
	private String id ;
	private String amount ;
	private String add_time ;
	private String account_type ;
	private String account_name ;
	private String is_paid ;

	public void setId(String id) {
		this.id = id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public void setIs_paid(String is_paid) {
		this.is_paid = is_paid;
	}
}
