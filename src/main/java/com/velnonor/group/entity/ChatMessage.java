/*
 * Plain holder for one customer-service chat message: its text, the sender's nickname and an int
 * flag telling whether it came from the service side or from the user.
 */
package com.velnonor.group.entity;

/**
 * 在线客服的一条聊天消息
 */
public class ChatMessage {

	private String content;
	private String nickname;
	/** 0：客服的消息；1：自己的消息 */
	private int isService;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getIsService() {
		return isService;
	}

	public void setIsService(int isService) {
		this.isService = isService;
	}
}
