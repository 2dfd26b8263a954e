/*
 * Robolectric tests of HTMLPrintingModule that drive its WebView by hand. A test starts a print,
 * fetches the module's private mWebView by reflection, then invokes the WebViewClient and
 * WebChromeClient callbacks and the page's JavaScript interface calls itself. PrintServiceShadow
 * takes over PrintManager's calls, so each print shows up as a job name in a shared list that
 * reset empties before every test. The main looper's clock is advanced explicitly, and that is how
 * the jsTimeout delay is measured. The tests cover printing, the auth token's origin rule, stale
 * timeouts, load errors, cancellation, and a missing network or activity.
 */
package ca.lorsazo.dashboard

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintJobId
import android.print.PrintJobInfo
import android.print.PrintManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.facebook.react.bridge.JavaOnlyMap
import java.lang.reflect.Proxy
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowNetworkInfo

/** Plays Android's print service: records each job's name and each cancelled job (Robolectric's WebView gives no adapter). */
@Implements(PrintManager::class)
class PrintServiceShadow {
    /**
     * The PrintManager this shadow is attached to, passed to each PrintJob built here so the job
     * belongs to it.
     */
    @RealObject lateinit var real: PrintManager

    @Implementation
    fun print(name: String, adapter: PrintDocumentAdapter?, attrs: PrintAttributes?): PrintJob {
        // Robolectric routes PrintManager.print here, and the job name is recorded before a job is
        // built.
        printed += name
        // The job ID is made from the name, so a later cancelPrintJob records the same text:
        // printing "Receipt 12" and then cancelling it leaves cancelled as ["Receipt 12"].
        val info = PrintJobInfo().apply { id = PrintJobId(name); label = name; state = PrintJobInfo.STATE_QUEUED }
        // PrintJob's constructor is not public, so it is reached by reflection.
        return PrintJob::class.java.getDeclaredConstructor(PrintJobInfo::class.java, PrintManager::class.java)
            .apply { isAccessible = true }.newInstance(info, real)
    }

    /**
     * No job info is kept, so every lookup returns null.
     */
    @Implementation
    fun getPrintJobInfo(id: PrintJobId): PrintJobInfo? = null

    @Implementation
    fun cancelPrintJob(id: PrintJobId) {
        // Records the flattened ID, which is the job name given to print.
        cancelled += id.flattenToString()
    }

    /**
     * Static lists shared by all tests in the process, so reset must clear them before each test
     * or counts would carry over.
     */
    companion object {
        val printed = mutableListOf<String>()
        val cancelled = mutableListOf<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrintServiceShadow::class])
class HtmlPrintingTest {
    /**
     * The page every start loads, and also the origin that the token test ties the auth token to.
     */
    private val url = "https://shop.example.com/receipt/12"
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val printed get() = PrintServiceShadow.printed

    @Before
    fun reset() {
        PrintServiceShadow.printed.clear()
        PrintServiceShadow.cancelled.clear()
    }

    /**
     * Starts a print with a bearer header, job name "Receipt 12", token "tok" and a 100 ms JS
     * timeout. It then runs the looper so the module sets up its WebView, and returns that
     * WebView, or null if the module made none.
     */
    private fun start(module: HTMLPrintingModule, promise: RecordingPromise): WebView? {
        module.print(url, JavaOnlyMap.of("Authorization", "Bearer x"),
            JavaOnlyMap.of("jobName", "Receipt 12", "authToken", "tok", "jsTimeout", 100.0), promise)
        looper.idle()
        return loading(module)
    }

    /**
     * Reads the module's private mWebView by reflection; it holds the WebView of the load in
     * progress.
     */
    private fun loading(module: HTMLPrintingModule) = HTMLPrintingModule::class.java.getDeclaredField("mWebView")
        .apply { isAccessible = true }.get(module) as WebView?

