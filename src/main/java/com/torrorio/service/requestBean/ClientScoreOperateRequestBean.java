/*
 * Carries one request to change a client's score: which login, which operation, how many points,
 * and which activity or gift with its QR code. All values are strings held with no validation.
 */
package com.torrorio.service.requestBean;

import java.io.Serializable;

public class ClientScoreOperateRequestBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String loginID;//	登录账号名
	
	/**
	 * The operation codes are strings, so "1" must be matched with equals on the text rather than
	 * compared as a number, and nothing here restricts the value to the listed codes.
	 */
	private String operate;	//1.注册 2.购买 3.退出系统 4.充值 5.领取礼品 6.领取活动
	
	/**
	 * Text rather than a number; parsing, and handling a non-numeric value, is left to whoever
	 * reads it.
	 */
	private String score;	//具体参加活动和领取礼品消耗的积分
	
	private String remark;	//积分信息
	
	private String objectID; //活动或礼品ID
	
	private String qrcodeInfo;//二维码信息
	
	/**
	 * Like operate, a string code with no check against the two listed values.
	 */
	private String type; //1：采购，2：预约
	
	
	
	public String getLoginID() {
		return loginID;
	}


	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}
	
	public String getOperate() {
		return operate;
	}


	public void setOperate(String operate) {
		this.operate = operate;
	}


	public String getScore() {
		return score;
	}


	public void setScore(String score) {
		this.score = score;
	}


	public String getRemark() {
		return remark;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
	public String getObjectID() {
		return objectID;
	}


	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}


	public String getQrcodeInfo() {
		return qrcodeInfo;
	}


	public void setQrcodeInfo(String qrcodeInfo) {
		this.qrcodeInfo = qrcodeInfo;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}
	
	
}
