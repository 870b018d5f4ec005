package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseResp (old com.tencent.mm.sdk packages, not served by Maven Central): WeChat's answer; type 5 is a pay answer, errCode 0 paid, -1 failed, -2 cancelled. */
public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
