/*
 * Shows a screen where one button closes it and another opens a fixed web page in whichever app
 * the system picks to view it.
 */
package com.caltadex.headsup.features.quick

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.caltadex.headsup.R

class QuickPartnershipActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review)

        findViewById<ImageView>(R.id.reviewCloseBtn).setOnClickListener { finish() }
        // This activity is not finished here, so returning from the page lands back on this
        // screen.
        findViewById<Button>(R.id.radio).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.partner.example/all-restaurants")))
        }
    }
}