    private fun request(main: Boolean) = Proxy.newProxyInstance(javaClass.classLoader,
        arrayOf(WebResourceRequest::class.java)) { _, m, _ -> if (m.name == "isForMainFrame") main else Uri.parse(url) }
        as WebResourceRequest

    @Test
    fun printsLoadedPageAfterJsTimeoutAndCancelsItsJobs() {
        // The module needs a resumed activity, so each test launches MainActivity first.
        launchMainActivity()
        val module = module<HTMLPrintingModule>()
        val supported = RecordingPromise()
        module.deviceSupportsPrinting(supported)
        // deviceSupportsPrinting has already settled by this line, since its value is read without
        // await.
        assertEquals(true, supported.value)

        val promise = RecordingPromise()
        val view = start(module, promise)!!
        val web = shadowOf(view)
        assertEquals(url, web.lastLoadedUrl)
        // Headers from the JS map reach the WebView load unchanged.
        assertEquals(mapOf("Authorization" to "Bearer x"), web.lastAdditionalHttpHeaders)
        assertTrue(view.settings.javaScriptEnabled && view.settings.domStorageEnabled)

        web.webViewClient.onPageStarted(view, url, null)
        web.webChromeClient.onProgressChanged(view, 40)
        // Load progress reaches JS as an emit call carrying the event name and the percent.
        assertTrue(jsCalls().contains(listOf("emit", "HTMLPrintingModule.EMIT_LOADING_PROGRESS", 40)))
        web.webViewClient.onPageFinished(view, url)
        // With jsTimeout at 100, nothing has printed 99 ms after onPageFinished and the promise is
        // still open; one more millisecond prints the job and resolves true.
        looper.idleFor(Duration.ofMillis(99))
        assertEquals(listOf<String>(), printed)
        assertFalse(promise.settled)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf("Receipt 12"), printed)
        assertEquals(true, promise.value)

