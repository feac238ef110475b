/*
 * Sends one pingback HTTP request, chosen by request type: a GET, a POST with map params, or a
 * POST with a single kdb value. process runs the request step on the calling thread, while
 * processDelay posts it to a worker handler shared by all tasks of the same concrete class.
 * Request callbacks route to the doSuccess and doFailed hooks, which do nothing here and can be
 * overridden.
 */
package org.velreren.android.corejar.pingback;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.Request;
import org.velreren.net.error.NetworkFailure;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ArrayUtils;
import org.velreren.basecore.utils.WorkHandler;

public class PingBackTask
{

    /**
     * Values for mRequestType. doInBackground logs any other value and sends nothing.
     */
    public static final int REQ_GET = 1;
    public static final int REQ_POST = 2;
    public static final int REQ_POST_FOR_KDB = 3;
    public static final String TAG = "PingBackTask";
    private WorkHandler mWorkHandler;
    /**
     * Keyed by concrete class name plus "_worker". The map is static, so handlers outlive single
     * tasks and are shared; access is guarded by synchronizing on the map.
     */
    private static final Map<String, WorkHandler> sWorkHandlers = new HashMap<String, WorkHandler>();
    private int mRequestType;
    private String mRequestUrl;
    /**
     * Left null by the two-argument constructor. For REQ_POST, element 0 should be a HashMap of
     * String to String; for REQ_POST_FOR_KDB, it should be a String.
     */
    private Object paramsObjects[];
    /**
     * Both constructors leave this at 0 and no method changes it, so processDelay posts with no
     * added delay.
     */
    private long mDelayMills;

    public String getRequestUrl()
    {
        return mRequestUrl;
    }

    public PingBackTask(String requestUrl, int requestType)
    {
        mRequestType = requestType;
        mRequestUrl = requestUrl;
    }

    public PingBackTask(String requestUrl, int requestType, Object... objects)
    {
        mRequestType = requestType;
        mRequestUrl = requestUrl;
        paramsObjects = objects;
        mDelayMills = 0L;
    }

    public void doFailed()
    {
    }

    protected void doInBackground()
    {
        if (mRequestType == REQ_GET)
        {
            doGetInNewWay();
            return;
        }
        if (mRequestType == REQ_POST)
        {
            doPostInNewWay();
            return;
        }
        if (mRequestType == REQ_POST_FOR_KDB)
        {
            doPostForKDB();
            return;
        } else
        {
            // An unknown type is only logged, and neither doSuccess nor doFailed is called.
            DebugLog.log("PingBackTask", new Object[] {
                "\u9519\u8BEF\u7684\u7F51\u7EDC\u64CD\u4F5C\u7C7B\u578B"
            });
            return;
        }
    }

    public void doSuccess()
    {
    }

    /**
     * Turns objects[0] into the single kdb pair and ignores any further elements. A non-String
     * first element throws ClassCastException. Returns null when ArrayUtils reports the array
     * empty.
     */
    protected List<? extends NameValuePair> getKDBNameValue(Object... objects)
    {
        if (ArrayUtils.isEmpty(objects))
        {
            return null;
        }
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("kdb", (String)objects[0]));
        return list;
    }

    /**
     * Copies the entries of a HashMap in objects[0] into pairs; a key or value that is not a
     * String throws ClassCastException. Any other first element leaves the list empty after a log
     * line, so the POST carries no params. HashMap order is unspecified, so param order is not
     * fixed.
     */
    private List<? extends NameValuePair> getNameValue(Object... objects)
    {
        if (ArrayUtils.isEmpty(objects))
        {
            return null;
        }
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (objects[0] instanceof HashMap)
        {
            Iterator iterator = ((HashMap)objects[0]).entrySet().iterator();
            while (iterator.hasNext()) 
            {
                Map.Entry entry = (Map.Entry)iterator.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                list.add(new BasicNameValuePair(key, value));
            }
        } else
        {
            DebugLog.log("PingBackTask", new Object[] {
                "params[0] is not a hashmap object"
            });
        }
        return list;
    }

    /**
     * Sends the URL as given; paramsObjects is not used for GET.
     */
    public void doGetInNewWay()
    {
        (new Request.Builder()).url(mRequestUrl).build(String.class).sendRequest(new ResponseCallback<String>() {

            @Override
            public void onErrorResponse(NetworkFailure responseError)
            {
                doFailed();
            }

            @Override
            public void onResponse(String s)
            {
                doSuccess();
            }
        });
    }

    public void doPostForKDB()
    {
        Request.Builder builder = (new Request.Builder()).url(mRequestUrl).method(Request.Method.POST);
        // Checked before conversion, so a task built without params posts with an empty body
        // instead of calling the helper.
        Object params = paramsObjects;
        if (params != null)
        {
            params = getKDBNameValue(paramsObjects);
            if (params != null)
            {
                for (Iterator iterator = ((List) (params)).iterator(); iterator.hasNext();)
                {
                    NameValuePair namevaluepair = (NameValuePair)iterator.next();
                    // Null pairs are skipped rather than added as params.
                    if (namevaluepair != null)
                    {
                        builder.addParam(namevaluepair.getName(), namevaluepair.getValue());
                    }
                }

            }
        }
        // The response body is ignored; only success or failure reaches the hooks.
        builder.build(String.class).sendRequest(new ResponseCallback<String>() {

            @Override
            public void onErrorResponse(NetworkFailure responseError)
            {
                doFailed();
            }

            @Override
            public void onResponse(String s)
            {
                doSuccess();
            }
        });
    }

    public void doPostInNewWay()
    {
        Request.Builder builder = (new Request.Builder()).url(mRequestUrl).method(Request.Method.POST);
        Object params = paramsObjects;
        if (params != null)
        {
            // Same flow as doPostForKDB, but the pairs come from the HashMap in element 0.
            params = getNameValue(paramsObjects);
            if (params != null)
            {
                for (Iterator iterator = ((List) (params)).iterator(); iterator.hasNext();)
                {
                    NameValuePair namevaluepair = (NameValuePair)iterator.next();
                    if (namevaluepair != null)
                    {
                        builder.addParam(namevaluepair.getName(), namevaluepair.getValue());
                    }
                }

            }
        }
        builder.build(String.class).sendRequest(new ResponseCallback<String>() {

            @Override
            public void onErrorResponse(NetworkFailure responseError)
            {
                doFailed();
            }

            @Override
            public void onResponse(String s)
            {
                doSuccess();
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike processDelay.
     */
    public void process()
    {
        doInBackground();
    }

    public void processDelay()
    {
        // The task is posted to a handler that is created lazily and shared by tasks of the same
        // class, and doInBackground runs after mDelayMills.
        getWorkHandler().postDelayed(new Runnable() {

            @Override
            public void run()
            {
                doInBackground();
            }
        }, mDelayMills);
    }

    /**
     * Resolves the handler under the map lock, so two tasks racing to create one class's handler
     * end with a single shared WorkHandler. The result is cached in mWorkHandler, so later calls
     * skip the lock.
     */
    public Handler getWorkHandler()
    {
        if (mWorkHandler == null)
        {
            // The key is per concrete class: a subclass Foo in package p uses "p.Foo_worker",
            // separate from PingBackTask's own worker.
            String name = (new StringBuilder()).append(getClass().getName()).append("_worker").toString();
            synchronized (sWorkHandlers)
            {
                mWorkHandler = sWorkHandlers.get(name);
                if (mWorkHandler == null)
                {
                    mWorkHandler = new WorkHandler(name);
                    sWorkHandlers.put(name, mWorkHandler);
                }
            }
        }
        return mWorkHandler.getHandler();
    }

}
