/*
 * Turns JSON from the server into response beans: a product detail object with its deadline rate
 * list, and a client info object with its bank cards. Client fields go through checkStr and
 * checkInt, which map a JSON null to "" or -1. Both converters catch JSONException and still
 * return their bean, filled only up to the key that failed. The list is attached only when every
 * entry parsed.
 */
package com.velnonor.group.utils;

import com.torrorio.service.responseBean.CardResponseBean;
import com.torrorio.service.responseBean.ClientInfoResponseBean;
import com.torrorio.service.responseBean.DetailProductResponseBean;
import com.torrorio.service.responseBean.ProductsDeadlineResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertUtil {

	/**
	 * Json数据转换为产品bean
	 * 
	 * @param productDetailsJo
	 * @return
	 */
	public static DetailProductResponseBean convertJsonToProductBean(JSONObject productDetailsJo) {
		// Created before the try so it is always returned; a missing or mistyped key leaves every
		// later field at its default and the deadline list unset.
		DetailProductResponseBean detailProductResponseBean = new DetailProductResponseBean();
		List<ProductsDeadlineResponseBean> productDeadlineList = new ArrayList<ProductsDeadlineResponseBean>();
		try {
			detailProductResponseBean.setProductID(productDetailsJo.getInt("productID"));
			detailProductResponseBean.setProductName(productDetailsJo.getString("productName"));
			detailProductResponseBean.setProductNameAb(productDetailsJo.getString("productNameAb"));
			detailProductResponseBean.setProductStatus(productDetailsJo.getString("productStatus"));
			detailProductResponseBean.setProductSize(productDetailsJo.getString("productSize"));
			detailProductResponseBean.setCustodianBank(productDetailsJo.getString("custodianBank"));
			detailProductResponseBean.setProductType(productDetailsJo.getString("productType"));
			detailProductResponseBean.setInvestObject(productDetailsJo.getString("investObject"));
			detailProductResponseBean.setRemarks(productDetailsJo.getString("remarks"));
			detailProductResponseBean.setCapitalInvestment(productDetailsJo.getString("capitalInvestment"));
			detailProductResponseBean.setRepaymentSource(productDetailsJo.getString("repaymentSource"));
			detailProductResponseBean.setRiskControl(productDetailsJo.getString("riskControl"));
			detailProductResponseBean.setExtendedObject(productDetailsJo.getString("extendedObject"));
			detailProductResponseBean.setProductAdvantage(productDetailsJo.getString("productAdvantage"));
			detailProductResponseBean.setProductComparison(productDetailsJo.getString("productComparison"));

			// The +"" does nothing after getString, but after getDouble it gives Java's double
			// text, so 12.5 becomes "12.5" and a whole number 8 becomes "8.0".
			detailProductResponseBean.setSecurityGuarantees(productDetailsJo.getString("securityGuarantees")+"");
			detailProductResponseBean.setSubscriptionAmount(productDetailsJo.getDouble("subscriptionAmount")+"");
			detailProductResponseBean.setAnnualRevenue(productDetailsJo.getDouble("annualRevenue")+"");
			detailProductResponseBean.setRecommend(productDetailsJo.getInt("recommend"));
			detailProductResponseBean.setSettlementType(productDetailsJo.getString("settlementType"));

			detailProductResponseBean.setDescription(productDetailsJo.getString("description"));

			detailProductResponseBean.setFeature(productDetailsJo.getString("feature"));

			// Each entry must carry deadLine and all five rate keys; one missing key ends the
			// parse, and setDeadlineList is never reached.
			JSONArray jsonArray = productDetailsJo.getJSONArray("deadlineList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				ProductsDeadlineResponseBean productsDeadlineResponseBean = new ProductsDeadlineResponseBean();
				productsDeadlineResponseBean.setDeadLine(jo.getString("deadLine"));
				productsDeadlineResponseBean.setRate5M10(jo.getDouble("rate5M10") + "");
				productsDeadlineResponseBean.setRate10M50(jo.getDouble("rate10M50") + "");
				productsDeadlineResponseBean.setRate50M100(jo.getDouble("rate50M100") + "");
				productsDeadlineResponseBean.setRate100M300(jo.getDouble("rate100M300") + "");
				productsDeadlineResponseBean.setRateM300(jo.getDouble("rateM300") + "");
				productDeadlineList.add(productsDeadlineResponseBean);
			}
			detailProductResponseBean.setDeadlineList(productDeadlineList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailProductResponseBean;
	}

	/**
	 * message must be JSON object text; if it is not, the constructor throws, which is caught, and
	 * an empty bean is returned.
	 */
	public static ClientInfoResponseBean convertToClientInfoResponseBean(String message) {
		ClientInfoResponseBean clientInfoResponseBean = new ClientInfoResponseBean();
		List<CardResponseBean> cardList = new ArrayList<CardResponseBean>();
		JSONObject jo;
		try {
			jo = new JSONObject(message);
			// checkStr and checkInt only soften JSON null; a key that is absent still throws from
			// jo.get and stops the parse here.
			clientInfoResponseBean.setClientName(checkStr(jo,"clientName"));
			clientInfoResponseBean.setLoginID(checkStr(jo,"loginID"));
			clientInfoResponseBean.setSex(checkInt(jo,"sex"));
			clientInfoResponseBean.setClientID(checkStr(jo,"clientID"));
			clientInfoResponseBean.setMobile(checkStr(jo,"mobile"));
			clientInfoResponseBean.setEmail(checkStr(jo,"email"));
			clientInfoResponseBean.setAddress(checkStr(jo,"address"));
			clientInfoResponseBean.setPostcode(checkStr(jo,"postcode"));
			clientInfoResponseBean.setIsSendMessage(checkInt(jo,"isSendMessage"));
			clientInfoResponseBean.setScore(checkInt(jo,"score"));
			clientInfoResponseBean.setRankName(checkStr(jo,"rankName"));
			clientInfoResponseBean.setRecommendName(checkStr(jo,"recommendName"));
			clientInfoResponseBean.setRecommend(checkStr(jo,"recommend"));
			
			// Card fields are read with plain getString, and the card list is set only after every
			// card parsed.
			JSONArray jsonArray = jo.getJSONArray("cardList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject cardJo = jsonArray.getJSONObject(i);
				CardResponseBean cardResponseBean = new CardResponseBean();
				cardResponseBean.setBankName(cardJo.getString("bankName"));
				cardResponseBean.setCardNumber(cardJo.getString("cardNumber"));
				cardList.add(cardResponseBean);
			}
			clientInfoResponseBean.setCardList(cardList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clientInfoResponseBean;
	}
	
	/**
	 * JSON null prints as "null", so {"sex":null} gives -1 while {"sex":1} gives 1; a value that
	 * cannot be read as an int makes getInt throw.
	 */
	public static int checkInt(JSONObject jo, String name) throws JSONException{
		if(jo.get(name) == null || "null".equals(jo.get(name)+"")){
			return -1;
		}
		return jo.getInt(name);
	}
	
	/**
	 * Same test as checkInt but yields "", so {"email":null} gives "" instead of the text "null".
	 */
	public static String checkStr(JSONObject jo, String name) throws JSONException{
		if("null".equals(jo.get(name)+"")){
			return "";
		}
		return jo.getString(name);
	}
	
}
