/*
 * Defines the call the announcement screen makes to the presenter and the callbacks the presenter
 * uses to report each send outcome.
 */
package com.caltadex.headsup.features.boardgame.announcement

interface BoardGameAnnouncementContract {

    interface Presenter {

        fun bind(view: View)

        fun saveEmail(email: String?)
    }

    interface View {

        fun showLoading()

        fun showError()

        fun showEmailInvalid()

        fun emailSaved()

    }

}
