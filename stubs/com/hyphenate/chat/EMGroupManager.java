/*
 * 替身(stand-in):环信聊天 SDK 的群组管理。应用没有群聊,替身里没有群组可加载。
 */
package com.hyphenate.chat;

public class EMGroupManager {

	EMGroupManager() {
	}

	/**
	 * Empty here, whereas the real SDK loads groups from its local database.
	 */
	public void loadAllGroups() {
	}
}
