/*
 * Extends the platform WebView to report loading through two event streams and to keep a page
 * hidden until it finishes without error. Construction and every loadUrl call run reset, which
 * hides the view and clears the failure flag. onReceivedError sets that flag, and onPageFinished
 * shows the view only if it is still clear. Each navigation goes first to the pluggable
 * interceptor and then to a check that turns a link to the previous history entry into goBack. App
 * cache and form data saving are off and JavaScript is on.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.util.AttributeSet
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebViewClient

import ch.beekeeper.sdk.core.util.Destroyable
import ch.beekeeper.sdk.core.util.EventSource
import ch.beekeeper.sdk.ui.utils.SslCertificates

import com.crashlytics.android.Crashlytics

import java.util.Arrays

import javax.net.ssl.SSLException

class WebView : android.webkit.WebView, Destroyable {

    /**
     * Set by onReceivedError, cleared by reset, and read in onPageFinished to choose GONE or
     * VISIBLE.
     */
    private var failed: Boolean = false
    /**
     * The default interceptor claims no URL, so shouldOverrideUrlLoading falls through to the
     * back-link check.
     */
    private var interceptor: WebViewInterceptor = NULL_INTERCEPTOR

    /**
     * Emits true on page start and false on page finish.
     */
    private val loadingStateSource = EventSource<Boolean>()
    private val eventSource = EventSource<Event>()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun getInterceptor(): WebViewInterceptor = interceptor

    fun setInterceptor(interceptor: WebViewInterceptor) {
        this.interceptor = interceptor
    }

    fun getLoadingStateSource(): EventSource<Boolean> = loadingStateSource

    fun getEventSource(): EventSource<Event> = eventSource

    private fun init() {
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: android.webkit.WebView, url: String, favicon: Bitmap?) {
                loadingStateSource.notifyObservers(true)
            }

            override fun onPageFinished(webView: android.webkit.WebView, url: String) {
                loadingStateSource.notifyObservers(false)
                visibility = if (failed) View.GONE else View.VISIBLE
                // The title falls back to an empty string when the page has none.
                eventSource.notifyObservers(UrlLoadedEvent(url, webView.title ?: ""))
                requestFocus(View.FOCUS_DOWN)
                // Clears the cache, including disk files, after each page, alongside the no-cache
                // settings in init.
                webView.clearCache(true)
            }

            override fun onReceivedError(view: android.webkit.WebView, errorCode: Int, description: String, failingUrl: String) {
                eventSource.notifyObservers(UrlFailedEvent(failingUrl, errorCode, description))
                failed = true
            }

            override fun shouldOverrideUrlLoading(view: android.webkit.WebView, url: String): Boolean {
                // Returning true stops the WebView from loading the URL itself; the back-link
                // check runs only when the interceptor declines.
                return interceptor.interceptUrl(url) || interceptBackLink(url)
            }

            // Example: with history A then B and B current, currentIndex is 1, so n is 0; a link
            // to A's exact URL calls goBack instead of adding a third entry. Any other URL, or no
            // back history, returns false.
            private fun interceptBackLink(url: String): Boolean {
                if (canGoBack()) {
                    val history = copyBackForwardList()
                    val n = history.currentIndex - 1
                    if (n >= 0 && n < history.size) {
                        val item = history.getItemAtIndex(n)
                        if (url == item.url) {
                            goBack()
                            return true
                        }
                    }
                }
                return false
            }

            override fun onReceivedSslError(view: android.webkit.WebView, handler: SslErrorHandler, error: SslError) {
                // Only the known CloudFront certificate is accepted despite a generic validation error
                if (SslError.SSL_INVALID == error.primaryError) {
                    val certificate = SslCertificates.toByteArray(error.certificate)
                    if (Arrays.equals(certificate, SslCertificates.CLOUDFRONT_SSL_CERTIFICATE)) {
                        handler.proceed()
                        return
                    }
                }
                // Any other SSL error goes to the default handling, which cancels the load, and is
                // logged to Crashlytics.
                super.onReceivedSslError(view, handler, error)
                Crashlytics.logException(SSLException(error.toString()))
            }
        }

        setBackgroundColor(Color.TRANSPARENT)
        settings.setAppCacheEnabled(false)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptEnabled = true
        settings.saveFormData = false

        reset()
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
        // Each new load clears the previous page's failure and hides the view until onPageFinished
        // decides.
        reset()
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        super.loadUrl(url, additionalHttpHeaders)
        reset()
    }

    fun reset() {
        failed = false
        visibility = View.GONE
    }

    /**
     * Base type of the events sent through eventSource; being inner, each event is bound to its
     * WebView instance.
     */
    abstract inner class Event

    inner class UrlLoadedEvent(val url: String?, val title: String) : Event()

    inner class UrlFailedEvent(val url: String?, val errorCode: Int, val description: String) : Event()

    interface WebViewInterceptor {
        fun interceptUrl(url: String): Boolean
    }

    companion object {

        private val NULL_INTERCEPTOR = object : WebViewInterceptor {
            override fun interceptUrl(url: String): Boolean {
                return false
            }
        }

    }

}
