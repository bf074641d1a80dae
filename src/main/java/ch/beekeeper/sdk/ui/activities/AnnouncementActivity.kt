/*
 * Shows an announcement page in a WebView, loaded from the URL that IntentBuilder stores as an
 * extra, and turns the page's special links into activity results. onCreate connects the view's
 * loading state, failure events and URL interceptor. onStart starts the load, so the page reloads
 * each time the activity comes back to the foreground. The upgrade link finishes the activity with
 * RESULT_OK, and the dismiss link finishes it without setting a result.
 */
package ch.beekeeper.sdk.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.WebView
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.RestarterUtil

import kotterknife.bindView

class AnnouncementActivity : BaseActivity() {

    companion object {
        /**
         * Matched by exact string equality in interceptUrl, so a variant with a trailing slash or
         * a query goes to LinkHandler instead.
         */
        private const val UPGRADE_ACTION = "beekeeper://upgrade"
        private const val DISMISS_ACTION = "beekeeper://announcement-dismiss"
        private val EXTRA_URL = "${AnnouncementActivity::class.java.name}.url"
    }

    private val webView: WebView by bindView(R.id.web_view)

    /**
     * Read from the extras on every access, so both onStart and the dialog's retry load the URL
     * that IntentBuilder stored.
     */
    private val url: String get() = extras.getString(EXTRA_URL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.announcement_activity)
        setupWebView()
    }

    private fun setupWebView() {
        destroyer.own(webView)

        restarter.own(RestarterUtil.attach(webView.getLoadingStateSource()) {
            if (it) showLoading() else hideLoading()
        })

        restarter.own(RestarterUtil.attach(webView.getEventSource()) { event ->
            if (event is WebView.UrlFailedEvent && !isFinishing) {
                showErrorDialog()
            }
        })

        webView.setInterceptor(object : WebView.WebViewInterceptor {
            override fun interceptUrl(url: String): Boolean {
                when {
                    url == UPGRADE_ACTION -> {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    url == DISMISS_ACTION -> {
                        finish()
                    }
                    else -> {
                        LinkHandler.handle(context, url)
                    }
                }
                // True is returned for every URL, including those passed to LinkHandler.
                return true
            }
        })
    }

    private fun showErrorDialog() {
        // Retry calls loadUrl again with the same extra URL, and cancel closes the activity.
        AlertDialog.Builder(this)
                .setTitle(R.string.error_connection_generic)
                .setPositiveButton(R.string.btn_retry) { _, _ -> loadUrl() }
                .setNegativeButton(R.string.btn_cancel) { _, _ -> finish() }
                .show()
    }

    override fun onStart() {
        super.onStart()
        loadUrl()
    }

    private fun loadUrl() {
        webView.loadUrl(url)
    }

    class IntentBuilder(context: Context, url: String) {
        private val intent: Intent = Intent(context, AnnouncementActivity::class.java)

        init {
            intent.putExtra(EXTRA_URL, url)
        }

        fun build(): Intent {
            return intent
        }
    }
}
