package ca.lorsazo.dashboard

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.text.TextUtils
import java.util.LinkedHashSet

/**
 * Copies the active network's DNS servers and search domains into the dns.server and dns.search
 * system properties, which dnsjava reads when it configures its resolver.
 */
object DNSHelper {
    private const val TAG = "DNSHelper"
    private const val DNS_SEARCH_PROPERTY = "dns.search"
    private const val DNS_SERVER_PROPERTY = "dns.server"
    private const val DELIMITER = ","

    fun updateDNS(context: Context) {
        // Below API 26 the properties are left unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateApi26NameServers(context)
        }
    }

    private fun setDnsConfig(dnsServer: String, searchPath: String) {
        System.setProperty(DNS_SERVER_PROPERTY, dnsServer)
        System.setProperty(DNS_SEARCH_PROPERTY, searchPath)
    }

    private fun updateApi26NameServers(context: Context) {
        // A set, so a server that is reported twice appears only once in the comma-joined list. It
        // keeps the network's priority order.
        val servers = LinkedHashSet<String>()

        val cm = context.getSystemService(ConnectivityManager::class.java)
        cm?.let {
            // With no active network or no link properties, the previous values stay in place.
            val activeNetwork = it.activeNetwork ?: return
            val props = it.getLinkProperties(activeNetwork) ?: return

            for (dns in props.dnsServers) {
                servers.add(dns.hostAddress)
            }

            // domains is null when there are no search domains, so an empty path is written
            // instead. Android separates domains with spaces, dnsjava with commas.
            val searchPath = props.domains?.replace(" ", DELIMITER) ?: ""
            setDnsConfig(TextUtils.join(DELIMITER, servers), searchPath)
        }
    }
}
