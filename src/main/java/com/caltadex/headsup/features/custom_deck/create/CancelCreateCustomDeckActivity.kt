/*
 * Asks the user to confirm leaving deck creation. Confirming opens the home screen, and cancelling
 * finishes only this screen, so the creation screen beneath it shows again with its data.
 */
package com.caltadex.headsup.features.custom_deck.create

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.caltadex.headsup.R
import com.caltadex.headsup.features.home.HomeActivity

class CancelCreateCustomDeckActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_custom_deck_create_cancel)

        findViewById<Button>(R.id.cancel_create_deck_btn_confirm).setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            // With CLEAR_TOP, a home screen already in the task is brought forward and the screens
            // above it, the creation screen among them, are finished, instead of a new home screen
            // being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        findViewById<Button>(R.id.cancel_create_deck_btn_cancel).setOnClickListener {
            finish()
        }
    }
}
