/*
 * Collects query parameters for one endpoint, starting with four device and app fields. It turns
 * them either into a plain URL through build, or through buildEncrypt into a map holding one
 * encrypted blob plus the package name. Callers chain put calls, may call buildEncrypt, and then
 * read the result through build or getParams.
 */
package mobi.melvevo.cloudvpn.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.crypto.AESCrypt;
import mobi.melvevo.cloudvpn.debug.DebugLog;

public class RequestLink {

    /**
     * Joined directly to the parameters with no separator, so it needs to end with the question
     * mark, as most Links getters do.
     */
    private String root;
    private HashMap<String, String> params;
    /**
     * Guards buildEncrypt so a map that is already encrypted is never encrypted again.
     */
    private boolean isEncrypted = false;
    public RequestLink(String root) {
        this.root = root;
        this.params = new HashMap<>();
        params.put("uuid", CoreApp.getUUID());
        params.put("packageName", CoreApp.getAppPackageName());
        params.put("devicedetail", CoreApp.getDeviceDetail());
        params.put("appversion", String.valueOf(CoreApp.getAppVersionCode()));
    }

    public String getRoot() {
        return root;
    }

    /**
     * Putting an existing key replaces the earlier value, including the four defaults.
     */
    public RequestLink put(String key, String value) {
        params.put(key, value);
        return  this;
    }

    public String build() {
        if (root == null)
            throw new NullPointerException("Root link cannot be Null");
        return root + buildParams();
    }

    public RequestLink buildEncrypt() {
        if(isEncrypted){
            return this;
        }
        if (root == null) {
            throw new NullPointerException("Root link cannot be Null");
        }
        Context context = CoreApp.getInstance().getApplicationContext();
        addsource(context);
        String params = buildParams();
        DebugLog.d("Params before encrypt : " + params);
        // The map is emptied so the plain fields appear only inside data, and packageName is put
        // back in clear text next to it.
        this.params.clear();
        this.params.put("data", AESCrypt.encrypt(context, params));
        this.params.put("packageName", CoreApp.getAppPackageName());
        isEncrypted = true;
        return this;
    }

    private void addsource(Context context) {
    }

    /**
     * Joins entries as &key=value in HashMap iteration order, not insertion order, then drops the
     * leading ampersand; for example, {uuid=u1, a=b} may give uuid=u1&a=b. Values go in as given,
     * so encode them with RequestHelper.encode first. An empty map makes substring throw.
     */
    private String buildParams() {
        String end = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            end += "&" + entry.getKey() + "=" + entry.getValue();
        }
        end = end.substring(1);
        return end;
    }

    /**
     * Returns the live map, so changes the caller makes affect later builds.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
