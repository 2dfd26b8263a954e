/*
 * Checks the app's networking setup under Robolectric: the OkHttp client that React Native's
 * provider builds, with its timeouts, disk cache and connection-pool eviction, and how DNSHelper
 * and the network callback registered at start copy the active network's DNS servers and search
 * domain into the dns.server and dns.search system properties that dnsjava reads. Tests change
 * those properties and dnsjava's cached defaults. Each test's end therefore puts back the values
 * captured when its instance was built, and makes dnsjava reread them.
 */
package ca.lorsazo.dashboard

import android.net.ConnectivityManager
import android.net.LinkProperties
import com.facebook.react.modules.network.OkHttpClientProvider
import java.io.File
import java.net.InetAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.xbill.DNS.ExtendedResolver
import org.xbill.DNS.Lookup
import org.xbill.DNS.ResolverConfig
import org.xbill.DNS.SimpleResolver

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * Captured when the instance is built, and JUnit builds one per test, so these are the values
     * from before that test ran, with null where a property was unset.
     */
    private val keys = listOf("dns.server", "dns.search")
    private val saved = keys.map { System.getProperty(it) }

    @After
    fun restoreDnsProperties() {
        // A null saved value means the property was absent, so it is cleared rather than set,
        // since setProperty rejects a null value.
        keys.zip(saved).forEach { (key, value) ->
            if (value == null) System.clearProperty(key) else System.setProperty(key, value)
        }
        // Both refreshes make dnsjava drop the configuration and default resolver built from this
        // test's servers; without them, the next test's lookups could still go to those servers.
        ResolverConfig.refresh()
        Lookup.refreshDefault()
    }

    private val cm get() = app.getSystemService(ConnectivityManager::class.java)

    /** Link properties as Android reports them; only loopback DNS servers. */
    private fun links(domains: String?, vararg servers: String) = LinkProperties().apply {
        servers.forEach { addDnsServer(InetAddress.getByName(it)) }
        setDomains(domains)
    }

    /**
     * Gives the servers as a set, so their order is not checked, paired with the raw search
     * string.
     */
    private fun dns() = System.getProperty("dns.server").split(",").toSet() to System.getProperty("dns.search")

    /** Where dnsjava's next lookup goes: its default resolver's servers, and its search path. */
    private fun resolver() = (Lookup.getDefaultResolver() as ExtendedResolver).resolvers
        .map { (it as SimpleResolver).address.address.hostAddress } to Lookup.getDefaultSearchPath().map { "$it" }

    /** A GET by the loopback literal, so no name is looked up. */
    private fun OkHttpClient.get(server: MockWebServer, code: Int): Int {
        server.enqueue(MockResponse().setResponseCode(code).setBody("x"))
        val request = Request.Builder().url("http://127.0.0.1:${server.port}/orders").build()
        // The body is read to the end before the response closes, so the connection can go back to
        // the pool.
        return newCall(request).execute().use { it.body!!.string(); it.code }
    }

    @Test
    fun appClientsKeepIdleConnectionsAfter200AndEvictThemAfter503() {
        val client = OkHttpClientProvider.createClient()
        // Each of the three timeouts is 30,000 ms, that is 30 s.
        assertEquals(listOf(30_000, 30_000, 30_000),
            listOf(client.connectTimeoutMillis, client.readTimeoutMillis, client.writeTimeoutMillis))
        assertEquals(File(app.cacheDir, "http-cache"), client.cache!!.directory)
        // 5 * 1024 * 1024 = 5,242,880 bytes of disk cache.
        assertEquals(5L * 1024 * 1024, client.cache!!.maxSize())

        val loopback = InetAddress.getByName("127.0.0.1")
        MockWebServer().use { a ->
            MockWebServer().use { b ->
                a.start(loopback, 0)
                b.start(loopback, 0)
                val pool = client.connectionPool
                assertEquals(200, client.get(a, 200))
                assertEquals(1, pool.idleConnectionCount())
                assertEquals(200, client.get(b, 200))
                assertEquals(2, pool.idleConnectionCount())
                // a's idle connection goes; b's, in use by the 503, returns to the pool afterwards.
                assertEquals(503, client.get(b, 503))
                assertEquals(1, pool.idleConnectionCount())
                assertEquals(200, client.get(a, 200))
                // The first takeRequest consumes a's opening request and the second is the one
                // just made; sequenceNumber counts requests per connection, so 0 shows a's earlier
                // connection was not reused.
                a.takeRequest()
                assertEquals(0, a.takeRequest().sequenceNumber) // a new connection
            }
        }
    }

    @Test
    fun dnsPropertiesFollowTheActiveNetworksLinkProperties() {
        val network = cm.activeNetwork!!
        shadowOf(cm).setLinkProperties(network, links("corp.test", "127.0.0.2", "127.0.0.3"))
        DNSHelper.updateDNS(app)
        assertEquals(setOf("127.0.0.2", "127.0.0.3") to "corp.test", dns())

        shadowOf(cm).setLinkProperties(network, links(null, "127.0.0.4"))
        DNSHelper.updateDNS(app)
        // A null domain list gives an empty search string, not a leftover corp.test.
        assertEquals(setOf("127.0.0.4") to "", dns())

        // No link properties, then no active network: the old values stay.
        shadowOf(cm).setLinkProperties(network, null)
        DNSHelper.updateDNS(app)
        shadowOf(cm).setLinkProperties(network, links("other.test", "127.0.0.5"))
        shadowOf(cm).setDefaultNetworkActive(false)
        DNSHelper.updateDNS(app)
        assertEquals(setOf("127.0.0.4") to "", dns())
    }

    @Test
    fun listenerRegisteredAtStartReappliesDnsOnNetworkChanges() {
        val network = cm.activeNetwork!!
        val callbacks = shadowOf(cm).networkCallbacks
        // Only the app's start has run, so any callback here was registered by it.
        assertFalse(callbacks.isEmpty())

        val changed = links("a.test", "127.0.0.6")
        shadowOf(cm).setLinkProperties(network, changed)
        // The callbacks get the same properties the shadow reports, so the result does not depend
        // on which of the two the listener reads.
        callbacks.forEach { it.onLinkPropertiesChanged(network, changed) }
        assertEquals(setOf("127.0.0.6") to "a.test", dns())
        assertEquals(listOf("127.0.0.6") to listOf("a.test."), resolver())

        shadowOf(cm).setLinkProperties(network, links(null, "127.0.0.7"))
        // onAvailable alone, with no property callback, also reapplies DNS, and the empty search
        // string leaves dnsjava with no search path.
        callbacks.forEach { it.onAvailable(network) }
        assertEquals(setOf("127.0.0.7") to "", dns())
        assertEquals(listOf("127.0.0.7") to listOf<String>(), resolver())
    }
}
