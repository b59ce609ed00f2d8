/*
 * Sends one GET request through the app-wide Volley queue and reports the JSON body, as a string,
 * to a RequestListener. With requestCache set, it first looks up the URL in the queue's cache. On
 * a hit, it calls requestSuccess at once, with no requestStart and no network call. On a miss, or
 * when requestCache is off, it goes to the network and shows an optional progress dialog while the
 * request is in flight.
 */
package mobi.melvevo.cloudvpn.request;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.debug.DebugLog;

import org.json.JSONObject;

public class RequestStringGet {
    /**
     * A value that is not positive keeps Volley's default retry policy.
     */
    private int timeout = -1;
    private String tag;
    private String link;
    private boolean requestCache;
    private RequestListener listener;

    private ProgressDialog progressDialog;
    private boolean isShowProgressDialog = false;
    private Context context;
    private String message;
    private boolean isCancelable = false;

    /**
     * Fills every field request() reads, and a null listener makes request() fail with a
     * NullPointerException.
     */
    public static RequestStringGet newRequest(String link, boolean requestCache, String tag, RequestListener listener) {
        RequestStringGet request = new RequestStringGet();
        request.setLink(link);
        request.setRequestCache(requestCache);
        request.setTag(tag);
        request.setListener(listener);
        return request;
    }

    /**
     * Uses build(), so a RequestLink passed here after buildEncrypt yields only data and
     * packageName as the query.
     */
    public static RequestStringGet newRequest(RequestLink link, boolean requestCache, String tag, RequestListener listener) {
        return newRequest(link.build(), requestCache, tag, listener);
    }

    public RequestStringGet timeout(int milliseconds) {
        this.timeout = milliseconds;
        return this;
    }

    public void request() {
        if (requestCache) requestInCache();
        else requestNotInCache();
    }

    protected void requestInCache() {
        // The cache is keyed by the full URL, query included.
        Cache.Entry entry = CoreApp.getInstance().getRequestQueue().getCache().get(link);
        if (entry != null) {
            try {
                // Cached bytes are decoded as UTF-8, and if that charset were refused the error is
                // only printed and the listener is not called.
                String response = new String(entry.data, "UTF-8");
                listener.requestSuccess(tag, response);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            requestNotInCache();
        }
    }

    protected void requestNotInCache() {
        DebugLog.d(link);
        RequestQueue requestQueue = CoreApp.getInstance().getRequestQueue();
        // The dialog is built only when the flag is set and a context is present; otherwise both
        // callbacks skip the dismiss.
        if (isShowProgressDialog && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancelable);
            progressDialog.setMessage(this.message);
        }
        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.GET,
                link, null,
                response -> {
                    // the response is already constructed as a JSONObject!
                    try {
                        // Exceptions thrown by the listener are caught here and only printed.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        listener.requestSuccess(tag, response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    listener.requestFail(tag, error);
                });
        if (timeout > 0) {
            // For example, timeout(5000) gives a 5000 ms initial timeout with Volley's default
            // retry count and backoff multiplier.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        // Responses fetched here are never stored, so requestInCache can only hit entries that
        // something else cached under this URL.
        jsonRequest.setShouldCache(false);
        requestQueue.add(jsonRequest);
        // Called after the request is queued, while the response arrives later through Volley's
        // delivery.
        listener.requestStart(tag);
        if (progressDialog != null)
            progressDialog.show();
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setRequestCache(boolean requestCache) {
        this.requestCache = requestCache;
    }
}
