/*
 * Lists CompanyMessageResponseBean items as rows with a picture, a title and a date. The adapter
 * keeps the caller's list by reference, so clearList empties that same list, and setList swaps in
 * another. Neither one notifies the view. getView fills a new or recycled row through a ViewHolder
 * and asks the shared ImageLoader to put each item's image into the row's picture.
 */
package com.velnonor.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.utils.ImageLoader;
import com.torrorio.service.responseBean.CompanyMessageResponseBean;

import java.util.ArrayList;
import java.util.List;

public class DynamicDetailsAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageLoader;
	/**
	 * The empty list set here is replaced by the constructor's argument.
	 */
	private List<CompanyMessageResponseBean> companyMessage = new ArrayList<CompanyMessageResponseBean>();


	public DynamicDetailsAdapter(Context context, List<CompanyMessageResponseBean> list) {
		this.context = context;
		this.companyMessage = list;
		// Obtained once per adapter and reused for every row.
		imageLoader = ImageLoader.getInstance(context);
	}
	
	public void clearList(){
		this.companyMessage.clear();
	}
	
	public void setList(List<CompanyMessageResponseBean> list){
		this.companyMessage = list;
	}

	@Override
	public int getCount() {
		return companyMessage.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		CompanyMessageResponseBean companyMessageResponseBean = companyMessage.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_dynamic_item, null);
			viewHolder.dynamic_item_pic =  (ImageView) convertView.findViewById(R.id.dynamic_item_pic);
			viewHolder.dynamic_item_title = (TextView) convertView.findViewById(R.id.dynamic_item_content);
			viewHolder.dynamic_item_date = (TextView) convertView.findViewById(R.id.dynamic_item_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.dynamic_item_title.setText(companyMessageResponseBean.getTitle());
		// Keeps only the text before the first space of the creation date, so a value such as "day
		// time" shows as "day", and a value with no space is shown whole.
		viewHolder.dynamic_item_date.setText(companyMessageResponseBean.getCreateDate().split(" ")[0]);
		// Called on every getView, so a recycled row's picture is replaced by the current item's
		// image.
		imageLoader.DisplayImage(companyMessageResponseBean.getImgURL(),viewHolder.dynamic_item_pic);
		return convertView;
	}

	public  class ViewHolder {
		ImageView dynamic_item_pic;
		TextView dynamic_item_title;
		TextView dynamic_item_date;
		TextView dynamic_item_content;
	}

}
