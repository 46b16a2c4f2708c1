/*
 * Builds message beans holding content and a creation date converted by DateUtils.getDate from a
 * JSON array.
 */
package com.velnonor.group.utils;

import com.torrorio.service.responseBean.MyMessageResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils{ 
	
	
	
	public static List<MyMessageResponseBean> convertJsonToMessageBean(JSONArray jsonArray) {
		List<MyMessageResponseBean> myMessageList = new ArrayList<MyMessageResponseBean>();
		// A null array yields an empty list; a JSONException ends the loop and returns the
		// messages parsed before it.
		if(jsonArray!=null){
			try {
				// These prints go to standard output only and do not affect the result.
				System.out.print(jsonArray.length());
				for (int i= 0; i < jsonArray.length(); i++) {
					
					JSONObject jo = jsonArray.getJSONObject(i);
					System.out.print(jo.getString("createDate"));
					MyMessageResponseBean myMessageResponseBean = new MyMessageResponseBean();
					myMessageResponseBean.setContent(jo.getString("content"));
					myMessageResponseBean.setCreateDate(DateUtils.getDate(jo.getString("createDate")));
						
					myMessageList.add(myMessageResponseBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return myMessageList;
	}
	
	
	
}
