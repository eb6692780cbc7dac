package com.renlaro.android.hholove.plugins.videotranscoder

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.OptIn
import androidx.media3.common.util.Size
import androidx.media3.common.util.UnstableApi
import androidx.media3.effect.BitmapOverlay
import androidx.media3.effect.OverlaySettings

/**
 * Draws the burn-in boxes as a bitmap overlay on top of the decoded frame.
 *
 * When the overlay size differs from the encoded frame size, every target is rotated from the
 * encoded frame space into display space and clamped into the display bounds before drawing.
 */
@OptIn(UnstableApi::class)
class PetDetectBitmapOverlay(
    private val segments: List<BurnSegment>,
    private val frameGeometry: FrameGeometry,
) : BitmapOverlay() {
    /**
     * The segments must already be sorted ascending by startMs, or lookups silently miss.
     */
    private val cursor = SegmentCursor(segments)

    /** Bitmap drawn for the segment starting at [lastStartMs]. */
    private var renderedBitmap: Bitmap? = null

    /** Blank bitmap returned while no segment is active. */
    private var blankBitmap: Bitmap? = null

    /**
     * These hold the display size until configure() supplies the real overlay size.
     */
    private var outputWidth = frameGeometry.displayWidth
    private var outputHeight = frameGeometry.displayHeight

    /** True when the overlay size differs from the encoded frame size, so targets need mapping. */
    private var sizeMismatch = true

    /**
     * Start time (ms) of the segment currently drawn in [renderedBitmap]. A bitmap's content is a
     * pure function of the active segment, so while playback stays inside one it can be reused verbatim.
     */
    private var lastStartMs = Long.MIN_VALUE

    override fun configure(videoSize: Size) {
        super.configure(videoSize)
        outputWidth = videoSize.width
        outputHeight = videoSize.height
        // Mapping is skipped only when the overlay exactly matches the encoded size.
        sizeMismatch = videoSize.width != frameGeometry.encodedWidth ||
            videoSize.height != frameGeometry.encodedHeight
    }

    override fun getBitmap(presentationTimeUs: Long): Bitmap {
        // Integer division truncates, so 1_999_999 µs becomes 1999 ms.
        val currentTimeMs = presentationTimeUs / 1_000
        val segment = cursor.findTargets(currentTimeMs)
        if (segment == null) {
            // Reuse one blank bitmap across frames; rebuild only if it was recycled or the output size changed.
            val blank = blankBitmap
            if (blank == null || blank.isRecycled ||
                blank.width != outputWidth || blank.height != outputHeight
            ) {
                // The stale blank bitmap is freed before it is replaced, so its pixel memory is
                // not kept alive.
                blank?.recycle()
                val created = Bitmap.createBitmap(
                    outputWidth,
                    outputHeight,
                    Bitmap.Config.ARGB_8888
                )
                blankBitmap = created
                return created
            }
            return blank
        }

        // Same active segment → its content is unchanged; skip re-rendering entirely.
        if (segment.startMs == lastStartMs) {
            // lastStartMs starts at Long.MIN_VALUE, so the first active segment always renders.
            renderedBitmap?.let { return it }
        }

        // Render a fresh bitmap for the newly active segment.
        val bitmap = Bitmap.createBitmap(
            outputWidth,
            outputHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // One Paint shared by all boxes of the segment.
        val boxPaint = Paint().apply {
            color = segment.colorArgb
            style = Paint.Style.STROKE
            strokeWidth = segment.lineWidth
            strokeCap = Paint.Cap.BUTT
            isAntiAlias = true
        }
        // Targets are in encoded-frame space and are mapped only when the overlay size differs.
        segment.targets.forEach { encoded ->
            val rect = if (sizeMismatch) mapTargets(encoded, frameGeometry) else encoded
            // Boxes of 1px or less are skipped; the rest are drawn as four corner brackets.
            if (!(rect.w <= 1f) && !(rect.h <= 1f)) {
                drawCornerBrackets(canvas, rect, boxPaint)
            }
        }
        // Recycle the previously rendered bitmap unless it is the blank one.
        val old = renderedBitmap
        // The previous segment's bitmap is freed once the new one takes its place.
        if (old !== blankBitmap && old != null) {
            old.recycle()
        }
        renderedBitmap = bitmap
        lastStartMs = segment.startMs
        return bitmap
    }

    /**
     * A new settings object is built with builder defaults on every call.
     */
    override fun getOverlaySettings(presentationTimeUs: Long): OverlaySettings = OverlaySettings.Builder().build()

    /** Recycles the rendered and the blank bitmap. */
    override fun release() {
        // The rendered bitmap is recycled only if it is not the blank one, so nothing is recycled twice.
        val old = renderedBitmap
        if (old !== blankBitmap && old != null) {
            old.recycle()
        }
        renderedBitmap = null
        blankBitmap?.recycle()
        blankBitmap = null
        super.release()
    }

    /**
     * Rotates [target] from encoded frame space by the geometry's rotation and clamps it into the
     * display bounds.
     */
    private fun mapTargets(target: BurnTarget, geometry: FrameGeometry): BurnTarget {
        val encodedWidth = geometry.encodedWidth.toFloat()
        val encodedHeight = geometry.encodedHeight.toFloat()
        // This normalises negative angles: (-90 % 360 + 360) % 360 = 270.
        var rotation = (geometry.rotationDegrees % 360 + 360) % 360
        // Any angle that is not a right angle, such as 45, falls back to no rotation.
        if (rotation != 90 && rotation != 180 && rotation != 270) {
            rotation = 0
        }
        val rotated = when (rotation) {
            // Width and height swap here. For example, with encodedWidth 1920, x=100 and w=200,
            // the new y is 1920 - 100 - 200 = 1620.
            90 -> BurnTarget(target.y, encodedWidth - target.x - target.w, target.h, target.w)
            180 -> BurnTarget(
                encodedWidth - target.x - target.w,
                encodedHeight - target.y - target.h,
                target.w,
                target.h
            )
            // Width and height swap. The new x mirrors y against encodedHeight, and the new y is
            // the old x.
            270 -> BurnTarget(encodedHeight - target.y - target.h, target.x, target.h, target.w)
            else -> target
        }
        val displayWidth = geometry.displayWidth.toFloat()
        val displayHeight = geometry.displayHeight.toFloat()
        // A box lying fully outside the display collapses to zero size. For example, x=-50 with
        // w=30 gives left and right 0, so the 1px check skips it.
        val left = maxOf(0f, minOf(displayWidth, rotated.x))
        val top = maxOf(0f, minOf(displayHeight, rotated.y))
        val right = maxOf(0f, minOf(displayWidth, rotated.x + rotated.w))
        val bottom = maxOf(0f, minOf(displayHeight, rotated.y + rotated.h))
        return BurnTarget(left, top, maxOf(0f, right - left), maxOf(0f, bottom - top))
    }

    /** Draws the four corners of [rect] as L-shaped brackets. */
    private fun drawCornerBrackets(canvas: Canvas, rect: BurnTarget, paint: Paint) {
        val left = rect.x
        val top = rect.y
        val right = left + rect.w
        val bottom = top + rect.h
        // Each arm is a quarter of the side but never under 4px: w=100 gives 25, and w=8 gives 4.
        val armX = maxOf(4f, minOf(rect.w * 0.25f, rect.w / 2f))
        val armY = maxOf(4f, minOf(0.25f * rect.h, rect.h / 2f))
        canvas.drawLine(left, top, left + armX, top, paint)
        canvas.drawLine(left, top, left, top + armY, paint)
        canvas.drawLine(right, top, right - armX, top, paint)
        canvas.drawLine(right, top, right, top + armY, paint)
        canvas.drawLine(left, bottom, left + armX, bottom, paint)
        canvas.drawLine(left, bottom, left, bottom - armY, paint)
        canvas.drawLine(right, bottom, right - armX, bottom, paint)
        canvas.drawLine(right, bottom, right, bottom - armY, paint)
    }
}
