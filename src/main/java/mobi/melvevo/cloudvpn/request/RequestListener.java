/*
 * Callbacks a request reports to, each carrying the caller's tag so one listener can serve several
 * requests.
 */
package mobi.melvevo.cloudvpn.request;

import com.android.volley.VolleyError;

public interface RequestListener {
    void requestSuccess(String tag, String response);
    void requestFail(String tag, VolleyError volleyError);
    void requestStart(String tag);
}
