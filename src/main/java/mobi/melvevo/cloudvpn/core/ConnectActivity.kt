/*
 * Runs one VPN connection request for a chosen country and then leaves the screen. A
 * "connect_profile" intent triggers a server request for an encrypted profile. For non-VIP users
 * an interstitial ad loads in parallel. startConnectVPN goes ahead only once both the profile and
 * the ad step have finished, in either order. After the service reports CONNECTED, a ping request
 * is sent, and either outcome leads to a rating popup, the ad, or finishing.
 */
package mobi.melvevo.cloudvpn.core

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.VolleyError
import com.github.shadowsocks.Core
import com.github.shadowsocks.ShadowsocksConnection
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.bg.Executable
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.ProfilesFragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.Gson
import mobi.melvevo.cloudvpn.R
import mobi.melvevo.cloudvpn.ads.RatingPopupActivity
import mobi.melvevo.cloudvpn.crypto.AESCrypt
import mobi.melvevo.cloudvpn.database.VPNObject
import mobi.melvevo.cloudvpn.debug.AppTracker
import mobi.melvevo.cloudvpn.debug.DebugLog.d
import mobi.melvevo.cloudvpn.notification.IdleNotification
import mobi.melvevo.cloudvpn.payment.PaymentActivity
import mobi.melvevo.cloudvpn.request.Links
import mobi.melvevo.cloudvpn.request.RequestLink
import mobi.melvevo.cloudvpn.request.RequestListener
import mobi.melvevo.cloudvpn.request.RequestStringGet
import mobi.melvevo.cloudvpn.user.UserManager

class ConnectActivity : AppCompatActivity(), ShadowsocksConnection.Interface, RequestListener {
    override val listenForDeath: Boolean
        get() = true

    companion object {
        /**
         * Request code for the VPN permission screen, matched again in onActivityResult.
         */
        const val REQUEST_CONNECT = 1
    }

    /**
     * Only CONNECTED has an effect here. IDLE and other states pass through with nothing done, and
     * msg and animate are not read.
     */
    fun changeState(state: Int, msg: String? = null, animate: Boolean = false) {
        // Only a connection to this screen's own profile counts, not one already up when it opened.
        if (state == BaseService.CONNECTED && profileOK) {
            startService(Intent(this, IdleNotification::class.java)
                .setAction("vn.app.vpnpro.notification.action.startconnect"))
            // profileOK is set only by requestSuccess, which follows handleShareIntent, so
            // countryShort is assigned before requestPing reads it.
            requestPing()
        }
    }

