/*
 * Returns one gift's fields to the client. It mirrors GiftRequestBean except that the start and
 * end dates are java.util.Date objects. Getters hand back the stored references directly.
 */
package com.torrorio.service.responseBean;

import java.io.Serializable;
import java.util.Date;

public class GiftResponseBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed Integer, null until set; unboxing a null throws NullPointerException.
	 */
	private Integer giftID; 	//礼品ID    RequestBean
	
	private String giftName;	//礼品名称   RequestBean
	
	private String costScore;	//花费积分
	
	/**
	 * Counts are strings, so checking stock, for example whether the remaining count is above "0",
	 * means parsing them first.
	 */
	private String totalNum;	//礼品总数量
	
	private String residueNum;	//礼品剩余数量
	
	/**
	 * The date window's order is not checked, so a start date later than the end date is accepted.
	 */
	private Date startDate;		//开始日期
	
	private Date endDate;		//结束日期
	
	private String showFlag;		//显示(Y)/不显示(N)
	
	private String scoreFlag;		//积分（Y）非积分（N）
	
	private String qrcodeInfo;		//二维码信息
	
	private String qrcodeURI;		//二维码路径
	
	private String giftInd;			//删除标记
	
	/**
	 * Null until setGiftPicture is called; no format is fixed here.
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

	/**
	 * Returns the stored Date rather than a copy, so mutating the result changes this bean; the
	 * same holds for getEndDate.
	 */
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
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
