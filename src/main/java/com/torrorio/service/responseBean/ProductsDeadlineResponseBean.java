/*
 * Describes one investment term of a product, with an expected rate for each of five subscription
 * amount bands. All values pass through the accessors unchanged.
 */
package com.torrorio.service.responseBean;

import java.io.Serializable;

public class ProductsDeadlineResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both identifiers are boxed Integers, so they may be null, and unboxing a null throws
	 * NullPointerException.
	 */
	private Integer deadLineID;//期限id
	
	private Integer productID;//产品id
	
	private String deadLine;//日期期限
	
					//金额区间
	private String rate5M10;//5到10万收益率
	
	/**
	 * Rates are kept as text, so callers must parse a value before they can compare bands
	 * numerically.
	 */
	private String rate10M50;//10到50万收益率
	
	private String rate50M100;//50到100万收益率
	
	private String rate100M300;//100到300万收益率
	
	private String rateM300;//300万以上收益率

	public Integer getDeadLineID() {
		return deadLineID;
	}

	public void setDeadLineID(Integer deadLineID) {
		this.deadLineID = deadLineID;
	}

	public Integer getProductID() {
		return productID;
	}

	public void setProductID(Integer productID) {
		this.productID = productID;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public String getRate5M10() {
		return rate5M10;
	}

	/**
	 * The parameter name differs from the field only in case, rate5m10 against rate5M10, so the
	 * bare assignment writes the field. If the parameter were renamed to match the field exactly,
	 * the line would assign the parameter to itself. The next three setters rely on the same
	 * difference.
	 */
	public void setRate5M10(String rate5m10) {
		rate5M10 = rate5m10;
	}

	public String getRate10M50() {
		return rate10M50;
	}

	public void setRate10M50(String rate10m50) {
		rate10M50 = rate10m50;
	}

	public String getRate50M100() {
		return rate50M100;
	}

	public void setRate50M100(String rate50m100) {
		rate50M100 = rate50m100;
	}

	public String getRate100M300() {
		return rate100M300;
	}

	public void setRate100M300(String rate100m300) {
		rate100M300 = rate100m300;
	}

	public String getRateM300() {
		return rateM300;
	}

	public void setRateM300(String rateM300) {
		this.rateM300 = rateM300;
	}

	
	
}
