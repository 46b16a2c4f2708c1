/*
 * Builds the rows of a chat list from the ChatMessage list that setMessagelist hands in.
 * setMessagelist must run before the list view asks for a count. Each row inflates one layout
 * holding both a left and a right bubble, and getView shows only one of them, picked by whether
 * the message comes from the service side. A ViewHolder kept in the row's tag stores the looked-up
 * views, so recycled rows skip the findViewById calls.
 */
package com.velnonor.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.entity.ChatMessage;
import com.velnonor.group.utils.StringUtils;

import java.util.List;

/**
 * 
* @Description 聊天室列表Adapter
 */
public class ChatListAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Held by reference, not copied, and null until setMessagelist runs, so getCount and getView
	 * need that call first.
	 */
	private List<ChatMessage> messagelist;
	public ChatListAdapter(Context context){
		this.context = context;
	}
	/**
	 * Does not notify observers, so notifyDataSetChanged is needed afterwards for the list to
	 * redraw.
	 */
	public void setMessagelist(List<ChatMessage> messagelist) {
		this.messagelist = messagelist;
	}
	@Override
	public int getCount() {
		return messagelist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the message, so callers that need the message
		// read it from the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_room_item, null);
			viewHolder.chat_left_content = (TextView) convertView.findViewById(R.id.chat_text_content);
			viewHolder.chat_right_content = (TextView) convertView.findViewById(R.id.chat_text_right_content);
			viewHolder.chat_left_layout = convertView.findViewById(R.id.chat_list_left_layout);
			viewHolder.chat_right_layout = convertView.findViewById(R.id.chat_list_right_layout);
			viewHolder.serviceName = (TextView) convertView.findViewById(R.id.chat_text_servicename);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.chat_text_usernamename);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChatMessage message = messagelist.get(position);
		String content = message.getContent();
		// The text goes through ToDBC first and stringFilter second, and the result is what either
		// bubble shows.
		content=StringUtils.stringFilter(StringUtils.ToDBC(content));
		// An isService of 0 shows the left bubble with the nickname in serviceName, and any other
		// value shows the right bubble with the nickname in userName. Each branch sets the
		// visibility of both layouts, so a recycled row never keeps the other side visible.
		if(message.getIsService()==0){
			viewHolder.chat_right_layout.setVisibility(View.GONE);
			viewHolder.chat_left_layout.setVisibility(View.VISIBLE);
			viewHolder.chat_left_content.setText(content);
			viewHolder.serviceName.setText(message.getNickname());
		}else {
			viewHolder.chat_right_content.setText(content);
			viewHolder.chat_left_layout.setVisibility(View.GONE);
			viewHolder.chat_right_layout.setVisibility(View.VISIBLE);
			viewHolder.userName.setText(message.getNickname());
		}
		return convertView;
	}
	
	public class ViewHolder{
		TextView chat_left_content;
		TextView chat_right_content;
		TextView serviceName;
		TextView userName;
		View chat_left_layout;
		View chat_right_layout;
	}

}
