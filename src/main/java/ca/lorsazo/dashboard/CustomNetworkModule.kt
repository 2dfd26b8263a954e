/*
 * Builds the OkHttp client that React Native's networking uses, with host lookups through
 * dnsjava's Address and a fallback to the system resolver, a shared connection pool, 30-second
 * timeouts and a 5 MB disk cache. Constructing the factory first runs DNSHelper.updateDNS and
 * registers NetworkListener, so the dns.server and dns.search properties are written before any
 * client is built. The connection pool is passed both to the builder and to NetworkInterceptor, so
 * an eviction in the interceptor clears the connections this client reuses.
 */
package ca.lorsazo.dashboard

import android.content.Context
import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.OkHttpClientProvider
import java.io.File
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.xbill.DNS.Address

class CustomNetworkModule(private val context: Context) : OkHttpClientFactory {

    companion object {
        private const val TAG = "CustomNetworkModule"
        private const val TIMEOUT = 30
        private const val CACHE_SIZE = 5 * 1024 * 1024 // 5 MB
    }

    init {
        DNSHelper.updateDNS(context)
        NetworkListener.registerListener(context)
    }

    override fun createNewNetworkModuleClient(): OkHttpClient {

        // Keeps up to 5 idle connections and drops each one after 50 seconds idle. This same
        // instance must reach the interceptor for evictAll to affect this client.
        val connectionPool = ConnectionPool(5, 50, TimeUnit.SECONDS)
        // The cap is 5 * 1024 * 1024 = 5,242,880 bytes, stored under http-cache in the app's cache
        // directory.
        val cache = Cache(File(context.cacheDir, "http-cache"), CACHE_SIZE.toLong())

        val okHttpBuilder = OkHttpClientProvider.createClientBuilder()
        okHttpBuilder.dns(CustomDns())
        okHttpBuilder.connectionPool(connectionPool)
        okHttpBuilder.connectTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
        okHttpBuilder.writeTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
        okHttpBuilder.readTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
        okHttpBuilder.addNetworkInterceptor(NetworkInterceptor(connectionPool))
        okHttpBuilder.cache(cache)

        return okHttpBuilder.build()
    }

    private class CustomDns : Dns {
        @Throws(UnknownHostException::class)
        override fun lookup(hostname: String): List<InetAddress> {
            try {
                // Errors thrown from dnsjava fall back to the system resolver. An
                // UnknownHostException is rethrown without a second lookup, and any other
                // exception also falls back.
                val addresses: Array<InetAddress> = Address.getAllByName(hostname)
                return listOf(*addresses)
            } catch (e: Error) {
                return Dns.SYSTEM.lookup(hostname)
            } catch (e: Exception) {
                if (e is UnknownHostException) {
                    throw e
                }
                return Dns.SYSTEM.lookup(hostname)
            }

        }
    }

    private class NetworkInterceptor(private val connectionPool: ConnectionPool) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            // Codes 502, 503 and 504 close the pooled idle connections, so later requests open new
            // ones. The response is still returned to the caller unchanged.
            if (response.code in 502..504) {
                connectionPool.evictAll()
            }
            return response
        }

    }
}
