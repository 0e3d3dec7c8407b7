/*
 * Plain holder for a chat peer's profile: the username is fixed at construction, and the avatar
 * and nickname are set afterwards.
 */
package com.hyphenate.easeui.domain;

/**
 * 聊天对方的资料:用户名、头像地址、昵称
 */
public class EaseUser {
	private String username;
	private String avatar;
	private String nick;

	public EaseUser(String username) {
		this.username = username;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
