/*
 * Serializable response object for one bank card, holding the bank name and card number as plain
 * strings; ClientInfoResponseBean carries a list of these.
 */
package com.torrorio.service.responseBean;

import java.io.Serializable;

//银行卡返回对象
public class CardResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bankName;		//开户银行

	private String cardNumber;		//卡号

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

}
