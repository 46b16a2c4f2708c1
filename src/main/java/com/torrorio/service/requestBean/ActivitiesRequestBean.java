/*
 * Carries one activity's fields in a request. Every value except the identifier is a string, and
 * each getter returns exactly what its setter stored, with no checking or conversion. Because the
 * class is Serializable, its set of fields forms its serialized shape.
 */
package com.torrorio.service.requestBean;

import java.io.Serializable;

public class ActivitiesRequestBean implements Serializable {
	/**
	 * Fixed at 1, so Java serialization keeps reading streams written before compatible field
	 * changes; a field added later reads back as null from an older stream.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed Integer, so it is null until set; unboxing it to int before then throws
	 * NullPointerException.
	 */
	private Integer activityID; 	//xx	活动id   RequestBean
	
	private String activityName;    //xx  活动名称
	
	/**
	 * Kept as text, so a caller doing arithmetic must parse it, and a non-numeric value fails only
	 * at that parse.
	 */
	private String costScore;		//xx  花费积分
	
	private String activityAddress;//xx	举办地址
	
	private String peopleNum;		//xx	举办人数
	
	/**
	 * Nothing here limits the value to Y or N; any string, null included, is stored as given, and
	 * the same holds for scoreFlag.
	 */
	private String showFlag;		//xx	显示(Y)/不显示(N)
	
	private String scoreFlag;		//xx	积分（Y）非积分（N）
	
	/**
	 * Held as a string here, while ActivitiesResponseBean holds the same value as a
	 * java.util.Date, so any conversion between the two happens outside these beans.
	 */
	private String activityDate;	//xx	活动日期
	
	private String qrcodeInfo;		//xx	二维码信息
	
	private String qrcodeURI;		//xx	二维码路径
	
	private String activityInd;		//xx	删除标记
	
	
	/**
	 * Free text with no documented code; it is null until setActivityContent is called.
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

	public String getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(String activityDate) {
		this.activityDate = activityDate;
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
