/*
 * Carries a gift's fields in a request: its identity, point cost, stock counts, visibility and
 * scoring flags, date window, QR code data, picture and content. Every value except the identifier
 * is a string, and the accessors pass values through unchanged.
 */
package com.torrorio.service.requestBean;

import java.io.Serializable;

public class GiftRequestBean implements Serializable {
	/**
	 * Fixed at 1, so compatible field changes do not break reading older serialized gifts; fields
	 * absent from the stream come back null.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * A boxed Integer, so it is null until set; unboxing it before then throws
	 * NullPointerException.
	 */
	private Integer giftID; //礼品id
	
	private String giftName; 		//礼品名称
	
	/**
	 * Text, so a caller comparing it with a client's score must parse it first.
	 */
	private String costScore;	//花费积分
	
	private String totalNum;	//礼品总数量
	
	/**
	 * Both counts are strings, and nothing here keeps the remaining count at or below the total.
	 */
	private String residueNum;//礼品剩余数量
	
	private String showFlag; //是否展示
	
	private String scoreFlag; //礼品积分状态
	
	/**
	 * Dates are strings here, while GiftResponseBean uses java.util.Date, and no ordering between
	 * start and end is checked.
	 */
	private String startDate; //开始日期
	
	private String endDate;	//结束日期
	
	private String qrcodeInfo; //二维码信息
	
	private String qrcodeURI; //二维码路径
	
	private String giftInd; 	//标记
	
	/**
	 * No format is fixed for the picture value; it is null until setGiftPicture is called.
	 */
	private String giftPicture;
	
	private String giftContent;


	public Integer getGiftID() {
		return giftID;
	}

	public void setGiftID(Integer giftID) {
		this.giftID = giftID;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getCostScore() {
		return costScore;
	}

	public void setCostScore(String costScore) {
		this.costScore = costScore;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getResidueNum() {
		return residueNum;
	}

	public void setResidueNum(String residueNum) {
		this.residueNum = residueNum;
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

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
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

	public String getGiftInd() {
		return giftInd;
	}

	public void setGiftInd(String giftInd) {
		this.giftInd = giftInd;
	}

	public void setGiftPicture(String giftPicture) {
		this.giftPicture = giftPicture;
	}

	public String getGiftPicture() {
		return giftPicture;
	}

	public void setGiftContent(String giftContent) {
		this.giftContent = giftContent;
	}

	public String getGiftContent() {
		return giftContent;
	}
	
	
}
