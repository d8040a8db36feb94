/*
 * Shows a video file in a platform VideoView that takes all height left above a row of two
 * equal-width buttons, save then share. The buttons take their labels from the shared content
 * lambdas and only pass clicks to the caller's callbacks.
 */
package com.caltadex.headsup.features.game.v2.components

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.io.File

/** Plays the game's video (as the old review's VideoView does) above its save and share buttons. */
@Composable
fun VideoPlayerView(
    videoFile: File,
    onShareClicked: () -> Unit,
    onSaveClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        AndroidView(
            factory = { context ->
                VideoView(context).apply {
                    // The factory runs only when the view is first created and there is no update
                    // block, so a different videoFile passed later does not reach this player.
                    setVideoURI(Uri.parse(videoFile.path))
                    // Playback begins by itself once the player is prepared.
                    setOnPreparedListener { start() }
                }
            },
            modifier = Modifier.weight(1f).fillMaxWidth()
        )
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), Arrangement.spacedBy(16.dp)) {
            // The dark container sits under the white save label and the white container under the
            // dark share label. weight(1f) on both splits the row evenly.
            Button(onSaveClicked, Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF004064)), content = saveButtonContent)
            Button(onShareClicked, Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = Color.White), content = shareButtonContent)
        }
    }
}
