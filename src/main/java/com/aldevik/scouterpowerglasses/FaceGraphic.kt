/*
 * Draws the arc-and-arrow marker around a tracked face, centred on the face and sized from its
 * height. setFace stores the latest Face and requests a redraw. draw maps the face into view
 * coordinates with translateX, translateY and scaleSize, smooths the diameter across frames, and
 * stores the arc rect as the bounding box. startIntroAnimation shrinks the marker from three times
 * its size and unwinds the spin from 120 degrees, while startAnimation spins it 0 to 360 and back.
 * Nothing is drawn until setFace has been called.
 */
package com.aldevik.scouterpowerglasses

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.TypedValue

import com.aldevik.scouterpowerglasses.camera.GraphicOverlay
import com.google.android.gms.vision.face.Face

/**
 * 绘制检测到的人脸图形
 * (一个按脸大小缩放的圆弧和箭头).
 */
internal class FaceGraphic(overlay: GraphicOverlay, private val mContext: Context) : GraphicOverlay.Graphic(overlay) {

    private val graphicName = "facegraphic"

    private val strokePaint: Paint
    private val fillPaint: Paint

    /**
     * The arrow is 40 dp, converted to pixels in init.
     */
    private val arrowSize: Float

    // 初始图形中的箭头角度.
    private val baseRotation = -45f


    // 线程安全实例变量.
    // 这保证了在一个线程写入另一个读取时不会被部分更新.
    @Volatile private var face: Face? = null
    /**
     * The same angle offsets both the arc start and the arrow rotation, so the arrow stays in the
     * arc's gap.
     */
    private var spinAngle = 0f // 要被动画旋转
    private var scale = 1f // 要被动画大小
    /**
     * Zero means no frame has been drawn yet, so the first draw takes the ideal diameter directly.
     */
    private var smoothedSize = 0f // 脸的高度，有平滑平均
    /**
     * Stays null until the first draw that has a face.
     */
    private var boundingBox: RectF? = null // 最后绘制的圆弧范围

    override fun getBoundingBox(): RectF? = boundingBox

    init {

        val pen = Paint(Paint.ANTI_ALIAS_FLAG)
        pen.color = Color.YELLOW
        pen.style = Paint.Style.STROKE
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

        arrowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, mContext.resources.displayMetrics)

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

    fun startIntroAnimation() {
        // Scale goes from 3 to 1 over 400 ms, so the marker starts three times its size and
        // shrinks onto the face.
        ValueAnimator.ofFloat(3f, 1f)
                .apply {
                    addUpdateListener { v ->
                        scale = v.animatedValue as Float
                        postInvalidate()
                    }
                    duration = 400L
                }.start()

        // This animator does not call postInvalidate. Its angle shows only on redraws triggered
        // elsewhere, such as the scale animator during its first 400 ms or setFace.
        ValueAnimator.ofFloat(120f, 0f)
                .apply {
                    addUpdateListener { v ->
                        spinAngle = v.animatedValue as Float
                    }
                    duration = 600L
                }.start()

    }

    override fun startAnimation() {
        ValueAnimator.ofFloat(0f, 360f)
                .apply {
                    addUpdateListener { v ->
                        spinAngle = v.animatedValue as Float
                        postInvalidate()
                    }
                    duration = 1300L
                    repeatCount = 1
                    repeatMode = ValueAnimator.REVERSE
                }.start()

    }

    /**
     * 更新脸并重绘.
     */
    fun setFace(face: Face) {
        this.face = face
        postInvalidate()
    }

    /** 画脸图形到画布.
     */
    override fun draw(canvas: Canvas) {

        // A local copy keeps one face for the whole draw, even if setFace replaces the field
        // meanwhile. With no face yet, nothing is drawn.
        val f = face ?: return
        // The face centre is its position plus half its width and height, mapped from detector to
        // view coordinates.
        val x = translateX(f.position.x + f.width / 2) // 屏幕坐标
        val y = translateY(f.position.y + f.height / 2)

        val idealDiameter = scaleSize(f.height)
        // Each frame moves one fifth of the way toward the ideal value. Example: with smoothed 200
        // and ideal 300, the result is 200 - (200 - 300)/5 = 220, and the next frame gives 236.
        val diameter = if (smoothedSize > 0) smoothedSize - (smoothedSize - idealDiameter) / 5 else idealDiameter
        smoothedSize = diameter

        // The radius is two thirds of the smoothed height, so the circle is about 1.33 times the
        // face height. Example: smoothed 150 with scale 1 gives radius 100, and scale 3 at intro
        // start gives 300.
        val radius = smoothedSize / 1.5f * scale
        val left = x - radius
        val top = y - radius
        val right = x + radius
        val bottom = y + radius

        val rect = RectF(left, top, right, bottom)
        // The stored rect is the arc's geometric box, without the stroke width, and it is replaced
        // on every draw.
        boundingBox = rect

        canvas.drawArc(rect, spinAngle + 145f, 340f, false, strokePaint)

        // Draw the arrow
        val arrowPath = Path().apply {
            moveTo(left, y)
            lineTo(left - arrowSize, y - arrowSize / 2)
            lineTo(left - arrowSize, y + arrowSize / 2)
            close()
        }

        val arrowMatrix = Matrix().apply {
            // baseRotation of -45 moves the tip from 180 to 135 degrees, inside the 125 to 145 gap
            // that the arc leaves at spin 0.
            postRotate(baseRotation + spinAngle, x, y)
        }
        arrowPath.transform(arrowMatrix)

        canvas.drawPath(arrowPath, fillPaint)

    }

    override fun onStateChanged(state: Int) {

    }
}
