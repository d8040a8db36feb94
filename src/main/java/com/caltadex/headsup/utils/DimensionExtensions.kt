package com.caltadex.headsup.utils

import android.content.res.Resources

/** Density-independent pixels to pixels, with the display's density. */
fun Int.toPx(): Float = this * Resources.getSystem().displayMetrics.density
