/*
 * Returns one activity's fields to the client. It mirrors ActivitiesRequestBean except that the
 * activity date is a java.util.Date rather than a string. Getters hand back stored references
 * directly.
 */
package com.torrorio.service.responseBean;

import java.io.Serializable;
import java.util.Date;

public class ActivitiesResponseBean implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable after compatible field changes; missing
	 * fields read as null.
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Boxed Integer; null until set, and unboxing a null throws NullPointerException.
	 */
	private Integer activityID; 	//xx	活动id   RequestBean
	
	private String activityName;    //xx  活动名称
	
	/**
	 * Text, so any comparison against a score needs parsing first.
	 */
	private String costScore;		//xx  花费积分
	
	private String activityAddress;//xx	举办地址
	
	private String peopleNum;		//xx	举办人数
	
	private String showFlag;		//xx	显示(Y)/不显示(N)
	
	private String scoreFlag;		//xx	积分（Y）非积分（N）
	
	/**
	 * getActivityDate returns this same Date object rather than a copy, so a caller calling
	 * setTime on it changes the bean's state as well.
	 */
	private Date activityDate;	//xx	活动日期
	
	private String qrcodeInfo;		//xx	二维码信息
	
	private String qrcodeURI;		//xx	二维码路径
	
	private String activityInd;		//xx	删除标记
	
	
	/**
	 * Free text with no documented code, null until set.
	 */
	private String activityContent;
	
	public Integer getActivityID() {
		return activityID;
	}

	public void setActivityID(Integer activityID) {
		this.activityID = activityID;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getCostScore() {
		return costScore;
	}

	public void setCostScore(String costScore) {
		this.costScore = costScore;
	}

	public Date getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(Date activityDate) {
		this.activityDate = activityDate;
	}

	public String getActivityAddress() {
		return activityAddress;
	}

	public void setActivityAddress(String activityAddress) {
		this.activityAddress = activityAddress;
	}

	public String getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}

	public String getShowFlag() {
		return showFlag;
	}

	public void setShowFlag(String showFlag) {
		this.showFlag = showFlag;
	}

	public String getScoreFlag() {
		return scoreFlag;
	}

	public void setScoreFlag(String scoreFlag) {
		this.scoreFlag = scoreFlag;
	}

	public String getQrcodeInfo() {
		return qrcodeInfo;
	}

	public void setQrcodeInfo(String qrcodeInfo) {
		this.qrcodeInfo = qrcodeInfo;
	}

	public String getQrcodeURI() {
		return qrcodeURI;
	}

	public void setQrcodeURI(String qrcodeURI) {
		this.qrcodeURI = qrcodeURI;
	}

	public String getActivityInd() {
		return activityInd;
	}

	public void setActivityInd(String activityInd) {
		this.activityInd = activityInd;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}

	public String getActivityContent() {
		return activityContent;
	}

	

}
