/*
 * Checks an entered email and, if it passes, sends it through the repository in a coroutine on the
 * main dispatcher, then records in shared preferences that it was sent. The bound view is told of
 * each outcome. bind must be called before saveEmail; otherwise view is null and the callbacks are
 * skipped.
 */
package com.caltadex.headsup.features.board_game.announcement

import android.util.Patterns
import com.caltadex.headsup.repository.BoardGameAnnouncementRepository
import com.caltadex.headsup.utils.SharedPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class BoardGameAnnouncementPresenter(private val repository: BoardGameAnnouncementRepository, private val sharedPrefs: SharedPrefs) : BoardGameAnnouncementContract.Presenter, CoroutineScope {

    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private var view: BoardGameAnnouncementContract.View? = null

    /**
     * Drops repeated taps while a send is running, and is cleared on both success and failure.
     */
    private var isSending = false

    override fun bind(view: BoardGameAnnouncementContract.View) {
        this.view = view
    }

    override fun saveEmail(email: String?) {
        if(isSending) {
            return
        }

        if(email.isNullOrEmpty() || !isEmailValid(email)) {
            view?.showEmailInvalid()
        } else {
            view?.showLoading()
            isSending = true
            launch {
                try {
                    repository.saveEmail(email)
                    // Reached only if repository.saveEmail returns without throwing, so the flag
                    // is stored only after a completed send.
                    sharedPrefs.saveHasSentBoardGameAnnouncementEmail(true)
                    view?.emailSaved()
                    isSending = false
                } catch (exception: Exception) {
                    view?.showError()
                    isSending = false
                }
            }
        }
    }

    private fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
