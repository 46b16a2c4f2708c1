/*
 * Serializable response object for a client's profile: identity, contact details, points, member
 * rank, referral data and the bound bank cards. Every field is a wrapper or reference type with no
 * default, so a value the server did not send reads as null. The card list holds CardResponseBean
 * items.
 */
package com.torrorio.service.responseBean;

import java.io.Serializable;
import java.util.List;

//客户信息返回对象
public class ClientInfoResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientName;		//客户姓名

	private String loginID;		//登录账号

	/**
	 * Integer rather than int, so an absent value stays null instead of reading as 0; 1 and 2 are
	 * the only codes named.
	 */
	private Integer sex;		//性别（1.男，2.女）

	private String clientID;		//证件号码

	private String mobile;		//手机号码

	private String email;		//电子邮件

	private String address;		//地址

	private String postcode;		//邮编

	private Integer isSendMessage;		//是否推送消息

	/**
	 * Integer, so a missing score is null and must be checked before unboxing.
	 */
	private Integer score;		//积分

	private String rankName;		//会员等级

	private String recommendName;		//推荐人

	private String recommend;		//推荐码

	/**
	 * Holds the list object the caller passed in, so later changes to that list show through this
	 * bean.
	 */
	private List<CardResponseBean> cardList;		//银行卡列表

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getLoginID() {
		return loginID;
	}

	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setIsSendMessage(Integer isSendMessage) {
		this.isSendMessage = isSendMessage;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getRankName() {
		return rankName;
	}

	public void setRankName(String rankName) {
		this.rankName = rankName;
	}

	public String getRecommendName() {
		return recommendName;
	}

	public void setRecommendName(String recommendName) {
		this.recommendName = recommendName;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public List<CardResponseBean> getCardList() {
		return cardList;
	}

	/**
	 * Stores the reference as given; no copy is made.
	 */
	public void setCardList(List<CardResponseBean> cardList) {
		this.cardList = cardList;
	}

}
