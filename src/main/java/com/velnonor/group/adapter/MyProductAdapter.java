/*
 * Builds one row per investment record, where each record is a map of string fields, and shows the
 * name, amounts, rate, duration, end date and a status badge. checkNull turns every map value into
 * display text. The badge is chosen from settlementStatus first and orderStatus second. Rows
 * alternate between a gray and a transparent background, and every field of a recycled row is set
 * again on each call.
 */
package com.velnonor.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnonor.group.R;

import java.util.List;
import java.util.Map;

/**
 * 
* @Description 我的投资Adapter
 */
public class MyProductAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String, String>> proList;
	
	/**
	 * msgType is accepted but not stored.
	 */
	public MyProductAdapter(Context context, List<Map<String, String>> proList, int msgType){
		this.context = context;
		this.proList = proList;
	}
	
	@Override
	public int getCount() {
		return proList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> pro = proList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_myproduct_item, null);
			viewHolder.productName = (TextView) convertView.findViewById(R.id.my_product_name);
			viewHolder.totalAmountAndInterest = (TextView) convertView.findViewById(R.id.my_product_totalamountandinterest);
			viewHolder.rate = (TextView) convertView.findViewById(R.id.my_product_rate);
			viewHolder.duration = (TextView) convertView.findViewById(R.id.my_product_duration);
			viewHolder.endDate = (TextView) convertView.findViewById(R.id.my_product_enddate);
			viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.my_product_order_status);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.my_product_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Even positions are gray and odd ones transparent. This is set on every call because a
		// recycled row keeps its last background.
		if(position % 2 == 0){
			viewHolder.layout.setBackgroundResource(R.color.bg_gray);
		}else{
			viewHolder.layout.setBackgroundColor(0x00000000);//完全透明
		}
		
		// 设置状态
		String settlementStatus = checkNull(pro.get("settlementStatus"));	//settlementStatus 用这个字段来判断状态
		String order_status = checkNull(pro.get("orderStatus"));	//orderStatus 用这个字段来判断状态
		// A settlementStatus of "4" wins whatever orderStatus holds. Only otherwise does
		// orderStatus choose the badge: "0" gives the confirming badge, "1" or "2" the in-effect
		// badge, and any other value, an empty one included, hides it.
		if(settlementStatus.equals("4")){//已结算
			viewHolder.orderStatus.setText("已结算");
			viewHolder.orderStatus.setBackgroundResource(R.drawable.order_settle);
			viewHolder.orderStatus.setVisibility(View.VISIBLE);
		} 
		else if(order_status.equals("0")){
			viewHolder.orderStatus.setText("确认中");
			viewHolder.orderStatus.setBackgroundResource(R.drawable.order_sure);
			viewHolder.orderStatus.setVisibility(View.VISIBLE);
		}
		else if(order_status.equals("1") || order_status.equals("2")){
			viewHolder.orderStatus.setText("已生效");
			viewHolder.orderStatus.setBackgroundResource(R.drawable.order_force);
			viewHolder.orderStatus.setVisibility(View.VISIBLE);
		}
		else{
			// Clearing the text and hiding the badge keep a recycled row from showing the previous
			// record's badge.
			viewHolder.orderStatus.setText("");
			viewHolder.orderStatus.setVisibility(View.GONE);
		}
		
		// 设置其他属性
		viewHolder.productName.setText(checkNull(pro.get("productName")));
		viewHolder.endDate.setText("到期时间："+checkNull(pro.get("endDate")));
		// Values are shown as given, with only a prefix and a unit added, so a duration of "6"
		// becomes "投资期限：6个月".
		viewHolder.duration.setText("投资期限："+checkNull(pro.get("duration"))+"个月");
		viewHolder.rate.setText("年化收益："+checkNull(pro.get("rate"))+"%");
		viewHolder.totalAmountAndInterest.setText("到期本息："+checkNull(pro.get("totalAmountAndInterest")));
		return convertView;
	}
		
	/**
	 * Only the four-letter string "null" becomes empty text. Every other value, a Java null
	 * included, goes through string concatenation, so an absent key yields the text null.
	 */
	protected String checkNull(Object object) {
		String result = "";
		if (!"null".equals(object)) {
			result = result + object;
		}
		return result;
	}
	/**
	 * Returns "0" for the string "null". Otherwise it returns the value's text cut at its first
	 * dot, but only when that dot is not the first character: "12.50" gives "12", ".5" stays ".5"
	 * and "300" stays "300".
	 */
	protected String checkMoney(Object obj) {
		String result = "0";
		if (!"null".equals(obj)) {
			
			String money = String.valueOf(obj);
			if(money.indexOf(".")>0){
				money = money.substring(0, money.indexOf("."));
			}
			result = money;
		}
		return result;
	}
	public class ViewHolder{
		TextView productName;
		TextView orderStatus;
		TextView duration;// 投资期限
		TextView endDate;//到期时间
		TextView totalAmountAndInterest;// 本息总额
		TextView rate;//年化收益率
		RelativeLayout layout ;
	}

}
