/*
 * 替身(stand-in):环信聊天 SDK 的消息管理,内存实现。
 * 每个用户名各有一份会话表(本机登录的用户和 EMPeer 扮演的对方都在这里);
 * 一条消息发出后同时进入发送者与接收者的会话,接收者的会话未读数加一;
 * 接收者正是当前登录用户时,已注册的消息监听在主线程收到它。
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private EMClient client;
	//用户名 -> (对方用户名 -> 会话)
	private Map<String, Map<String, EMConversation>> store = new HashMap<String, Map<String, EMConversation>>();
	private List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	EMChatManager(EMClient client) {
		this.client = client;
	}

	/**
	 * 会话都在内存里,无需加载
	 */
	public void loadAllConversations() {
	}

	public void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 当前用户与 username 的会话,没有时返回 null
	 */
	public EMConversation getConversation(String username) {
		return getConversation(username, EMConversation.EMConversationType.Chat, false);
	}

	public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type,
			boolean createIfNotExists) {
		if (client.getCurrentUser() == null) {
			return null;
		}
		return conversation(client.getCurrentUser(), username, createIfNotExists);
	}

	/**
	 * 以当前用户的身份发出消息;未登录时消息状态为 FAIL
	 */
	public void sendMessage(EMMessage message) {
		// Delivery here is synchronous and in memory, and the status is already SUCCESS when this
		// returns; the real SDK sends over the network in the background and reports the outcome
		// through the message's own status callback.
		if (client.getCurrentUser() == null) {
			message.setStatus(EMMessage.Status.FAIL);
			return;
		}
		message.setFrom(client.getCurrentUser());
		deliver(message);
	}

	/**
	 * 放进双方的会话;接收者已登录时通知监听
	 */
	synchronized void deliver(EMMessage message) {
		conversation(message.getFrom(), message.getTo(), true).add(message, false);
		conversation(message.getTo(), message.getFrom(), true).add(message, true);
		message.setStatus(EMMessage.Status.SUCCESS);
		if (message.getTo().equals(client.getCurrentUser())) {
			final List<EMMessage> messages = new ArrayList<EMMessage>();
			messages.add(message);
			client.post(new Runnable() {
				@Override
				public void run() {
					for (EMMessageListener listener : listeners) {
						listener.onMessageReceived(messages);
					}
				}
			});
		}
	}

	synchronized EMConversation conversation(String owner, String username, boolean create) {
		Map<String, EMConversation> conversations = store.get(owner);
		if (conversations == null) {
			if (!create) {
				return null;
			}
			conversations = new HashMap<String, EMConversation>();
			store.put(owner, conversations);
		}
		EMConversation conversation = conversations.get(username);
		if (conversation == null && create) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}
}
