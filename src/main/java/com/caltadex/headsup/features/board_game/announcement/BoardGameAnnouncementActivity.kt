/*
 * Shows a screen where the user types an email for the board game announcement and passes it to
 * the presenter. The presenter checks and sends it, then reports back through the View methods. A
 * loader shows while sending, a toast reports an invalid address or a failure, and either a
 * successful save or the close icon finishes the screen.
 */
package com.caltadex.headsup.features.board_game.announcement

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.caltadex.headsup.R
import com.caltadex.headsup.repository.BoardGameAnnouncementRepository
import com.caltadex.headsup.utils.SharedPrefs

class BoardGameAnnouncementActivity: AppCompatActivity(), BoardGameAnnouncementContract.View {

    private lateinit var presenter: BoardGameAnnouncementContract.Presenter
    private var inputEmail: EditText? = null
    private var loader: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_game_announcement)

        inputEmail = findViewById(R.id.boardGameAnnouncementEmailInput)
        loader = findViewById(R.id.boardGameLoader)

        findViewById<Button>(R.id.boardGameSendButton).setOnClickListener {
            presenter.saveEmail(inputEmail?.text.toString())
        }

        findViewById<ImageView>(R.id.boardGameClose).setOnClickListener {
            finish()
        }

        // Built after the listeners are set up. This works because clicks are only delivered once
        // onCreate has returned, so presenter is initialised before saveEmail can run.
        presenter = BoardGameAnnouncementPresenter(BoardGameAnnouncementRepository(), SharedPrefs(this))
        presenter.bind(this)
    }

    override fun showLoading() {
        loader?.visibility = View.VISIBLE
    }

    /**
     * The loader is not hidden here because the screen closes.
     */
    override fun emailSaved() {
        finish()
    }

    override fun showEmailInvalid() {
        loader?.visibility = View.GONE
        Toast.makeText(this, getString(R.string.board_game_error_email_empty), Toast.LENGTH_SHORT).show()
    }

    override fun showError() {
        loader?.visibility = View.GONE
        Toast.makeText(this, getString(R.string.board_game_error_generic), Toast.LENGTH_SHORT).show()
    }
}
