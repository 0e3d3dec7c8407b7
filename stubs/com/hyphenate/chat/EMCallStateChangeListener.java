/*
 * 替身(stand-in):环信通话状态监听。内存实现报告 CONNECTING、CONNECTED、ACCEPTED、DISCONNECTED;
 * 没有网络,只在测试用 EMPeer.networkUnstable 扮演时报告 NETWORK_UNSTABLE,从不报告 NETWORK_NORMAL。
 */
package com.hyphenate.chat;

public interface EMCallStateChangeListener {

	enum CallState {
		/**
		 * Fewer states than the real SDK's enum.
		 */
		CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE, NETWORK_NORMAL
	}

	enum CallError {
		ERROR_NONE, REJECTED, ERROR_NO_DATA
	}

	void onCallStateChanged(CallState callState, CallError error);
}
