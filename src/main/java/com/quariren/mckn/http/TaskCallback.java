package com.quariren.mckn.http;

/**
 * Invoked on the UI thread: start first, then processResp or fail.
 */
public interface TaskCallback
{
	/**
	 * 回调开始时间
	 */
	public void start();
	
	
	/**
	 * 服务器处理返回结果
	 * @param resp
	 */
	public void processResp(String resp);
	
	/**
	 * 处理失败时调用该方法
	 */
	public void fail();
}
