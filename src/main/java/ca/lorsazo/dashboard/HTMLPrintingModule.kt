package ca.lorsazo.dashboard

import android.accounts.NetworkErrorException
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.print.PrintAttributes
import android.print.PrintJob
import android.print.PrintManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.facebook.common.internal.Objects
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.Locale

/**
 * Loads a URL in an off-screen WebView and passes it to the Android print framework.
 */
@ReactModule(name = HTMLPrintingModule.MODULE_NAME)
class HTMLPrintingModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * The WebView that is currently loading. It is null when idle, after printing and after
     * cancel(), and the callbacks check it to decide whether the load is still wanted.
     */
    private var mWebView: WebView? = null
    /**
     * Every print job created here, so that cancelPrintJobs() can cancel them. The list is never
     * cleared.
     */
    private val printJobs: MutableList<PrintJob>

    /**
     * Check if the device supports printing
     * @param promise returns true if the device supports printing
     */
    @ReactMethod
    fun deviceSupportsPrinting(promise: Promise) {
        promise.resolve(deviceSupportsPrintingCheck())
    }

    /**
     * Cancel all print jobs created by this module
     */
    @ReactMethod
    fun cancelPrintJobs() {
        if (!deviceSupportsPrintingCheck()) {
            return
        }
        for (printJob in printJobs) {
            printJob.cancel()
        }
    }

    /**
     * Cancel the loading of the WebView
     */
    @ReactMethod
    fun cancel() {
        // Clearing the reference makes the failsafe runnable and onPageFinished do nothing, so a
        // cancelled load never prints.
        if (mWebView != null) {
            mWebView!!.stopLoading()
            mWebView = null
        }
    }

    /**
     * Entry point to printing.  Resolves [true] once the print job has been created,
     * or rejects if something unexpected occurs.
     *
     * @param url Web page to print (can be any url supported by WebView.  http://, file://, data:image/png;base64, or even data:text/html;base64,)
     * @param optionsMap Additional HTTP headers to load the page with (null or empty map if none)
     * @param configurationMap Map of print configuration options (jobName: String, authToken: String, jsTimeout: Int)
     * @param promise Resolved true if the print job was created
     */
    @ReactMethod
    fun print(url: String, optionsMap: ReadableMap?, configurationMap: ReadableMap, promise: Promise) {
        // currentActivity is null when no activity is attached. The WebView, the UI thread and the
        // print service all come from it.
        val activity: Activity? = currentActivity

        if (activity == null) {
            promise.reject(E_ACTIVITY, NullPointerException("Context is not attached to activity"))
            return
        }

        val options: MutableMap<String, String?> = HashMap()
        if (optionsMap != null) {
            val iterator = optionsMap.keySetIterator()
            var key: String
            while (iterator.hasNextKey()) {
                key = iterator.nextKey()
                // Header values are read as strings, and a null value is still stored under its
                // key.
                options[key] = optionsMap.getString(key)
            }
        }
        val jobName: String? = Objects.firstNonNull(configurationMap.getString("jobName"), activity.getString(R.string.company_name_full))
        val authTokenField: String? = Objects.firstNonNull(configurationMap.getString("authToken"), activity.getString(R.string.company_name_full))
        // jsTimeout has no fallback, unlike the two strings above.
        val timeout: Int = configurationMap.getInt("jsTimeout")

        // The WebView must be created and driven on the UI thread.
        activity.runOnUiThread {
            printUsingWebView(
                url,
                options,
                jobName.toString(),
                authTokenField.toString(),
                timeout,
                activity,
                promise
            )
        }
    }

    private fun printUsingWebView(
        url: String,
        options: Map<String, String?>,
        jobName: String,
        authTokenField: String,
        jsTimeout: Int,
        context: Activity,
        promise: Promise
    ) {

        //Ensure API level 19
        if (!deviceSupportsPrintingCheck()) {
            promise.reject(E_API_LEVEL, Exception(MODULE_NAME + " requires API Level 19 (KITKAT)"))
            return
        }

        //Ensure there is an internet connection
        if (!isConnectedToNetwork(context)) {
            promise.reject(E_NO_INTERNET, NetworkErrorException("No internet connection."))
            return
        }

        //Create WebView
        val webView = WebView(context)

        //Handler to manually timeout the Print operation
        val webViewFailsafeTimeoutHandler = Handler()
        // Prints the page once, when either the JS callback or the timeout fires first. Clearing
        // mWebView, or a newer load replacing it, turns a later call into a no-op. The promise
        // resolves once the job is queued, not when printing finishes.
        val webViewFailsafeTimeoutFunc = Runnable {
            if (mWebView === webView) {
                createWebPrintJob(mWebView!!, jobName, context)
                promise.resolve(true)
                mWebView = null
            }
        }

        //JavaScript Interface (so javascript can call some native code)
        val jsInterface = HTMLPrintingJavaScriptInterface(context, webViewFailsafeTimeoutFunc, authTokenField)
        // The token is handed only to pages whose origin matches the requested URL.
        jsInterface.allowedOrigin = originOf(url)
        webView.addJavascriptInterface(
            jsInterface,
            "WebViewInterface"
        )

        //Listen to page load events
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // Updated on every navigation, so a redirect to another origin stops getting the
                // token.
                jsInterface.pageOrigin = url?.let { originOf(it) }
                super.onPageStarted(view, url, favicon)
            }
            override fun onPageFinished(view: WebView, url: String?) {
                // jsTimeout is in milliseconds. The delay is skipped when the load was cancelled
                // or has already printed.
                if (mWebView != null) {
                    //Wait for the configured timeout before printing
                    webViewFailsafeTimeoutHandler.postDelayed(
                        webViewFailsafeTimeoutFunc,
                        jsTimeout.toLong()
                    )
                }
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedHttpError(
               view: WebView,
               request: WebResourceRequest,
               errorResponse: WebResourceResponse
            ) {
                // Only main-frame failures reject, so a failing image or script still lets the
                // page print.
                if (deviceSupportsPrintErrorHandlingCheck() && request.isForMainFrame) {
                    promise.reject(
                        E_PAGE_LOAD,
                        errorResponse.statusCode.toString(),
                        NetworkErrorException("Error loading page.")
                    )
                    // Clearing mWebView stops the pending timeout or a later JS call from printing
                    // after the promise was rejected.
                    cancel()
                }
                super.onReceivedHttpError(view, request, errorResponse)
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceError
            ) {
                if (deviceSupportsPrintErrorHandlingCheck() && request.isForMainFrame) {
                    promise.reject(
                        E_PAGE_LOAD,
                        "-1",
                        NetworkErrorException("Error loading page.")
                    )
                    cancel()
                }
                super.onReceivedError(view, request, errorResponse)
            }

            // Links and redirects load inside this WebView instead of leaving the app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return false
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Forwards load progress from 0 to 100 to JS as EMIT_LOADING_PROGRESS events.
                reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(EMIT_LOADING_PROGRESS, newProgress)
            }
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.loadUrl(url, options)

        //Keep a reference to the WebView while it loads
        mWebView = webView
    }

    //Create and add the print job to the list
    private fun createWebPrintJob(webView: WebView, jobName: String, context: Context) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // From Lollipop on, the job name is also used as the document name. The print attributes
        // are left to the system dialog.
        val printJob = printManager.print(
            jobName,
            if (deviceSupportsPrintErrorHandlingCheck()) webView.createPrintDocumentAdapter(jobName) else webView.createPrintDocumentAdapter(), //Note: jobName is used as 'documentName' here
            PrintAttributes.Builder().build()
        )

        //Save reference to print job
        printJobs.add(printJob)
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    class HTMLPrintingJavaScriptInterface internal constructor(
        var context: Activity, var printRunner: Runnable, val authToken: String
    ) {
        @JavascriptInterface
        fun javascriptFinishedLoading() {
            // JS interface methods run on a WebView background thread, so printing is moved back
            // to the UI thread.
            context.runOnUiThread(printRunner)
        }

        @Volatile
        internal var allowedOrigin: String? = null

        @Volatile
        internal var pageOrigin: String? = null

        @JavascriptInterface
        fun javascriptAuthToken(): String {
            val origin = pageOrigin
            return if (origin != null && origin == allowedOrigin) authToken else ""
        }
    }

    companion object {
        const val MODULE_NAME = "HTMLPrintingModule"
        private const val EMIT_LOADING_PROGRESS = "$MODULE_NAME.EMIT_LOADING_PROGRESS"

        //Error Codes
        private const val E_API_LEVEL = "E_API_LEVEL"
        private const val E_ACTIVITY = "E_ACTIVITY"
        private const val E_NO_INTERNET = "E_NO_INTERNET"
        private const val E_PAGE_LOAD = "E_PAGE_LOAD"

        /**
         * Returns false when there is no connectivity manager or no connected network.
         */
        private fun isConnectedToNetwork(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val activeNetworkInfo = connectivityManager?.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        private fun originOf(url: String): String {
            val uri = Uri.parse(url)
            return "${uri.scheme?.toLowerCase(Locale.ROOT)}://${uri.host?.toLowerCase(Locale.ROOT)}:${uri.port}"
        }

        private fun deviceSupportsPrintingCheck(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        }

        private fun deviceSupportsPrintErrorHandlingCheck(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        }
    }

    init {
        printJobs = ArrayList()
    }
}
