/*
 * Receives push messages and, when the data payload carries a URL entry, posts a notification that
 * opens that URL through an ACTION_VIEW intent when tapped. The notification text comes from the
 * message's notification body, and the title is the app name. On API 26 and later the channel is
 * created just before posting. Calling this again for a channel that already exists does not
 * create a duplicate.
 */
package com.caltadex.headsup.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.caltadex.headsup.R

class OLMFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
    override fun onMessageReceived(remoteMessage: RemoteMessage) {


        super.onMessageReceived(remoteMessage)
        // Messages with no data, or with data that lacks the URL key, post nothing. Any exception
        // while reading the payload or posting is swallowed.
        if (remoteMessage.data.isNotEmpty()) {
            try {
                val url = remoteMessage.data["olemains_url"]
                if (url != null) {
                    val messageText = remoteMessage.notification?.body
                    sendNotification(messageText, Uri.parse(url))
                }
            } catch (ignored: Exception) { }
        }
    }

    private fun sendNotification(messageBody: String?, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        // An explicit mutability flag is required for PendingIntents when targeting Android 12 and
        // later. The view intent never needs changing after it is created, so it is immutable.
        val pendingIntent = PendingIntent.getActivity(this, 0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val channelId = getString(R.string.default_notification_channel_id)
        val notificationBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ole_mains_notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Olémains",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
        // The id is fixed at 0, so each new notification replaces the one still shown.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
