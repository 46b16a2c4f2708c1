/*
 * Lists SimpleProductResponseBean products with name, type, settlement type, annual revenue and a
 * recommended marker. The list is the caller's own object, so clearList empties it for the caller
 * too, and setList swaps in another. Neither one notifies the view, so notifyDataSetChanged is
 * needed afterwards for the list to redraw. getItem returns the bean itself, and getItemId returns
 * the position.
 */
package com.velnonor.group.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.group.R;
import com.torrorio.service.responseBean.SimpleProductResponseBean;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The empty list set here is replaced by the constructor's argument.
	 */
	private List<SimpleProductResponseBean> simpleProductList = new ArrayList<SimpleProductResponseBean>();


	public ProductAdapter(Context context, List<SimpleProductResponseBean> simpleProductList) {
		this.context = context;
		this.simpleProductList = simpleProductList;
	}
	
	public void clearList(){
		this.simpleProductList.clear();
	}
	
	public void setList(List<SimpleProductResponseBean> list){
		this.simpleProductList = list;
	}

	@Override
	public int getCount() {
		return simpleProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return simpleProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When the list is empty, null is returned before any element is read.
		if(simpleProductList.size()==0){
			return null;
		}
		SimpleProductResponseBean simpleProductResponseBean = simpleProductList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_product_item, null);
			viewHolder.product_item_name = (TextView) convertView.findViewById(R.id.product_item_name);
			viewHolder.product_item_type = (TextView) convertView.findViewById(R.id.product_item_type);
			viewHolder.product_item_bank = (TextView) convertView.findViewById(R.id.product_item_bank);
			viewHolder.product_item_persent = (TextView) convertView.findViewById(R.id.product_item_persent);
			viewHolder.product_item_persent2 = (TextView) convertView.findViewById(R.id.product_item_persent2);
			viewHolder.product_rec_iv = (ImageView) convertView.findViewById(R.id.product_rec_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.product_item_name.setText(simpleProductResponseBean.getProductNameAb());
		viewHolder.product_item_type.setText(simpleProductResponseBean.getProductType());
		viewHolder.product_item_bank.setText(simpleProductResponseBean.getSettlementType());
		// The revenue is turned into text by concatenating it with an empty string.
		viewHolder.product_item_persent.setText(simpleProductResponseBean.getAnnualRevenue()+"");
		// The null check comes first, so a missing recommend value hides the marker instead of
		// failing when it is unboxed. Only a value of 1 shows the marker.
		if(simpleProductResponseBean.getRecommend()!=null && simpleProductResponseBean.getRecommend()==1){
			viewHolder.product_rec_iv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.product_rec_iv.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to BaseAdapter.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public  class ViewHolder {
		TextView product_item_name;
		TextView product_item_type;
		TextView product_item_bank;
		TextView product_item_persent;
		TextView product_item_persent2;
		ImageView product_rec_iv;
	}

}
