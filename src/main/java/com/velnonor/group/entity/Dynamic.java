/*
 * Plain holder for one locally stored like record: news id, liked flag, like count and login id,
 * the four values kept per row in the table DateBaseHelper creates.
 */
package com.velnonor.group.entity;

/**
 * 本地保存的动态点赞记录(每个动态、每个登录账号一条)
 */
public class Dynamic {

	private String dynamicId;
	/** 1：已点赞；0：未点赞 */
	private int isPraise;
	/**
	 * Local copy of the like count; an int, so a record never set reads 0.
	 */
	private int praiseNum;
	private String login_id;

	public String getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(String dynamicId) {
		this.dynamicId = dynamicId;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getLogin_id() {
		return login_id;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}
}
