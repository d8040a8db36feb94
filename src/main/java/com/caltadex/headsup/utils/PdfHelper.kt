package com.caltadex.headsup.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens a PDF address with the phone's viewer. */
object PdfHelper {
    fun openPdf(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
