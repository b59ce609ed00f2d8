// Stand-in for the VPN engine's native process helper: no native processes run here.
package com.github.shadowsocks.bg

object Executable {
    fun killAll() {}
}
