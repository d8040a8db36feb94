/*
 * Holds a static row view with no bind step and no click handling.
 */
package com.caltadex.headsup.features.home.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class HomeAllTitleViewHolder(
    val view: View
) : RecyclerView.ViewHolder(view)
