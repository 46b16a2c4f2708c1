/*
 * Extends BaseActivity for chat screens. It shares one static XMPP connection and workgroup across
 * all chat activities, adds a cancelable queue dialog and a one-button alert, and gives empty init
 * implementations so subclasses override only what they need. The group name, host and port are
 * copied from Global each time an instance is constructed.
 */
package com.velnonor.group;

import android.app.AlertDialog;
import android.os.Bundle;

import com.velnonor.group.config.Global;
import com.velnonor.group.view.BacktrackProgressDialog;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.workgroup.user.Workgroup;

public class ChatBaseActivity extends BaseActivity {
	/**
	 * Static, so one connection and one workgroup serve every chat activity; this class never
	 * assigns them.
	 */
	protected static XMPPConnection connection;
	protected static Workgroup workgroup;
	
	protected AlertDialog.Builder dialog; // 创建dialog对象
	private BacktrackProgressDialog backtrackdialog;
	protected String groupName = Global.groupName;
	protected String host = Global.host;
	protected int port = Global.port;
	
	public BacktrackProgressDialog getBacktrackdialog() {
		return backtrackdialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backtrackdialog = new BacktrackProgressDialog(this);
		backtrackdialog.setCanceledOnTouchOutside(false);
		backtrackdialog.setCancelable(true);
	}
	
	protected void showQueueDialog(String msg) {
		// The null check lets the dialog be built here even if onCreate's setup has not run.
		if (backtrackdialog == null) {
			backtrackdialog = new BacktrackProgressDialog(this);
			backtrackdialog.setCanceledOnTouchOutside(false);
			backtrackdialog.setCancelable(true);
		}
		
		if (backtrackdialog.isShowing()) {
			backtrackdialog.dismiss();
		}
		backtrackdialog.setMessage(msg);
		backtrackdialog.show();
	}

	/**
	 * Expects onCreate or showQueueDialog to have created the dialog already.
	 */
	protected void closeQueueDialog() {
		if (backtrackdialog.isShowing()) {
			backtrackdialog.dismiss();
		}
	}

	@Override
	public Object initView() {
		return null;
	}

	@Override
	public Object initListener() {
		return null;
	}

	@Override
	public void initData() {
	}
	
	/**
	 * A new builder is made on each call. The negative button has no listener, so pressing it only
	 * closes the alert.
	 */
	protected void showDialog(String content, String negativeStr) {
		dialog = new AlertDialog.Builder(this);
		
		dialog.setMessage(content);
		dialog.setNegativeButton(negativeStr, null);
		dialog.show();
	}
}