        // cancelPrintJobs cancels the job made above, and the shadow logs its ID, which equals the
        // job name.
        module.cancelPrintJobs()
        assertEquals(listOf("Receipt 12"), PrintServiceShadow.cancelled)
    }

    @Test
    fun pageCallbackPrintsOnceAndTokenOnlyGoesToRequestedOrigin() {
        launchMainActivity()
        val module = module<HTMLPrintingModule>()
        val promise = RecordingPromise()
        val view = start(module, promise)!!
        val client = shadowOf(view).webViewClient
        val page = shadowOf(view).getJavascriptInterface("WebViewInterface")
            as HTMLPrintingModule.HTMLPrintingJavaScriptInterface
        // No page has started yet, so the page gets no token.
        assertEquals("", page.javascriptAuthToken())
        // Scheme and host match without regard to case, and path and query are ignored, so this
        // upper-case URL with another path still gets "tok".
        client.onPageStarted(view, "HTTPS://Shop.Example.com/other?x=1", null)
        assertEquals("tok", page.javascriptAuthToken())
        // Another host, plain http, or an explicit port 8443 each counts as a different origin and
        // gets no token.
        for (other in listOf("https://evil.example/r", "http://shop.example.com/r", "https://shop.example.com:8443/r")) {
            client.onPageStarted(view, other, null)
            assertEquals(other, "", page.javascriptAuthToken())
        }
        client.onPageStarted(view, url, null)
        client.onPageFinished(view, url)

        // The page calls from the WebView's own thread; it prints at once, and the timeout later does nothing.
        thread { page.javascriptFinishedLoading() }.join()
        // Idling lets the module act on the page's call, so it prints now rather than after the
        // 100 ms timeout.
        looper.idle()
        assertEquals(listOf("Receipt 12"), printed)
        assertEquals(true, promise.value)
        // A full second later the timeout has run without a second print.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("Receipt 12"), printed)
    }

    @Test
    fun anEarlierLoadsPendingTimeoutLeavesTheNextLoadAlone() {
        launchMainActivity()
        val module = module<HTMLPrintingModule>()
        val first = RecordingPromise()
        val view = start(module, first)!!
        // The first page finishes and reports done at once, so it prints now while its 100 ms
        // timeout is still queued.
        shadowOf(view).webViewClient.onPageFinished(view, url)
        (shadowOf(view).getJavascriptInterface("WebViewInterface")
            as HTMLPrintingModule.HTMLPrintingJavaScriptInterface).javascriptFinishedLoading()
        assertEquals(true, first.value)

        // The next receipt, with no job name, loads before the first page's 100 ms timeout runs.
        val next = RecordingPromise()
        // With no jobName given, the job is named after the company_name_full string, as the
        // assertion below shows.
        module.print("https://shop.example.com/receipt/13", null, JavaOnlyMap.of("jsTimeout", 400.0), next)
        looper.idle()
        val nextView = loading(module)!!
        shadowOf(nextView).webViewClient.onPageFinished(nextView, url)
        // At 100 ms the first load's timeout runs but prints nothing for this load; this load's
        // own 400 ms timeout prints it at 100 + 300.
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(listOf("Receipt 12"), printed)
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(listOf("Receipt 12", app.getString(R.string.company_name_full)), printed)
        assertEquals(true, next.value)
    }

    @Test
    fun loadErrorsAndCancelRejectOrStopWithoutPrinting() {
        launchMainActivity()
        val module = module<HTMLPrintingModule>()
        // Runs one load: start, page start, the given callbacks, page finish, then a second of
        // clock so any timeout fires. It returns that load's promise.
        fun load(play: (WebView, android.webkit.WebViewClient) -> Unit): RecordingPromise {
            val promise = RecordingPromise()
            val view = start(module, promise)!!
            val client = shadowOf(view).webViewClient
            client.onPageStarted(view, url, null)
            play(view, client)
            client.onPageFinished(view, url)
            looper.idleFor(Duration.ofSeconds(1))
            return promise
        }
        // A 404 response, used both for the main frame and for a sub-resource.
        val notFound = WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null)
        val httpError = load { v, c -> c.onReceivedHttpError(v, request(true), notFound) }
        // An HTTP error on the main frame rejects with E_PAGE_LOAD and the status code as the
        // message.
        assertEquals(listOf("E_PAGE_LOAD", "404"), listOf(httpError.code, httpError.message))
        val loadError = load { v, c ->
            c.onReceivedError(v, request(true), object : WebResourceError() {
                override fun getErrorCode() = -2
                override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
            })
        }
        // A network error on the main frame rejects with E_PAGE_LOAD and "-1" as the message, not
        // the WebView's -2 error code.
        assertEquals(listOf("E_PAGE_LOAD", "-1"), listOf(loadError.code, loadError.message))
        val cancelled = load { _, _ -> module.cancel() }
        // Cancelling mid-load leaves the promise unsettled and prints nothing, even after the
        // timeout has had time to run.
        assertFalse(cancelled.settled)
        assertEquals(listOf<String>(), printed)

        // A failing sub-resource does not stop the page from printing.
        assertEquals(true, load { v, c -> c.onReceivedHttpError(v, request(false), notFound) }.value)
    }

    @Test
    fun rejectsWithoutNetworkOrActivity() {
        val activity = launchMainActivity()
        val module = module<HTMLPrintingModule>()
        val connectivity = activity.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Robolectric reports the active network as disconnected Wi-Fi, so print rejects with
        // E_NO_INTERNET and creates no WebView.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val offline = RecordingPromise()
        assertEquals(null, start(module, offline))
        assertEquals("E_NO_INTERNET", offline.code)

        // With the activity destroyed, print rejects with E_ACTIVITY.
        activity.pause().stop().destroy()
        val noActivity = RecordingPromise()
        start(module, noActivity)
        assertEquals("E_ACTIVITY", noActivity.code)
    }
}
