/*
 * 替身(stand-in):环信聊天 SDK 的消息体基类。
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