    override val serviceCallback: IShadowsocksServiceCallback.Stub by lazy {
        object : IShadowsocksServiceCallback.Stub() {
            override fun stateChanged(state: Int, profileName: String?, msg: String?) {
                // Each service state change is applied 2000 ms later. onDestroy's
                // removeCallbacksAndMessages drops any that are still pending.
                Core.handler.postDelayed(
                    {
                        changeState(state, msg, true)
                    }, 2000
                )
            }

            override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
            }

            override fun trafficPersisted(profileId: Long) {
                // Forwarded only when a ProfilesFragment instance exists; otherwise it is ignored.
                Core.handler.post { ProfilesFragment.instance?.onTrafficPersisted(profileId) }
            }
        }
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        // Applies the service's current state as soon as the binding is made, since no
        // stateChanged call may follow.
        changeState(service.state)
    }

    override fun onServiceDisconnected() {
        changeState(BaseService.IDLE)
    }

    override fun binderDied() {
        super.binderDied()
        // Because listenForDeath is true, this runs when the service process dies. It drops the
        // dead binding, calls Executable.killAll and binds again, all through Core.handler.
        Core.handler.post {
            connection.disconnect()
            Executable.killAll()
            connection.connect()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Denial offers a retry through startConnectVPN, which calls VpnService.prepare again
            // and so asks for permission again.
            REQUEST_CONNECT -> if (resultCode == Activity.RESULT_OK) Core.startService() else {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.vpn_permission_denied)
                builder.setPositiveButton(R.string.button_try_again) { _, _ -> startConnectVPN() }
                builder.setNegativeButton(R.string.button_cancel, null)
                builder.show()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Set when the ad step is finished: on load, on load failure, or at once for VIP users. A
     * failed ad never blocks the connection.
     */
    var adOK = false
    lateinit var interstitialAd: InterstitialAd
    lateinit var country: TextView
    private var profile: Profile? = null
    /**
     * True only after a server profile was parsed and stored; gates both startConnectVPN and the
     * CONNECTED handling.
     */
    private var profileOK = false
    lateinit var userManager: UserManager
    lateinit var countryShort: String
    lateinit var countryLong: String
    private var isvip = 0
    /**
     * When not empty, this app is launched after the screen finishes.
     */
    private var appPackageName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acm_activity_connect)
        userManager = CoreApp.getInstance().userManager
        country = findViewById(R.id.launch_vpn)
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = getString(R.string.admob_connected_interstitial)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                adOK = true
                startConnectVPN()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adOK = true
                startConnectVPN()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                d("Ad closed!")
                finishOrStartApp()
            }
        }
        // Must follow the listener setup, because a VIP user's adOK is set here and an ad callback
        // may call startConnectVPN.
        requestAds()
        changeState(BaseService.IDLE)
        Core.handler.post { connection.connect() }

        // A connect request can arrive in the launching intent or later through onNewIntent.
        // Either way it starts the same flow, so a second request fetches a new profile.
        intent?.let { handleShareIntent(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleShareIntent(intent)
    }

    private fun handleShareIntent(intent: Intent) {
        // Only connect requests carry the country to connect to
        if ("connect_profile" == intent.action) {
            countryShort = intent.getStringExtra("countryShort")
            countryLong = intent.getStringExtra("countryLong")
            isvip = intent.getIntExtra("isvip", 0)
            d("isvip : $isvip")
            if (intent.hasExtra("packageName"))
                appPackageName = intent.getStringExtra("packageName")

            country.text = getString(R.string.launch_connecting_vpn, countryLong)
            // A VIP-only country for a non-VIP user goes to payment instead of fetching a profile.
            if (!userManager.isVip && isvip == 1) {
                startActivity(Intent(this, PaymentActivity::class.java))
                finish()
            } else
                requestProfile()
        }
    }

    fun requestAds() {
        if (!userManager.isVip)
            interstitialAd.loadAd(AdRequest.Builder().build())
        else
            adOK = true
    }

    /**
     * Runs once per connection, after the ping whatever its result. VIP users finish at once.
     * Others may first get the rating popup, and only without it is the preloaded interstitial
     * shown. Closing the ad finishes through onAdClosed.
     */
    fun actionAfterConnectedVPN() {
        userManager.addConnectedTime()
        if (userManager.isVip)
            finishOrStartApp()
        else if (userManager.shouldShowRatePopup()) {
            AppTracker.trackerButton(this, "ShowRatePopup")
            val intent = Intent(this, RatingPopupActivity::class.java)
            intent.putExtra("country", countryLong)
            startActivity(intent)
            finishOrStartApp()
        } else if (!interstitialAd.isLoaded)
            // No loaded ad at this point, for example after a load failure, finishes straight away
            // instead of waiting.
            finishOrStartApp()
        else
            interstitialAd.show()
    }

    /**
     * Finish this activity and start the app given by packagename, if any
     */
    fun finishOrStartApp() {
        d("finish")
        finish()
        d("finishOrStartApp")
        if (appPackageName.isNotEmpty()) {
            d("start app with packagename : $appPackageName")
            // Starts nothing if the package has no launch intent.
            packageManager.getLaunchIntentForPackage(appPackageName)?.let { startActivity(it) }
        }
    }

    private val pingListener: RequestListener = object : RequestListener {
        override fun requestStart(requestTag: String?) {}
        override fun requestSuccess(requestTag: String?, response: String?) {
            d("ping : connected")
            AppTracker.trackerStatus(this, "ConnectSuccess")
            actionAfterConnectedVPN()
        }

        override fun requestFail(requestTag: String?, error: VolleyError?) {
            // Success and failure lead to the same next step and differ only in the tracked
            // status.
            d("ping : failed\n" + error!!.message)
            AppTracker.trackerStatus(this, "ConnectFail")
            actionAfterConnectedVPN()
        }
    }

    private fun requestPing() {
        // The server receives the country, the profile's host and the device UUID. The link is
        // encrypted before the request is sent, and the request times out after 30000 ms (30 s).
        val link = RequestLink(Links.getLinkPing())
        link.put("country", countryShort)
        link.put("ip", profile?.host)
        link.put("uuid", CoreApp.getUUID())
        link.buildEncrypt()
        val requestStringGet = RequestStringGet.newRequest(link, false, "request_ping", pingListener)
        requestStringGet.timeout(30000)
        requestStringGet.request()
    }

    private fun requestProfile() {
        val link = RequestLink(Links.getLinkProfile())
        link.put("country", countryShort)
        link.buildEncrypt()
        val requestStringGet = RequestStringGet.newRequest(link, false, "request_profile", this)
        requestStringGet.timeout(30000)
        requestStringGet.request()
    }

    override fun requestStart(requestTag: String?) {}
    override fun requestSuccess(requestTag: String?, response: String?) {
        d(response)
        try {
            val vpnObject = Gson().fromJson(response, VPNObject::class.java)
            // Takes the first entry of the first group. An empty list throws and is handled by the
            // catch below.
            val detail = vpnObject.data[0].data[0]
            val profileBase64 = "ss://" + AESCrypt.decrypt(this, detail.openVpnConfigDataBase64)
            d("profileBase64 decrypted")
            val profile = Profile.convertProfile(detail.countryShort, detail.countryLong, profileBase64, Core.currentProfile?.first) as Profile

            userManager.setLastConnectedLocation(detail.countryShort, detail.countryLong)
            // The profile is stored before startConnectVPN switches to it by id.
            ProfileManager.createProfile(profile)
            this.profile = profile
        } catch (e: Exception) {
            // An answer without a usable profile, such as an error or an empty list, fails as no answer does.
            requestFail(requestTag, VolleyError(e))
            return
        }
        profileOK = true
        // Example: the profile arrives at 1 s, before the ad, and this call returns because adOK
        // is false. The ad loads at 3 s, and onAdLoaded calls startConnectVPN again, which now
        // proceeds.
        startConnectVPN()
    }

    /**
     * Also reached from requestSuccess when the answer cannot be parsed. Retry repeats the whole
     * profile request, and cancel closes the screen.
     */
    override fun requestFail(requestTag: String?, error: VolleyError?) {
        d("profile : failed\n" + error?.message)
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.connect_profile_failed)
        builder.setPositiveButton(R.string.button_try_again) { _, _ -> requestProfile() }
        builder.setNegativeButton(R.string.button_cancel) { _, _ -> finish() }
        builder.show()
    }

    fun startConnectVPN() {
        if (adOK && profileOK && profile != null) {
            // Selects the new profile before the service starts, so Core.startService, either here
            // or after permission, runs with it.
            Core.switchProfile(profile!!.id)
            val permission = VpnService.prepare(this)
            // prepare returns null once VPN permission is granted. Otherwise its intent asks the
            // user, and the answer arrives in onActivityResult.
            if (permission != null) startActivityForResult(permission, REQUEST_CONNECT) else Core.startService()
        }
    }

    override fun onStart() {
        super.onStart()
        // Bandwidth updates are asked for only while the screen is visible and are turned off
        // again in onStop.
        connection.listeningForBandwidth = true
    }

    override fun onStop() {
        connection.listeningForBandwidth = false
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        connection.disconnect()
        // Removes every pending post on Core.handler, including the delayed changeState calls from
        // serviceCallback.
        Core.handler.removeCallbacksAndMessages(null)
    }
}
