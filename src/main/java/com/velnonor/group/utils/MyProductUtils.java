/*
 * Flattens a JSON array of order records into a list of maps from field name to text value, one
 * map per record, so callers read fields by key without a bean class.
 */
package com.velnonor.group.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductUtils{	
	
	public static List<Map<String, String>> convertJsonToProductBean(JSONArray jsonArray) {
		List<Map<String, String>> myProductList = new ArrayList<Map<String, String>>();
		// jsonArray must be non-null; there is no null check here, and only JSONException is
		// caught.
		try {
			
			for (int i= 0; i < jsonArray.length(); i++) {
				Map<String, String> myProduct  = new HashMap<String, String>();
				JSONObject jo = jsonArray.getJSONObject(i);
					// Only orderID must be an int; the other fields take any JSON type through
					// get+"", so 5.5 becomes "5.5" and a JSON null becomes the text "null".
					myProduct.put("orderID", jo.getInt("orderID")+"");
					myProduct.put("orderStatus", jo.get("orderStatus")+"");
					myProduct.put("contractNumber", jo.get("contractNumber")+"");
					myProduct.put("productName", jo.get("productName")+"");
					myProduct.put("contractNumber", jo.get("contractNumber")+"");
					myProduct.put("settlementStatus", jo.get("settlementStatus")+"");
					
					myProduct.put("amount", jo. get("amount")+"");
					myProduct.put("rate", jo. get("rate")+"");
					myProduct.put("duration", jo. get("duration")+"");
					myProduct.put("interestFrom", jo. get("interestFrom")+"");
					myProduct.put("startDate", jo. get("startDate")+"");
					
				
					myProduct.put("endDate", jo. get("endDate")+"");
					
					myProduct.put("confirmTS", jo. get("confirmTS")+""); 
					
					myProduct.put("totalBeforeInterest", jo. get("totalBeforeInterest")
							+"");
					myProduct.put("totalAfterInterest",jo. get("totalAfterInterest")
							+"");
					myProduct.put("totalInterest",jo. get("totalInterest")+"");
					myProduct.put("totalAmountAndInterest", jo. get("totalAmountAndInterest")
							+"");
					myProduct.put("confirmAmount",jo. get("confirmAmount")+"");
					myProduct.put("settlementType",jo. get("settlementType")+"");
					myProduct.put("monthlyInterest",jo. get("monthlyInterest")+"");
					myProduct.put("renewApplicationStatus", jo. get("renewApplicationStatus")
							+"");
					myProduct.put("renewalStatus", jo. get("renewalStatus")+"");
				// The map is added only after all keys were read, so a record missing a key is
				// dropped, and the list holds the records parsed before it.
				myProductList.add(myProduct);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return myProductList;
	}
	
	
	
}
