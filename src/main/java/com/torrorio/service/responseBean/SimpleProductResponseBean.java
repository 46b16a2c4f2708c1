/*
 * Returns the summary fields for one product in a list: identity, status, description, size,
 * custodian, type, annual return, settlement type, recommend code and feature code. Every value is
 * stored and returned unchanged.
 */
package com.torrorio.service.responseBean;

import java.io.Serializable;

public class SimpleProductResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed Integer; null until set, and unboxing a null throws NullPointerException.
	 */
	private Integer productID; // 产品ID RequestBean
	
	private String productName; // 产品名称RequestBean
	
	private String productNameAb; //产品简称RequestBean
	
	private String productStatus; // 产品状态
	
	private String description;//描述
	
	private String productSize; // 产品规模
	
	private String custodianBank; // 托管行
	
	/**
	 * A string code, so "1" through "6" are matched as text, and nothing here rejects other
	 * values.
	 */
	private String productType; // 产品类型（理财产品。银行理财；理财产品固定收益类；证券投资基金认购） 投资对象
	
								//1:私募证券，2:私募股权，3:新三板
								//4:银行理财,5:贸易融资,6:个人小额贷款
	private String annualRevenue; // 年化收益RequestBean
	
	/**
	 * Free text with no fixed codes.
	 */
	private String settlementType; // 结算类型
	
	/**
	 * Any Integer, or null, is accepted.
	 */
	private Integer recommend;// 推荐 1：新产品，2：推荐
	
	/**
	 * A string as well, so a feature code such as "0" has to be compared with equals on the text,
	 * and unlisted values pass through unchanged.
	 */
	private String feature;//特点，0：普通，1：阳光私募,2:基金定制，3，优先收益权
	
	public Integer getProductID() {
		return productID;
	}

	public void setProductID(Integer productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductNameAb() {
		return productNameAb;
	}

	public void setProductNameAb(String productNameAb) {
		this.productNameAb = productNameAb;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}

	public String getProductSize() {
		return productSize;
	}

	public void setProductSize(String productSize) {
		this.productSize = productSize;
	}

	public String getCustodianBank() {
		return custodianBank;
	}

	public void setCustodianBank(String custodianBank) {
		this.custodianBank = custodianBank;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getAnnualRevenue() {
		return annualRevenue;
	}

	public void setAnnualRevenue(String annualRevenue) {
		this.annualRevenue = annualRevenue;
	}

	public Integer getRecommend() {
		return recommend;
	}

	public void setRecommend(Integer recommend) {
		this.recommend = recommend;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getFeature() {
		return feature;
	}

	public void setSettlementType(String settlementType) {
		this.settlementType = settlementType;
	}

	public String getSettlementType() {
		return settlementType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	

}
