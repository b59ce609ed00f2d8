// Stand-in for the VPN engine's profile list screen: no UI; only the static hook the app calls.
package com.github.shadowsocks

class ProfilesFragment {
    companion object {
        var instance: ProfilesFragment? = null
    }

    fun onTrafficPersisted(id: Long) {}
}
