package com.xiaomi.mipush.sdk;

/** Stand-in for the Xiaomi push SDK: the result of a command such as "register" (code 0 = ok). */
public class MiPushCommandMessage {
	private final String mCommand;
	private final long mResultCode;

	MiPushCommandMessage(String command, long resultCode) {
		mCommand = command;
		mResultCode = resultCode;
	}

	public String getCommand() {
		return mCommand;
	}

	public long getResultCode() {
		return mResultCode;
	}

	@Override
	public String toString() {
		return "command=" + mCommand + " resultCode=" + mResultCode;
	}
}
