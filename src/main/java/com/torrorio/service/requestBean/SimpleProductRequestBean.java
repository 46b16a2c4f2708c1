/*
 * Holds the short set of product fields a list request sends. Values pass through the accessors
 * unchanged.
 */
package com.torrorio.service.requestBean;

import java.io.Serializable;

public class SimpleProductRequestBean   implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String productName;//产品名称，产品名称缩写
	
	private String productStatus;//产品状态
	
	/**
	 * Any Integer, including null, is accepted here, whatever codes the comment lists.
	 */
	private Integer recommend;//推荐 1：新产品，2：推荐
	
	private String deadLine;//日期期限
	
	/**
	 * The amount is text, so callers parse it themselves.
	 */
	private String subscriptionAmount;//认购金额

	
	
	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}

	public Integer getRecommend() {
		return recommend;
	}

	public void setRecommend(Integer recommend) {
		this.recommend = recommend;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public String getSubscriptionAmount() {
		return subscriptionAmount;
	}

	public void setSubscriptionAmount(String subscriptionAmount) {
		this.subscriptionAmount = subscriptionAmount;
	}

	
	
	
}
