package ca.lorsazo.dashboard

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import org.xbill.DNS.Lookup
import org.xbill.DNS.ResolverConfig

/**
 * Applies the DNS settings again whenever the default network or its link properties change.
 */
object NetworkListener {
    fun registerListener(context: Context) {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                reapply(context)
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                reapply(context)
            }
        })
    }

    /** dnsjava configures its resolver once, so it is made to read the new properties again. */
    private fun reapply(context: Context) {
        DNSHelper.updateDNS(context)
        ResolverConfig.refresh()
        Lookup.refreshDefault()
    }
}
