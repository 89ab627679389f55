/*
 * Draws a yellow arc with a triangular arrowhead at a fixed spot derived from the screen size, not
 * from any face. startAnimation drives rotationAngle with a ValueAnimator whose updates request a
 * redraw, and draw uses that one angle to turn both the arc start and the arrow, so they move
 * together. setHighlighted swaps both paints between yellow and white, and the new colour shows on
 * the next draw. getBoundingBox reports null, so this graphic gives no hit area.
 */
package com.aldevik.scouterpowerglasses

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.util.TypedValue

import com.aldevik.scouterpowerglasses.camera.GraphicOverlay

/**
 * 没找到脸时加载的动画.
 */
class DummyGraphic(overlay: GraphicOverlay, private val mContext: Context, private val screenSize: Point) : GraphicOverlay.Graphic(overlay) {

    private val graphicName = "dummygraphic"

    private val strokePaint: Paint
    private val fillPaint: Paint

    /**
     * Arrow length along its axis in pixels, converted from 35 dp; half of it goes on each side of
     * the axis at the arrow's base.
     */
    private val arrowSize: Float

    // 动画旋转角度.
    private var rotationAngle = 0f

    init {

        val pen = Paint(Paint.ANTI_ALIAS_FLAG)
        pen.color = Color.YELLOW
        pen.style = Paint.Style.STROKE
        // 1.5 dp is converted to pixels with the display metrics, so the line keeps the same
        // physical thickness on screens of different density.
        pen.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, mContext.resources.displayMetrics)
        pen.alpha = 255
        pen.isAntiAlias = true

        strokePaint = pen

        val brush = Paint(Paint.ANTI_ALIAS_FLAG)
        brush.color = Color.YELLOW
        brush.style = Paint.Style.FILL
        brush.alpha = 255
        brush.isAntiAlias = true

        fillPaint = brush

        arrowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, mContext.resources.displayMetrics)
    }

    override fun onStateChanged(state: Int) {

    }

    override fun getBoundingBox(): RectF? {
        return null
    }

    override fun setHighlighted(highlighted: Boolean) {
        if (highlighted) {
            strokePaint.color = Color.WHITE
            fillPaint.color = Color.WHITE
        } else {
            strokePaint.color = Color.YELLOW
            fillPaint.color = Color.YELLOW
        }
    }

    override fun startAnimation() {
        // Each call builds and starts a new animator; nothing keeps a reference to it.
        ValueAnimator.ofFloat(0f, 360f)
                .apply {
                    addUpdateListener { v ->
                        rotationAngle = v.animatedValue as Float
                        postInvalidate()
                    }
                    duration = 1300L
                    // repeatCount 1 with REVERSE plays 0 to 360 over 1300 ms, then 360 back to 0
                    // over another 1300 ms, and then stops, for 2.6 s in all.
                    repeatCount = 1
                    repeatMode = ValueAnimator.REVERSE
                }.start()

    }

    override fun draw(canvas: Canvas) {

        // size is the radius, so the circle spans one third of the screen height. Its centre sits
        // at width/1.8, right of the middle. Example: on a 1920x1080 screen, size is 180 and the
        // centre is about (1066.7, 540), so the rect runs from about 886.7 to 1246.7 across and
        // from 360 to 720 down.
        val size = screenSize.y / 6f
        val screenCentreX = screenSize.x / 1.8f
        val screenCentreY = screenSize.y / 2f

        val left = screenCentreX - size
        val top = screenCentreY - size
        val right = screenCentreX + size
        val bottom = screenCentreY + size

        val rect = RectF(left, top, right, bottom)

        // The sweep is 340 degrees from 145 plus rotation, measured clockwise from the positive x
        // axis, which leaves a 20 degree gap. At rotation 0 the gap runs from 125 to 145 degrees,
        // at the lower left. useCenter is false, so only the curve is stroked.
        canvas.drawArc(rect, rotationAngle + 145f, 340f, false, strokePaint)

        // Draw the arrow
        val arrowPath = Path().apply {
            // The tip sits on the circle's left edge at 180 degrees, and the base lies arrowSize
            // further left, so the triangle points right toward the centre.
            moveTo(left, screenCentreY)
            lineTo(left - arrowSize, screenCentreY - arrowSize / 2)
            lineTo(left - arrowSize, screenCentreY + arrowSize / 2)
            close()
        }

        val arrowMatrix = Matrix().apply {
            // The matrix turns the arrow about the circle centre. At rotation 0 the -45 moves the
            // tip from 180 to 135 degrees, which lies inside the arc's 125 to 145 gap. Because the
            // arc start uses the same angle, the arrow stays in the gap while it spins.
            postRotate(-45f + rotationAngle, screenCentreX, screenCentreY)
        }
        arrowPath.transform(arrowMatrix)

        canvas.drawPath(arrowPath, fillPaint)

    }
}
