package com.velnonor.group.activitygroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.velnonor.group.R;

/**
 *  系统消息广播
 */
public class SysMsgReceiver extends BroadcastReceiver{

    private Context context;
    private ImageView button;

    /**
     * Constructing the receiver is what registers it. Every instance must be unregistered through
     * unregister, using this same context.
     */
    public SysMsgReceiver(Context context, ImageView button) {
        this.context = context;
        this.button = button;
	    IntentFilter sysMsgFilter = new IntentFilter("MSG_SEND_TAG");
	    context.registerReceiver(this, sysMsgFilter);
    }

    /**
     * Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered, so call this only once per instance.
     */
    public void unregister() {
        context.unregisterReceiver(this);
    }
    
    @Override
	public void onReceive(Context context, Intent intent) {
	    if(intent.getAction().equals("MSG_SEND_TAG")){
		    button.setImageResource(R.drawable.msg_notify_new);// 显示新消息提示图标
	    }
	}
}
