/*
 * Draws a square, circular countdown: an ObjectAnimator drives progress toward 100 over duration
 * seconds, and each onDraw paints a state-dependent background, a ring with a swept arc and the
 * whole seconds left. The listener hears start, one notice when exactly 10 seconds remain, and
 * end. Whether the animator is started decides both the background and the ring size computed in
 * onMeasure, so every start or end also requests a layout. Call setDuration before start, because
 * start reads duration to set the animator length.
 */
package com.caltadex.headsup.features.boardgame.countdown.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.LinearInterpolator
import androidx.core.content.res.ResourcesCompat
import com.caltadex.headsup.R
import com.caltadex.headsup.utils.toPx

class BoardGameCountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Seconds; start multiplies by 1000 because the animator expects milliseconds, so 60 becomes
     * 60000.
     */
    private var duration : Int = 0
    /**
     * Keeps the last-10-seconds callback to once per run; it is cleared in end and in
     * onAnimationEnd.
     */
    private var hasNotifiedLast10Seconds: Boolean = false

    interface BoardGameCountdownListener {
        fun onBoardGameCountdownStart()
        fun onBoardGameCountdownEnterLast10Seconds()
        fun onBoardGameCountdownEnd()
    }

    var listener: BoardGameCountdownListener? = null

    /**
     * Set in init and rebuilt after each end, which is what the !! dereferences in onMeasure and
     * onDraw rely on.
     */
    private var progressAnimator : ObjectAnimator? = null
    private val rectF = RectF()

    private val progressBarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressBarBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    companion object {
        const val PROGRESS_BAR_WIDTH_RATIO_STARTED = 0.848f
        const val PROGRESS_BAR_WIDTH_RATIO_IDLE = 0.469f
        const val PROGRESS_BAR_START_ANGLE = -90
        const val PROGRESS_BAR_STROKE_WIDTH = 6
    }

    /**
     * A percentage from 0 to 100 of the arc sweep; 100 shows a full ring while idle.
     */
    private var progress = 100f

    /**
     * The !! throws during construction if the drawable cannot be loaded.
     */
    private val countdownBackgroundIdle : Drawable = ResourcesCompat.getDrawable(resources,
        R.drawable.board_game_countdown_background_idle, null)!!
    private val countdownBackgroundRunning : Drawable = ResourcesCompat.getDrawable(resources,
        R.drawable.board_game_countdown_background_started, null)!!

    init {
        progressBarPaint.color = Color.rgb(26, 188, 156)
        progressBarPaint.style = Paint.Style.STROKE
        progressBarPaint.strokeWidth = computeProgressBarWidth()

        progressBarBackgroundPaint.color = Color.rgb(218, 67, 141)
        progressBarBackgroundPaint.style = Paint.Style.STROKE
        progressBarBackgroundPaint.strokeWidth = computeProgressBarWidth()

        // The animator must exist before the first measure or draw.
        initProgressAnimator()
    }

    fun start() {
        progressAnimator?.duration = duration * 1000L
        // Setting 0 empties the arc before the animator starts raising it.
        progress = 0f
        progressAnimator?.start()
        // isStarted is now true, so onMeasure rebuilds rectF with the larger running ratio.
        requestLayout()
    }

    fun end() {
        progress = 100f
        hasNotifiedLast10Seconds = false
        // On a running animator, end jumps to the final value and fires onAnimationEnd, so the
        // listener also gets its end callback here.
        progressAnimator?.end()
        progressAnimator?.cancel()
        // A fresh, unstarted animator makes the next measure and draw use the idle look.
        initProgressAnimator()
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minimumHeight = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val minimumWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // The view is a square whose side is the smaller measured side, so 300 by 400 gives 300.
        val dimension = Math.min(minimumWidth, minimumHeight)

        setMeasuredDimension(dimension, dimension)

        // With a side of 300, running gives a ring side of 254.4 and a rect from 22.8 to 277.2;
        // idle gives 140.7, from 79.65 to 220.35.
        val ratio = if (progressAnimator!!.isStarted) PROGRESS_BAR_WIDTH_RATIO_STARTED else PROGRESS_BAR_WIDTH_RATIO_IDLE
        val innerRectSide = ratio * dimension.toFloat()

        rectF.set(
            (dimension - innerRectSide) / 2,
            (dimension - innerRectSide) / 2,
            (dimension + innerRectSide) / 2,
            (dimension + innerRectSide) / 2,
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Gives the view an oval outline matching its new size.
        outlineProvider = CountDownOutline(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawImageBackground(canvas)
        drawProgressBar(canvas)
        drawRemainingTimeText(canvas)
    }

    private fun drawImageBackground(canvas: Canvas) {
        if (progressAnimator!!.isStarted) {
            countdownBackgroundRunning.setBounds(canvas.clipBounds)
            countdownBackgroundRunning.draw(canvas)
        }
        else {
            countdownBackgroundIdle.setBounds(canvas.clipBounds)
            countdownBackgroundIdle.draw(canvas)
        }
    }

    private fun drawProgressBar(canvas: Canvas) {
        canvas.drawOval(rectF, progressBarBackgroundPaint)
        // The start angle of -90 is twelve o'clock; progress 25 sweeps 90 degrees clockwise to
        // three o'clock.
        canvas.drawArc(rectF, PROGRESS_BAR_START_ANGLE.toFloat(), 360 * progress / 100, false, progressBarPaint)
    }

    private fun drawRemainingTimeText(canvas: Canvas) {
        // The font and paint are rebuilt on every draw.
        val typeface = ResourcesCompat.getFont(context, R.font.amatic)
        val textPaint = Paint().apply {
            setTypeface(typeface)
            textSize = 75 * resources.displayMetrics.scaledDensity
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
        }

        val xPos = canvas.width / 2
        // ascent is negative, so subtracting half of descent plus ascent centres the glyphs
        // vertically on the canvas.
        val yPos = (canvas.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2)

        // With duration 60 and an animated value of 25, 60 minus 15 leaves 45 seconds; toInt
        // truncates the elapsed part, so the shown value only drops once a whole second has
        // passed.
        val remainingTime = duration - (duration * (progressAnimator!!.animatedValue as Float) / 100).toInt()

        canvas.drawText(
            remainingTime.toString(),
            xPos.toFloat(), yPos,
            textPaint
        )
    }

    // Called by the "progress" ObjectAnimator through reflection, which finds public setters only
    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    fun setDuration(duration: Int) {
        this.duration = duration
        invalidate()
    }

    private fun initProgressAnimator() {
        // Only an end value is given; the animator drives the "progress" property through
        // setProgress.
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", 100f)
        progressAnimator?.interpolator = LinearInterpolator()
        progressAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                listener?.onBoardGameCountdownStart()
            }
            override fun onAnimationEnd(animation: Animator) {
                listener?.onBoardGameCountdownEnd()
                hasNotifiedLast10Seconds = false
                // Posting defers the rebuild until this end callback has returned; the following
                // layout then measures against an unstarted animator and switches to idle sizing.
                Handler(Looper.getMainLooper()).post {
                    initProgressAnimator()
                    requestLayout()
                }

            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        progressAnimator?.addUpdateListener {
            // Only the value exactly 10 triggers; with truncation it holds for about a second of
            // updates, while animatedValue times duration over 100 stays between duration minus 10
            // and duration minus 9.
            val remainingTime = duration - (duration * (progressAnimator!!.animatedValue as Float) / 100).toInt()
            if (remainingTime == 10 && !hasNotifiedLast10Seconds) {
                hasNotifiedLast10Seconds = true
                listener?.onBoardGameCountdownEnterLast10Seconds()
            }
        }
    }

    private fun computeProgressBarWidth() : Float {
        return PROGRESS_BAR_STROKE_WIDTH.toPx()
    }

    /**
     * Width and height are taken from onSizeChanged, so the oval outline follows the view bounds.
     */
    class CountDownOutline(
        var width: Int,
        var height: Int
    ) : ViewOutlineProvider() {

        override fun getOutline(view: View, outline: Outline) {
            outline.setOval(0, 0, width, height)
        }
    }
}
