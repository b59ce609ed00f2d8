// Stand-in for the VPN engine's service connection: no binder and no service process; connect()
// hands the interface an in-process service whose state is Core's and, in the same step,
// registers its callback with Core.
package com.github.shadowsocks

import android.os.IBinder
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback
import java.util.WeakHashMap

class ShadowsocksConnection(private val iface: ShadowsocksConnection.Interface) {
    companion object {
        val connections = WeakHashMap<Interface, ShadowsocksConnection>()
    }

    interface Interface : IBinder.DeathRecipient {
        val serviceCallback: IShadowsocksServiceCallback? get() = null
        val connection: ShadowsocksConnection
            get() = ShadowsocksConnection.connections.getOrPut(this) { ShadowsocksConnection(this) }
        val listenForDeath: Boolean get() = false
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected() {}
        override fun binderDied() {}
    }

    private var connected = false
    private var callback: IShadowsocksServiceCallback? = null

    var listeningForBandwidth = false

    private val service = object : IShadowsocksService {
        override fun getState(): Int = Core.state
    }

    fun connect() {
        if (connected) return
        connected = true
        // As with a bound service, the callback hears of changes only from the moment it is connected.
        Core.handler.post {
            if (connected) {
                callback = iface.serviceCallback?.also { Core.registerCallback(it) }
                iface.onServiceConnected(service)
            }
        }
    }

    fun disconnect() {
        callback?.let { Core.unregisterCallback(it) }
        callback = null
        if (connected) {
            connected = false
            iface.onServiceDisconnected()
        }
    }
}
