/*
 * Plain bean for an account's head image, nickname, password, username, uid, isanchor and tohead,
 * all kept as strings. EaseChatFragment gets one from Sharedpreferenceutil and reads its uid,
 * nickname, head and username. It uses the uid for the charge and talk-update requests, and
 * attaches the nickname, head and username to each outgoing message. It also uses the nickname and
 * head to draw the user's own rows.
 */
package com.hyphenate.easeui.mybean;

public class User {
	private String head;
	private String nickname;
	private String password;
	private String username;
	private String uid;
	private String isanchor;
	private String tohead;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIsanchor() {
		return isanchor;
	}

	public void setIsanchor(String isanchor) {
		this.isanchor = isanchor;
	}

	public String getTohead() {
		return tohead;
	}

	public void setTohead(String tohead) {
		this.tohead = tohead;
	}
}
