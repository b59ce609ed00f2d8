/*
 * Builds a form-encoded POST from a RequestLink and hands it to the app's shared Volley queue,
 * reporting back through a RequestListener keyed by the caller's tag. newRequest only captures the
 * root URL, a copy of the params, the tag and the listener; nothing is sent until request() is
 * called. An optional timeout() set between the two replaces the default retry policy. request()
 * enqueues the call and then signals start, and Volley later delivers either requestSuccess with
 * the decoded body or requestFail with the error.
 */
package mobi.melvevo.cloudvpn.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.debug.DebugLog;

/**
 * POST twin of RequestStringGet: sends the link's params as a form body to its root URL. The
 * listener gets the same first argument as with RequestStringGet, the request's tag. A POST answer
 * is never cached, so requestCache has no effect.
 */
public class RequestStringPost {
    /**
     * -1 means no timeout was set, so Volley's default retry policy stays in force; only a value
     * above 0 is applied.
     */
    private int timeout = -1;
    private String tag;
    private String url;
    private Map<String, String> params;
    private RequestListener listener;

    public static RequestStringPost newRequest(RequestLink link, boolean requestCache, String tag, RequestListener listener) {
        RequestStringPost request = new RequestStringPost();
        request.url = link.getRoot();
        // The params are copied into a new HashMap, so changing the link's map after this call
        // does not alter the body that is sent.
        request.params = new HashMap<>(link.getParams());
        request.tag = tag;
        request.listener = listener;
        return request;
    }

    public RequestStringPost timeout(int milliseconds) {
        this.timeout = milliseconds;
        return this;
    }

    public void request() {
        DebugLog.d("POST " + url);
        RequestQueue requestQueue = CoreApp.getInstance().getRequestQueue();
        // Volley calls getParams when it builds the body and form-URL-encodes the pairs, so this
        // map becomes the POST body.
        final Map<String, String> body = params;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // An exception thrown by the success handler is caught and printed here, so it
                    // does not propagate into Volley's response delivery.
                    try {
                        listener.requestSuccess(tag, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> listener.requestFail(tag, error)) {
            @Override
            protected Map<String, String> getParams() {
                return body;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // UTF-8 unless the server names a charset, as JsonObjectRequest does for GET.
                String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
                // The charset comes from the Content-Type header, for example "text/plain;
                // charset=ISO-8859-1"; with no charset named there, UTF-8 is used.
                String parsed = new String(response.data, Charset.forName(charset));
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // The timeout is the initial per-attempt socket timeout in milliseconds, combined with
        // Volley's default retry count and backoff multiplier.
        if (timeout > 0) {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
        // The start callback runs after the request is queued, on the calling thread.
        listener.requestStart(tag);
    }
}
