/*
 * Shows a red-dot ImageView when a "MY_MSG_SEND_TAG" broadcast arrives. The receiver registers
 * itself with the given context in its constructor and stays registered until unregister is called
 * on that same context.
 */
package com.velnonor.group.activitygroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

/**
 * 收到消息广播时显示红点
 */
public class MessageReceiver extends BroadcastReceiver {

	private Context context;
	private ImageView red_dot_iv;
	
	/**
	 * Registers itself for "MY_MSG_SEND_TAG" on construction. Each instance must be unregistered
	 * exactly once through unregister.
	 */
	public MessageReceiver(Context context ,ImageView red_dot_iv){
		this.context = context;
		this.red_dot_iv = red_dot_iv;
		IntentFilter sysMsgFilter = new IntentFilter("MY_MSG_SEND_TAG");
		context.registerReceiver(this , sysMsgFilter);
	}
	public void unregister(){
			context.unregisterReceiver(this);
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		// Only makes the dot visible; nothing in this receiver hides it again.
		if(intent.getAction().equals("MY_MSG_SEND_TAG")){
			red_dot_iv.setVisibility(View.VISIBLE);
		}
	}
	

}
