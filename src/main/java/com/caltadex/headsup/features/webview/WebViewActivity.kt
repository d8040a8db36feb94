/*
 * Shows a page whose URL comes from the EXTRA_URL string extra, which SubscriptionWeeklyFragment
 * sends for its privacy and terms links. The back control finishes the activity.
 */
package com.caltadex.headsup.features.webview

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView

import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.R

class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        val webView = findViewById<WebView>(R.id.webView)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Without the extra nothing is loaded and the web view stays empty.
        val url = intent.getStringExtra(EXTRA_URL)
        if (url != null) {
            webView.loadUrl(url)
        }
    }

    companion object {
        const val EXTRA_URL = "url"
    }
}
