/*
 * Validates an email, saves it through the repository on the main dispatcher, records in shared
 * preferences that it was sent, and then tells the bound view the outcome. The isSending flag
 * drops clicks while a save is running and is reset on both success and failure, so a retry is
 * possible after an error. bind must be called before any result can reach a view.
 */
package com.caltadex.headsup.features.boardgame.announcement

import android.util.Patterns
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.data.repository.BoardGameAnnouncementRepository
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BoardGameAnnouncementPresenter(
    private val repository: BoardGameAnnouncementRepository,
    private val sharedPrefs: SharedPrefs
) : BoardGameAnnouncementContract.Presenter, CoroutineScope {

    private var view: BoardGameAnnouncementContract.View? = null
    private var isSending: Boolean = false
    private var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun bind(view: BoardGameAnnouncementContract.View) {
        this.view = view
    }

    override fun saveEmail(email: String?) {
        if (isSending) return
        if (!email.isNullOrEmpty() && isEmailValid(email)) {
            view?.showLoading()
            isSending = true
            launch {
                try {
                    repository.saveEmail(email)
                    // Only reached when the Firestore write returned without throwing.
                    sharedPrefs.saveHasSentBoardGameAnnouncementEmail(true)
                    view?.emailSaved()
                    isSending = false
                } catch (e: Exception) {
                    view?.showError()
                    isSending = false
                }
            }
        } else view?.showEmailInvalid()
    }

    private fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

}
