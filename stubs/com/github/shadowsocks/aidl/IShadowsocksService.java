// Stand-in for the VPN engine's AIDL service interface: a plain in-process interface, no binder.
package com.github.shadowsocks.aidl;

import android.os.RemoteException;

public interface IShadowsocksService {
    int getState() throws RemoteException;
}
