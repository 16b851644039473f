/*
 * Checked exception with a message; the int code is not stored.
 */
package com.garsalix.edu.kindergartenv2.http;

/**
 * 消息发送失败（code 为错误码，调用方只读 getMessage）
 */
public class AVException extends Exception {

	public AVException(int code, String msg) {
		super(msg);
	}
}
