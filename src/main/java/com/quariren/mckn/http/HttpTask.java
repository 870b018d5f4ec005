/*
 * Runs one POST off the UI thread and routes its outcome to a TaskCallback on the UI thread. start
 * is called before the work begins. The map is sent as a fastjson string through a Spring
 * RestTemplate backed by Apache HttpClient, and the response body comes back as a string. Any
 * exception ends as a null result. onPostExecute opens the login screen when the server's result
 * code is 2 and an activity is present, passes other non-null bodies to processResp, and for null
 * shows a toast and calls fail.
 */
package com.quariren.mckn.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.user.LoginActivity;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class HttpTask extends AsyncTask<Object, Integer, String>
{
	TaskCallback callback;
	Activity activity;

	public HttpTask(TaskCallback callback, Activity activity)
	{
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Object... params)
	{
		// Params must be the url first and the map second, as BaseHttp passes them; any exception
		// leaves s null, which onPostExecute treats as failure.
		String s = null;
		try
		{
			s = post((String)params[0], (Map<String, String>)params[1]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return s;
	}

	protected String post(String url, Map<String, String> params) throws Exception
	{
		try
		{
			RestTemplate restTemplate = new RestTemplate();
			restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter(Charset.forName("UTF-8")));
			// The request body is the JSON text of the map, and the raw response text is returned
			// unparsed.
			return restTemplate.postForObject(url, ToJsonConditions(params), String.class);
		}
		catch (Exception ex)
		{
			// Rethrown to doInBackground, which prints the stack trace and returns null.
			throw ex;
		}
	}

	private String ToJsonConditions(Map<String, String> object)
	{
		return JSON.toJSONString(object);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Runs on the UI thread before doInBackground starts.
		callback.start();
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		if (result != null)
		{
			try
			{
				JSONObject obj = new JSONObject(result);
				// getInt throws JSONException when result is missing or not a number; the catch
				// then falls through, and the raw text still reaches processResp.
				if (obj.getInt("result") == 2)
				{
					// With no activity, a code 2 response is handed to processResp like any other.
					if (activity != null)
					{
						activity.startActivity(new Intent(activity, LoginActivity.class));
						// The login screen is started first, then the stored SID is set to the
						// empty string, then this screen is closed.
						Configuration.setSID("");
						activity.finish();
						// Returning here skips both processResp and fail, so the caller hears
						// nothing more about this request.
						return;
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			callback.processResp(result);
		}
		else
		{
			try
			{
                // With a null activity the busy branch runs; any exception from showing the toast
                // is ignored so that fail is still called.
                if (activity!= null && !isNetworkConnected(activity))
                    Toast.makeText(activity, "当前网络不可用", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity, "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{

			}
			callback.fail();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	/**
	 * [判断网络是否连接]
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context)
	{
		// A null context, or no active network, counts as not connected.
		if (context != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null)
			{
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
