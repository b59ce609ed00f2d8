// Stand-in for the VPN engine's Core: no tunnel and no service process; startService and
// stopService only walk the engine state and tell every connected callback about each step.
package com.github.shadowsocks

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager

object Core {
    lateinit var app: Application
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    var currentProfile: Pair<Profile, Profile?>? = null
        private set

    /** Engine state, one of the BaseService constants. */
    @Volatile
    var state: Int = BaseService.IDLE
        private set

    private val callbacks = LinkedHashSet<IShadowsocksServiceCallback>()

    /** Set-up at the app's start: a new process finds the engine idle with no profile. */
    fun init(app: Application) {
        this.app = app
        state = BaseService.IDLE
        currentProfile = null
        synchronized(callbacks) { callbacks.clear() }
    }

    fun switchProfile(id: Long) {
        currentProfile = ProfileManager.getProfile(id)?.let { Pair(it, null) }
    }

    /** CONNECTING then CONNECTED; with no switched profile the start fails to STOPPED. */
    fun startService() {
        val profile = currentProfile?.first
        changeState(BaseService.CONNECTING, profile)
        if (profile == null) changeState(BaseService.STOPPED, null, "No profile selected")
        else changeState(BaseService.CONNECTED, profile)
    }

    fun stopService() {
        val profile = currentProfile?.first
        changeState(BaseService.STOPPING, profile)
        changeState(BaseService.STOPPED, profile)
    }

    internal fun registerCallback(callback: IShadowsocksServiceCallback) {
        synchronized(callbacks) { callbacks.add(callback) }
    }

    internal fun unregisterCallback(callback: IShadowsocksServiceCallback) {
        synchronized(callbacks) { callbacks.remove(callback) }
    }

    private fun changeState(newState: Int, profile: Profile?, msg: String? = null) {
        state = newState
        val name = profile?.let { it.name ?: it.host }
        val targets = synchronized(callbacks) { callbacks.toList() }
        for (callback in targets) handler.post { callback.stateChanged(newState, name, msg) }
    }
}
