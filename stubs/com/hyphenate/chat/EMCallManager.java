/*
 * 替身(stand-in):环信通话管理,内存实现,没有音视频(摄像头和麦克风属于真机)。
 * 同一时间最多一通电话。状态在主线程报告给已注册的监听:
 *   本机拨出 makeVideoCall/makeVoiceCall -> CONNECTING, CONNECTED(对方振铃);
 *   对方接听(EMPeer.accept)-> ACCEPTED;对方拒绝(EMPeer.refuse)-> DISCONNECTED + REJECTED;
 *   对方来电(EMPeer.callIn)-> 用本进程 Application 的 Context 发出来电广播,extras "from"(主叫用户名)、"type"("video"/"voice")、"to";
 *   本机接听 answerCall -> ACCEPTED;
 *   本机挂断 endCall 或对方挂断(EMPeer.hangUp)-> DISCONNECTED + ERROR_NONE;
 *   通话中网络不稳定(EMPeer.networkUnstable)-> NETWORK_UNSTABLE,像真 SDK 那样在它的工作线程上报告。
 * 没有通话时 answerCall/endCall 抛出 HyphenateException。
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
	private static final String ACTION_INCOMING_CALL = "com.hyphenate.action.incomingcall";
	private EMClient client;
	private List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<EMCallStateChangeListener>();
	//通话对方的用户名,没有通话时为 null
	private String callpeer;
	private boolean outgoing;
	private boolean accepted;

	EMCallManager(EMClient client) {
		this.client = client;
	}

	public String getIncomingCallBroadcastAction() {
		return ACTION_INCOMING_CALL;
	}

	public void addCallStateChangeListener(EMCallStateChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
		listeners.remove(listener);
	}

	public void makeVideoCall(String username) throws HyphenateException {
		makecall(username);
	}

	public void makeVoiceCall(String username) throws HyphenateException {
		makecall(username);
	}

	/**
	 * Video and voice calls both take this path, so the call type is not kept, and CONNECTING and
	 * CONNECTED are reported at once with no network or media; the real SDK opens the camera and
	 * microphone and waits for the other side to ring.
	 */
	private synchronized void makecall(String username) throws HyphenateException {
		if (client.getCurrentUser() == null) {
			throw new HyphenateException("未登录,不能拨打");
		}
		if (callpeer != null) {
			throw new HyphenateException("已有通话");
		}
		callpeer = username;
		outgoing = true;
		accepted = false;
		report(EMCallStateChangeListener.CallState.CONNECTING, EMCallStateChangeListener.CallError.ERROR_NONE);
		report(EMCallStateChangeListener.CallState.CONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
	}

	/**
	 * Only flips state and reports ACCEPTED, and no audio or video stream starts, unlike the real
	 * SDK.
	 */
	public synchronized void answerCall() throws HyphenateException {
		if (callpeer == null || outgoing || accepted) {
			throw new HyphenateException("没有待接听的来电");
		}
		accepted = true;
		report(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
	}

	public synchronized void endCall() throws HyphenateException {
		if (callpeer == null) {
			throw new HyphenateException("没有正在进行的通话");
		}
		end(EMCallStateChangeListener.CallError.ERROR_NONE);
	}

	/**
	 * 对方 from 打来电话:发出来电广播
	 */
	synchronized void incoming(String from, String type) {
		Context context = client.getcontext();
		if (client.getCurrentUser() == null) {
			throw new IllegalStateException("没有登录用户,无人接听");
		}
		if (callpeer != null) {
			throw new IllegalStateException("对方忙线");
		}
		callpeer = from;
		outgoing = false;
		accepted = false;
		Intent intent = new Intent(ACTION_INCOMING_CALL);
		intent.putExtra("from", from);
		intent.putExtra("type", type);
		intent.putExtra("to", client.getCurrentUser());
		context.sendBroadcast(intent);
	}

	/**
	 * 对方接听本机拨出的电话
	 */
	synchronized void peeraccept() {
		if (callpeer == null || !outgoing || accepted) {
			throw new IllegalStateException("没有等待对方接听的去电");
		}
		accepted = true;
		report(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
	}

	/**
	 * 对方拒绝本机拨出的电话
	 */
	synchronized void peerrefuse() {
		if (callpeer == null || !outgoing || accepted) {
			throw new IllegalStateException("没有等待对方接听的去电");
		}
		end(EMCallStateChangeListener.CallError.REJECTED);
	}

	/**
	 * 对方挂断当前通话(未接通或已接通)
	 */
	synchronized void peerhangup() {
		if (callpeer == null) {
			throw new IllegalStateException("没有正在进行的通话");
		}
		end(EMCallStateChangeListener.CallError.ERROR_NONE);
	}

	/**
	 * 通话中网络不稳定:在一个工作线程上报告并等它结束;监听在那里抛出的异常(真机上应用崩溃)抛给调用者
	 */
	void networkunstable() {
		if (getcallpeer() == null) {
			throw new IllegalStateException("没有正在进行的通话");
		}
		final Throwable[] crash = new Throwable[1];
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (EMCallStateChangeListener listener : listeners) {
						listener.onCallStateChanged(EMCallStateChangeListener.CallState.NETWORK_UNSTABLE,
								EMCallStateChangeListener.CallError.ERROR_NONE);
					}
				} catch (Throwable e) {
					crash[0] = e;
				}
			}
		});
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (crash[0] != null) {
			throw new IllegalStateException("通话状态监听在 SDK 工作线程上崩溃", crash[0]);
		}
	}

	synchronized String getcallpeer() {
		return callpeer;
	}

	synchronized boolean isaccepted() {
		return accepted;
	}

	/**
	 * 退出登录时结束通话,不再报告状态
	 */
	synchronized void clear() {
		callpeer = null;
		accepted = false;
	}

	private void end(EMCallStateChangeListener.CallError error) {
		callpeer = null;
		accepted = false;
		report(EMCallStateChangeListener.CallState.DISCONNECTED, error);
	}

	private void report(final EMCallStateChangeListener.CallState state, final EMCallStateChangeListener.CallError error) {
		client.post(new Runnable() {
			@Override
			public void run() {
				for (EMCallStateChangeListener listener : listeners) {
					listener.onCallStateChanged(state, error);
				}
			}
		});
	}
}
