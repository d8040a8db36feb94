/*
 * Feeds the review list: one text row per played card, followed by at most one video row. The
 * video row exists only while the given file is non-null and exists on disk. Content is swapped as
 * a whole through updateContent, which refreshes the entire list. The video row plays the file as
 * soon as it is prepared. Its share and save buttons are forwarded to the ReviewAdapterListener
 * passed in.
 */
package com.caltadex.headsup.features.game

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.PlayCard

import java.io.File

class ReviewAdapter(private val listener: ReviewAdapterListener): androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val VIEW_TYPE_WORD = 0
        const val VIEW_TYPE_VIDEO = 1
    }

    private var words: List<PlayCard> = emptyList()
    /**
     * When null or missing on disk, no video row is counted.
     */
    private var videoFile: File? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_WORD) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.review_word_item, parent, false)
            WordItem(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.review_video_item, parent, false)
            VideoItem(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The video row sits right after the last word. For example, with 3 words, position 3 is
        // the video row.
        return if (position == words.size) VIEW_TYPE_VIDEO else VIEW_TYPE_WORD
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_WORD) {
            // Won cards are drawn in white and the rest in light gray.
            val word = words[position]
            val view = (holder as WordItem).itemView.findViewById<TextView>(R.id.word)
            view.text = word.name
            view.setTextColor(ResourcesCompat.getColor(holder.itemView.context.resources, if (word.won) R.color.white else R.color.lightGray, null))
        } else {
            (holder as VideoItem).bind(videoFile)
        }
    }

    override fun getItemCount(): Int {
        // For example, 3 words plus an existing video file give 4 rows; a null or deleted file
        // gives 3.
        return words.size + if (videoFile != null) { if (videoFile!!.exists()) 1 else 0 } else 0
    }

    fun updateContent(words: List<PlayCard>, videoFile: File?) {
        this.words = words
        this.videoFile = videoFile
        // The whole list is refreshed on every call, which happens on each reveal tick.
        notifyDataSetChanged()
    }


    inner class WordItem(view: View): RecyclerView.ViewHolder(view)

    inner class VideoItem(private val view: View): RecyclerView.ViewHolder(view) {

        fun bind(file: File?) {
            // A null file leaves the row unbound, with no video and no button listeners.
            if (file == null)
                return

            val videoView = view.findViewById<VideoView>(R.id.videoView)
            videoView.setVideoURI(Uri.parse(file.path))
            videoView.setOnPreparedListener { videoView.start() }

            val shareButton = view.findViewById<TextView>(R.id.shareButton)
            // Listeners are set again on every bind and only forward to the activity through the
            // listener.
            shareButton.setOnClickListener { listener.onShareVideoClicked() }

            val saveButton = view.findViewById<TextView>(R.id.saveButton)
            saveButton.setOnClickListener { listener.onSaveVideoClicked() }
        }
    }
}
