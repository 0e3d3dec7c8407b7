/*
 * 替身(stand-in):环信聊天 SDK 的消息,内存实现:发送者、接收者、消息体、扩展属性和发送状态。
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Type {
		TXT, VOICE
	}

	/**
	 * Only three states, while the real SDK also has INPROGRESS; this stub never needs it because
	 * delivery finishes at once.
	 */
	public enum Status {
		CREATE, SUCCESS, FAIL
	}

	private String from;
	private String to;
	private Type type;
	private EMMessageBody body;
	private Status status = Status.CREATE;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	EMMessage(String from, String to, String content) {
		this.from = from;
		this.to = to;
		this.type = Type.TXT;
		this.body = new EMTextMessageBody(content);
	}

	/**
	 * 当前登录用户发给 username 的文字消息
	 */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(EMClient.getInstance().getCurrentUser(), username, content);
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public Type getType() {
		return type;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public Status getStatus() {
		return status;
	}

	void setStatus(Status status) {
		this.status = status;
	}

	public synchronized void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public synchronized void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	/**
	 * 没有这个字符串属性时抛出 HyphenateException
	 */
	public synchronized String getStringAttribute(String key) throws HyphenateException {
		Object value = attributes.get(key);
		if (!(value instanceof String)) {
			throw new HyphenateException("消息没有字符串属性 " + key);
		}
		return (String) value;
	}

	public synchronized String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
	}
}
