/*
 * Shows MyMessageResponseBean messages as rows with an icon, a content text and a date. A single
 * msgType, fixed when the adapter is built, chooses the icon for all rows, and the row background
 * alternates by position. Content passes through changeLine before display, and DateUtils.getDate
 * formats the date as month and day.
 */
package com.velnonor.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.utils.DateUtils;
import com.velnonor.group.utils.StringUtils;
import com.torrorio.service.responseBean.MyMessageResponseBean;

import java.util.List;

/**
 * 
* @Description 消息列表Adapter
 */
public class MessageAdapter extends BaseAdapter{
	
	private Context context;
	private int msgType;
	/**
	 * Held by reference, and the adapter has no setter to replace it.
	 */
	private List<MyMessageResponseBean> proList;
	
	public MessageAdapter(Context context, List<MyMessageResponseBean> proList, int msgType){
		this.context = context;
		this.proList = proList;
		this.msgType = msgType;
	}
	
	@Override
	public int getCount() {
		return proList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read before any view work, so a position past the end of the list throws here.
		MyMessageResponseBean pro = proList.get(position) ;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_message_item, null);
			viewHolder.message_item_content = (TextView) convertView.findViewById(R.id.message_item_content);
			viewHolder.message_item_date = (TextView) convertView.findViewById(R.id.message_item_date);
			viewHolder.message_item_icon_pic = (ImageView) convertView.findViewById(R.id.message_item_icon_pic);
			viewHolder.message_item_bg = (RelativeLayout) convertView.findViewById(R.id.message_item_bg);
			// The icon is applied only when a row is inflated: msgType is the same for every row.
			// A msgType of 1 uses the horn icon; any other value keeps the layout's own icon.
			if(msgType == 1 ){
				viewHolder.message_item_icon_pic.setImageResource(R.drawable.msg_horn);
			}
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, since a reused row may have been inflated for the other parity.
		if((position)%2 == 1){
			// For example, positions 0, 1 and 2 get no background, blue and no background.
			viewHolder.message_item_bg.setBackgroundResource(R.color.bg_blue);
		} else {
			viewHolder.message_item_bg.setBackgroundResource(0);
		}
		
		String content = changeLine(pro.getContent());
		viewHolder.message_item_content.setText(content);
		viewHolder.message_item_date.setText(DateUtils.getDate(pro.getCreateDate(), "MM月dd日"));	
		
		return convertView;
	}
	/**
	 * 自动换行
	 */
	protected String changeLine(String longStr) {
		String retrunStr = longStr;
		if (StringUtils.getWordCount(longStr) >= 39) {
			retrunStr = longStr.replace("】", " 】");
		}
		return retrunStr;
	}
	
	public class ViewHolder{
		TextView message_item_content;
		TextView message_item_date;
		ImageView message_item_icon_pic;
		RelativeLayout message_item_bg;
		
	}

}
