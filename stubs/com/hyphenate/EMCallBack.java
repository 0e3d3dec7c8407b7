/*
 * 替身(stand-in):环信聊天 SDK 的 EMCallBack 接口,供内存实现的 EMClient 使用(见 README)。
 */
package com.hyphenate;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
