// Stand-in for the VPN engine's AIDL callback interface: plain in-process calls, no binder.
package com.github.shadowsocks.aidl;

public interface IShadowsocksServiceCallback {
    void stateChanged(int state, String profileName, String msg);

    void trafficUpdated(long profileId, TrafficStats stats);

    void trafficPersisted(long profileId);

    abstract class Stub implements IShadowsocksServiceCallback {
    }
}
