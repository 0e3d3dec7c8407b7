/*
 * 替身(stand-in):环信 SDK 的受检异常,内存实现在取不到属性、没有通话等情况下抛出。
 */
package com.hyphenate.exceptions;

/**
 * Takes only a message, without the SDK's error code.
 */
public class HyphenateException extends Exception {

	public HyphenateException(String message) {
		super(message);
	}
}
