/*
 * Counts completed games in memory and, from the third game on, asks the Play in-app review
 * library for a review flow and launches it. It retries on every later completion until a launched
 * flow reports completion. The count lives only in this object, so it starts again at zero in a
 * new process.
 */
package com.caltadex.headsup.utils

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory

object InAppReviewManager {

    private const val NB_GAMES_PLAYED_TRIGGER = 3
    private var nbCompletedGames: Int = 0
    private var flowCompleted = false

    fun newGameCompleted(activity: Activity) {
        nbCompletedGames++
        if (shouldStartInAppReview()) {
            startInAppReview(activity)
        }
    }

    private fun shouldStartInAppReview(): Boolean {
        return nbCompletedGames >= NB_GAMES_PLAYED_TRIGGER && !flowCompleted
    }

    private fun startInAppReview(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        // If the request fails, flowCompleted stays false, so the next completed game asks again.
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener {
                    flowCompleted = true
                }
            }
        }
    }

}
