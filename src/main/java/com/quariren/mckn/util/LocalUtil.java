/*
 * Subscribes to every enabled location provider on construction and forwards each fix to the
 * GPSCallBack until stop() removes the subscriptions. Updates are delivered on the main looper, so
 * the callback runs on the UI thread.
 */
package com.quariren.mckn.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.quariren.mckn.App;

/**
 * 创建即开始定位（系统的LocationManager，所有可用的定位方式），每次得到位置回调callBack，stop()停止。
 */
public class LocalUtil implements LocationListener
{
	private LocationManager manager;
	private GPSCallBack callBack;

	public LocalUtil(GPSCallBack callBack)
	{
		this.callBack = callBack;
		manager = (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
		try
		{
			for (String provider : manager.getProviders(true))
			{
				// Asks for at most one update per second from each provider, with no minimum
				// distance; providers enabled after construction are not subscribed.
				manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
			}
		}
		catch (SecurityException e)
		{
			// 没有定位权限时不定位
		}
	}

	public void stop()
	{
		// Removes this listener from all providers with one call.
		manager.removeUpdates(this);
	}

	public void onLocationChanged(Location location)
	{
		callBack.call(location.getLatitude(), location.getLongitude());
	}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	public void onProviderEnabled(String provider)
	{
	}

	public void onProviderDisabled(String provider)
	{
	}
}
