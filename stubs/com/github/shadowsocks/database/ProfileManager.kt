// Stand-in for the VPN engine's profile database: profiles are kept in memory for the process.
package com.github.shadowsocks.database

object ProfileManager {
    private val profiles = HashMap<Long, Profile>()
    private var nextId = 1L

    @Synchronized
    fun createProfile(profile: Profile): Profile {
        if (profile.id == 0L) profile.id = nextId++
        else if (profile.id >= nextId) nextId = profile.id + 1
        profiles[profile.id] = profile
        return profile
    }

    @Synchronized
    fun getProfile(id: Long): Profile? = profiles[id]
}
