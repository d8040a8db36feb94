/*
 * Links the screen and its presenter: call bind first, then saveEmail, and results come back
 * through the View callbacks.
 */
package com.caltadex.headsup.features.board_game.announcement

interface BoardGameAnnouncementContract {
    interface View {
        fun showLoading()
        fun emailSaved()
        fun showEmailInvalid()
        fun showError()
    }

    interface Presenter {
        fun bind(view: View)
        fun saveEmail(email: String?)
    }
}
