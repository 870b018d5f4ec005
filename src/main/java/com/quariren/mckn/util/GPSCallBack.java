/*
 * Receives each position fix from LocalUtil as latitude and longitude in degrees.
 */
package com.quariren.mckn.util;

/**
 * 定位结果回调
 */
public interface GPSCallBack
{
	public void call(double lat, double lng);
}
