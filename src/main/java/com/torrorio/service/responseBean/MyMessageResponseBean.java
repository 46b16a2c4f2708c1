/*
 * Serializable response object for one message, personal or system, holding its text and send
 * time; unlike the company message bean, the time is a Date rather than a string.
 */
package com.torrorio.service.responseBean;

import java.io.Serializable;
import java.util.Date;

//消息(我的消息、系统消息)返回对象
public class MyMessageResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;		//消息内容

	private Date createDate;		//发送时间

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

}
