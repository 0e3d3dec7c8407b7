/*
 * 替身(stand-in):环信聊天 SDK 的会话,内存实现:按时间顺序保存消息,记录未读数。
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat
	}

	private String username;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(String username) {
		this.username = username;
	}

	/**
	 * 会话对方的用户名
	 */
	public String conversationId() {
		return username;
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void markAllMessagesAsRead() {
		unread = 0;
	}

	/**
	 * 最后一条消息,没有消息时返回 null
	 */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/**
	 * 只在本地会话里插入一条消息,不发给对方,不计未读
	 */
	public synchronized boolean insertMessage(EMMessage message) {
		// Kept only in memory, unlike the real SDK, which also writes the inserted message to its
		// local database.
		messages.add(message);
		return true;
	}

	synchronized void add(EMMessage message, boolean isunread) {
		messages.add(message);
		if (isunread) {
			unread++;
		}
	}
}
