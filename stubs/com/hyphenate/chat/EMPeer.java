/*
 * 替身(stand-in)的对方一侧,不属于环信 SDK:一个进程只有一个登录用户,
 * 测试(或模拟的第二个用户)用这些静态方法扮演对方。结果都在主线程送达(networkUnstable 除外),测试需让主线程 Looper 空转。
 *
 *   sendText(from, to, text, k1, v1, ...)  用户 from 给 to 发文字消息,可带字符串扩展属性(键值成对);
 *                                         消息进入双方会话,to 是登录用户时其消息监听收到它
 *   getConversation(owner, username)       owner 与 username 的会话(没有时为 null),用来查看对方收到了什么
 *   callIn(from, type)                     from 给登录用户打电话(type 如 "video"/"voice"):发出来电广播
 *   accept() / refuse()                    对方接听 / 拒绝登录用户拨出的电话
 *   hangUp()                               对方挂断当前通话
 *   networkUnstable()                      当前通话网络不稳定:在 SDK 的工作线程上报告,监听在那里崩溃时抛出
 *   getCallPeer()                          当前通话对方的用户名,没有通话时为 null
 *   isCallAccepted()                       当前通话是否已接通
 *   reset()                                测试之间清空:退出登录,清空会话、监听和通话
 */
package com.hyphenate.chat;

public class EMPeer {

	private EMPeer() {
	}

	public static EMMessage sendText(String from, String to, String text, String... kvs) {
		EMMessage message = new EMMessage(from, to, text);
		for (int i = 0; i + 1 < kvs.length; i += 2) {
			message.setAttribute(kvs[i], kvs[i + 1]);
		}
		EMClient.getInstance().chatManager().deliver(message);
		return message;
	}

	public static EMConversation getConversation(String owner, String username) {
		return EMClient.getInstance().chatManager().conversation(owner, username, false);
	}

	public static void callIn(String from, String type) {
		EMClient.getInstance().callManager().incoming(from, type);
	}

	public static void accept() {
		EMClient.getInstance().callManager().peeraccept();
	}

	public static void refuse() {
		EMClient.getInstance().callManager().peerrefuse();
	}

	public static void hangUp() {
		EMClient.getInstance().callManager().peerhangup();
	}

	public static void networkUnstable() {
		EMClient.getInstance().callManager().networkunstable();
	}

	public static String getCallPeer() {
		return EMClient.getInstance().callManager().getcallpeer();
	}

	public static boolean isCallAccepted() {
		return EMClient.getInstance().callManager().isaccepted();
	}

	public static void reset() {
		EMClient.getInstance().reset();
	}
}
