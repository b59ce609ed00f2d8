// Stand-in for the VPN engine's background service: only the state constants.
package com.github.shadowsocks.bg;

public final class BaseService {
    public static final int IDLE = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int STOPPING = 3;
    public static final int STOPPED = 4;

    private BaseService() {
    }
}
