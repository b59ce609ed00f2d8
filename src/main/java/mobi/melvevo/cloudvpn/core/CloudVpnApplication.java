package mobi.melvevo.cloudvpn.core;

import android.app.Application;

import com.github.shadowsocks.Core;

/**
 * The app's start: sets up the VPN core, then the process-wide CoreApp on this context.
 */
public class CloudVpnApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Core.INSTANCE.init(this);
        new CoreApp().onCreate(this);
    }
}
