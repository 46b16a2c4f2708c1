/*
 * Returns the full description of one product to the client: identity, status, descriptive text,
 * amounts, settlement type and the list of terms with their rates. Scalar values are strings or
 * boxed Integers passed through unchanged. The term list is held by reference, so the bean shares
 * it with whoever set it.
 */
package com.torrorio.service.responseBean;

import java.io.Serializable;
import java.util.List;

public class DetailProductResponseBean  implements Serializable{

	/**
	 * Fixed at 1, so compatible field changes keep older serialized copies readable; fields absent
	 * from the stream read back as null.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * A boxed Integer, so it is null until set, and unboxing a null throws NullPointerException.
	 */
	private Integer productID;// 产品
	
	private String productName;// 产品名称
	
	private String productNameAb;// 产品名称缩写
	
	private String productStatus;// 产品状态
	
	private String productSize;// 产品规模
	
	private String custodianBank;// 托管行
	
	/**
	 * Stored as free text; nothing here limits it to the kinds the comment lists.
	 */
	private String productType;// 产品类型：（理财产品。银行理财；理财产品固定收益类；证券投资基金认购）
	
	private String investObject;// 投资对象
	
	private String remarks;// 备注
	
	private String capitalInvestment;// 资金投向
	
	private String repaymentSource;// 还款来源
	
	private String riskControl;// 风控
	
	private String extendedObject;// 延展对象
	
	private String productAdvantage;// 产品优劣
	
	private String productComparison;// 同类产品
	
	private String securityGuarantees;// 安全保障
	
	/**
	 * The amount is text, so any range check or arithmetic requires parsing by the caller.
	 */
	private String subscriptionAmount;// 认购金额
	
	/**
	 * The annual return is also text, so a value like "8.5%" is kept exactly as received and has
	 * to be parsed before any calculation.
	 */
	private String annualRevenue;// 年化收益
	
	private String settlementType;// 结算类型
	
	/**
	 * Each element is a ProductsDeadlineResponseBean, which carries one term with its rate for
	 * each amount band. The field is null until set, and an empty list means no terms.
	 */
	private List<ProductsDeadlineResponseBean> deadlineList;//日期期限
	
	/**
	 * Any Integer or null is accepted; the listed codes are not enforced.
	 */
	private Integer recommend;// 推荐 1：新产品，2：推荐
	
	private String feature;//产品特点
	
	private String description;//描述

	
	public String getAnnualRevenue() {
		return annualRevenue;
	}

	public void setAnnualRevenue(String annualRevenue) {
		this.annualRevenue = annualRevenue;
	}

	public String getSubscriptionAmount() {
		return subscriptionAmount;
	}

	public void setSubscriptionAmount(String subscriptionAmount) {
		this.subscriptionAmount = subscriptionAmount;
	}
	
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

	public String getInvestObject() {
		return investObject;
	}

	public void setInvestObject(String investObject) {
		this.investObject = investObject;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getCapitalInvestment() {
		return capitalInvestment;
	}

	public void setCapitalInvestment(String capitalInvestment) {
		this.capitalInvestment = capitalInvestment;
	}

	public String getRepaymentSource() {
		return repaymentSource;
	}

	public void setRepaymentSource(String repaymentSource) {
		this.repaymentSource = repaymentSource;
	}

	public String getRiskControl() {
		return riskControl;
	}

	public void setRiskControl(String riskControl) {
		this.riskControl = riskControl;
	}

	public String getExtendedObject() {
		return extendedObject;
	}

	public void setExtendedObject(String extendedObject) {
		this.extendedObject = extendedObject;
	}

	public String getProductAdvantage() {
		return productAdvantage;
	}

	public void setProductAdvantage(String productAdvantage) {
		this.productAdvantage = productAdvantage;
	}

	public String getProductComparison() {
		return productComparison;
	}

	public void setProductComparison(String productComparison) {
		this.productComparison = productComparison;
	}

	public String getSecurityGuarantees() {
		return securityGuarantees;
	}

	public void setSecurityGuarantees(String securityGuarantees) {
		this.securityGuarantees = securityGuarantees;
	}

	/**
	 * Returns the stored list itself, so adding or removing elements through it changes this
	 * bean's contents.
	 */
	public List<ProductsDeadlineResponseBean> getDeadlineList() {
		return deadlineList;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * through getDeadlineList.
	 */
	public void setDeadlineList(List<ProductsDeadlineResponseBean> deadlineList) {
		this.deadlineList = deadlineList;
	}

	public Integer getRecommend() {
		return recommend;
	}

	public void setRecommend(Integer recommend) {
		this.recommend = recommend;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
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
	

	
}
