package com.caltadex.headsup.features.TermOfUse

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.R

class TermOfUseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tos)

        findViewById<ImageView>(R.id.tosBack).setOnClickListener { finish() }

        findViewById<WebView>(R.id.tosWebView).apply {
            // Transparent, so the layout behind the WebView shows through instead of the default
            // white page background.
            setBackgroundColor(Color.TRANSPARENT)
            // The address comes from a string resource, so each locale can point to its own terms
            // page.
            loadUrl(getString(R.string.tos))
        }
    }
}
