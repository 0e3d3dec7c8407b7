/*
 * 替身(stand-in):环信聊天 SDK 的文字消息体。
 * toString() 的形式是 txt:"内容",客服预览用 substring(5, length-1) 取出内容(Fragment_sixin)。
 */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
	private String message;

	public EMTextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
