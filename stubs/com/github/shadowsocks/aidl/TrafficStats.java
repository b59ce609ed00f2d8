// Stand-in for the VPN engine's traffic counters: plain fields, never filled (no tunnel).
package com.github.shadowsocks.aidl;

public class TrafficStats {
    public long txRate;
    public long rxRate;
    public long txTotal;
    public long rxTotal;
}
