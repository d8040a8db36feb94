/*
 * Declares two no-argument callbacks, one for sharing and one for saving video.
 */
package com.caltadex.headsup.features.game

interface ReviewAdapterListener {
    fun onShareVideoClicked()
    fun onSaveVideoClicked()
}
