/*
 * Sends POST requests on a shared pool of three background threads after filling in the common
 * request fields that the caller's map lacks. Each call to get builds a new instance bound to the
 * given activity and stores it in a static field. post fills in the defaults and hands the url and
 * map to an HttpTask, which reports back through the TaskCallback.
 */
package com.quariren.mckn.http;

import android.app.Activity;

import com.quariren.mckn.App;
import com.quariren.mckn.config.Configuration;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseHttp
{
    /**
     * 任务执行器
     */
    private static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Passed to every HttpTask this instance starts, which uses it for toasts and the login
     * redirect.
     */
    Activity activity;
    /**
     * 构造函数
     * 
     * @param activity
     */
    private BaseHttp(Activity activity)
    {
        this.activity = activity;
    }
    private static BaseHttp baseHttp;
    public static BaseHttp get(Activity activity)
    {
        // A new instance is made on every call, so the static field holds only the activity from
        // the latest call.
        baseHttp = new BaseHttp(activity);
        return baseHttp;
    }
    
    public void post(String url, Map<String, String> obj, TaskCallback callback)
    {
        // A null map skips the defaults and is passed on as null; otherwise only keys whose value
        // is null are filled, so values the caller set are kept.
        if (obj != null)
        {
            if (obj.get("acc") == null)
            {
                // The caller's map is changed in place and must be mutable; for example, a map
                // holding only city comes back with acc, sid, appv, appt and dt added.
                obj.put("acc", Configuration.ACC);
            }
            if (obj.get("sid") == null)
            {
                obj.put("sid", Configuration.getSID());
            }
            if (obj.get("appv") == null)
            {
            	obj.put("appv", App.getAppVersionName());
            }
            if (obj.get("appt") == null)
            {
                obj.put("appt", Configuration.APPT);
            }
            if (obj.get("dt") == null)
            {
                obj.put("dt", Configuration.DT);
            }
            if (obj.get("city") == null)
            {
                obj.put("city", Configuration.CURRENTCITY);
            }
        }
        HttpTask task = new HttpTask(callback, activity);
        // At most three requests run at once; further tasks wait in the fixed pool's queue until a
        // thread is free.
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, url, obj);
    }
}
