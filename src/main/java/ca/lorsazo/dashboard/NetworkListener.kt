package ca.lorsazo.dashboard

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network

/**
 * Applies the DNS settings again whenever the default network or its link properties change.
 */
object NetworkListener {
    fun registerListener(context: Context) {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                DNSHelper.updateDNS(context)
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                DNSHelper.updateDNS(context)
            }
        })
    }
}
