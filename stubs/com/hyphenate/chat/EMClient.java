/*
 * 替身(stand-in):环信聊天/通话 SDK 的入口。不连任何服务器,一切在本进程内存里:
 * 登录只是记下用户名(不核对密码);会话和消息存在 EMChatManager;通话只有状态,没有音视频。
 * 所有回调(EMCallBack、消息监听、通话状态监听)都在主线程执行,只有 NETWORK_UNSTABLE 像真 SDK 那样在工作线程报告。
 * 一个进程只有一个登录用户;对方一侧(另一个用户发消息、来电、接听/拒绝/挂断)由测试通过 EMPeer 扮演。
 * 来电广播需要的 Context 取自本进程的 Application(应用没有初始化 SDK 的代码,这里自己取)。
 */
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

public class EMClient {
	private static EMClient instance = new EMClient();
	private Context appcontext;
	private String currentuser;
	private EMChatManager chatmanager = new EMChatManager(this);
	private EMCallManager callmanager = new EMCallManager(this);
	private EMGroupManager groupmanager = new EMGroupManager();

	private EMClient() {
	}

	public static EMClient getInstance() {
		return instance;
	}

	/**
	 * 登录:不核对密码,记下用户名后回调 onSuccess
	 */
	public void login(String username, String password, final EMCallBack callBack) {
		// The password is ignored and onSuccess always follows on the main thread; the real SDK
		// checks the credentials with its server and can call onError instead.
		currentuser = username;
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess();
			}
		});
	}

	/**
	 * 退出登录:正在进行的通话随之结束
	 */
	public void logout(boolean unbindToken, final EMCallBack callBack) {
		callmanager.clear();
		currentuser = null;
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess();
			}
		});
	}

	public boolean isLoggedInBefore() {
		return currentuser != null;
	}

	/**
	 * 内存实现没有网络,登录即视为已连接
	 */
	public boolean isConnected() {
		return currentuser != null;
	}

	public String getCurrentUser() {
		return currentuser;
	}

	public EMChatManager chatManager() {
		return chatmanager;
	}

	public EMCallManager callManager() {
		return callmanager;
	}

	public EMGroupManager groupManager() {
		return groupmanager;
	}

	Context getcontext() {
		if (appcontext == null) {
			try {
				appcontext = (Context) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return appcontext;
	}

	/**
	 * 回调都放到主线程执行
	 */
	void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * 测试之间清空:退出登录,清空会话、监听和通话(EMPeer.reset 调用)
	 */
	void reset() {
		callmanager = new EMCallManager(this);
		chatmanager = new EMChatManager(this);
		currentuser = null;
	}
}
