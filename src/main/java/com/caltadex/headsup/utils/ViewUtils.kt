/*
 * Shakes a single view, or every view referenced by a ConstraintLayout Group, with a short
 * horizontal translate animation.
 */
package com.caltadex.headsup.utils

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.constraintlayout.widget.Group

class ViewUtils {
    companion object {
        // Shakes the view horizontally by 15dp back and forth
        fun shakeView(view : View, context: Context) {
            val translateValue = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15f, context.resources.displayMetrics
            )
            val translateAnim: Animation = TranslateAnimation(
                0f, translateValue, 0f, 0f
            )
            // Each pass lasts 83 ms, since integer division gives 1000/6=166 and then 166/2=83.
            // With REVERSE and 11 repeats there are 12 passes, making six out-and-back moves and
            // about one second in all.
            translateAnim.duration = (1000 / 6 / 2).toLong()
            translateAnim.repeatMode = Animation.REVERSE
            translateAnim.repeatCount = 11
            view.startAnimation(translateAnim)
        }

        fun shakeGroup(group: Group, context: Context) {
            val parent = group.parent
            // A Group holds only ids, so the views are looked up in its parent. A Group whose
            // parent is null or not a View does nothing.
            val container = if (parent is View) parent else return

            val ids = group.referencedIds
            for (id in ids) {
                // Ids not found under the parent are skipped. Each found view gets its own
                // animation, and all of them start in the same loop.
                container.findViewById<View>(id)?.let { v -> shakeView(v, context) }
            }

        }
    }
}
