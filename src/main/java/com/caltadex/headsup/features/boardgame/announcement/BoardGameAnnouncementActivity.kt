/*
 * Screen that collects an email address and passes it to a presenter, which reports back through
 * the view callbacks. The click listeners are registered before the presenter is assigned, but
 * they only call it on a user click, and by then onCreate has assigned it. A successful save
 * closes the screen. An invalid address or a failed save hides the loader and shows a short toast.
 */
package com.caltadex.headsup.features.boardgame.announcement

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.data.repository.BoardGameAnnouncementRepository

class BoardGameAnnouncementActivity : AppCompatActivity(), BoardGameAnnouncementContract.View {

    private var inputEmail: EditText? = null
    private var loader: ProgressBar? = null

    private lateinit var presenter: BoardGameAnnouncementContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_game_announcement)

        inputEmail = findViewById(R.id.boardGameAnnouncementEmailInput)
        loader = findViewById(R.id.boardGameLoader)

        findViewById<Button>(R.id.boardGameSendButton).setOnClickListener {
            // A null input field becomes the text "null" here, which the presenter's email pattern
            // rejects.
            presenter.saveEmail(inputEmail?.text.toString())
        }

        findViewById<ImageView>(R.id.boardGameClose).setOnClickListener { this.finish() }

        presenter = BoardGameAnnouncementPresenter(BoardGameAnnouncementRepository(), SharedPrefs(this))
        presenter.bind(this)
    }

    override fun showLoading() {
        loader?.visibility = android.view.View.VISIBLE
    }

    /**
     * Finishes without hiding the loader, since the screen is closing anyway.
     */
    override fun emailSaved() = finish()

    override fun showEmailInvalid() {
        loader?.visibility = android.view.View.GONE
        Toast.makeText(this, getString(R.string.board_game_error_email_empty), Toast.LENGTH_SHORT).show()
    }

    override fun showError() {
        loader?.visibility = android.view.View.GONE
        Toast.makeText(this, getString(R.string.board_game_error_generic), Toast.LENGTH_SHORT).show()
    }

}
