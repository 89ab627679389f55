/*
 * A view over the camera preview that draws a list of graphics. add and remove may run on any
 * thread: they change the list under lock and then post a redraw. onDraw draws a copy of the list.
 * setCameraInfo records the preview size and facing, and Graphic's helpers use them to map preview
 * pixels to view pixels, mirrored horizontally for the front camera.
 */
package com.aldevik.scouterpowerglasses.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View laid over the camera preview that draws a set of graphics. It knows the preview size and
 * the camera's facing, and maps preview coordinates to its own, mirrored for the front camera.
 */
public class GraphicOverlay extends View {
    /** Facing side of a camera that looks at the user. */
    public static final int CAMERA_FACING_FRONT = 1;

    /**
     * Guards graphics, because trackers add and remove graphics while onDraw and the tap handler
     * read them.
     */
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private int previewWidth;
    private int previewHeight;
    /**
     * Compared with CAMERA_FACING_FRONT to choose mirroring and the rotation sense.
     */
    private int facing;

    /**
     * One item drawn on the overlay. Coordinates given to the helpers are in preview pixels.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** The drawn area in view coordinates, or null when the graphic has none. */
        public abstract RectF getBoundingBox();

        public void onUpdate() {
        }

        public void setHairStyle(int style) {
        }

        public void onVisibilityChanged(boolean visible) {
        }

        public void onStateChanged(int state) {
        }

        public void setHighlighted(boolean highlighted) {
        }

        public void startAnimation() {
        }

        public void postInvalidate() {
            // postInvalidate may be called off the UI thread, so graphics can ask for a redraw
            // from any thread.
            overlay.postInvalidate();
        }

        public void updateTransforms() {
            // By default this only asks for a redraw. Subclasses call it after changing what they
            // draw.
            postInvalidate();
        }

        public float scaleSize(float size) {
            // Scales by height: a preview 640 high in a view 1280 high doubles every size.
            // setCameraInfo must run first, because with previewHeight 0 the float division gives
            // Infinity or NaN.
            return size * overlay.getHeight() / overlay.previewHeight;
        }

        public float getScaledWidth(float width) {
            // Width has its own factor, so a view whose aspect differs from the preview's
            // stretches the graphics.
            return width * overlay.getWidth() / overlay.previewWidth;
        }

        public float getScaledHeight(float height) {
            return scaleSize(height);
        }

        public float translateX(float x) {
            // Mirror example: a view 960 wide over a preview 480 wide maps x = 100 to 960 − 200 =
            // 760.
            return getFacingSide() == CAMERA_FACING_FRONT ? overlay.getWidth() - getScaledWidth(x) : getScaledWidth(x);
        }

        public float translateY(float y) {
            return scaleSize(y);
        }

        public int getFacingSide() {
            return overlay.facing;
        }

        /**
         * Canvas degrees for a head tilt: the detector's angle is counter-clockwise in the
         * preview, the canvas turns clockwise, and the front camera's mirror flips the sense.
         */
        public float getRotationDegrees(float eulerZ) {
            return getFacingSide() == CAMERA_FACING_FRONT ? eulerZ : -eulerZ;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            // The redraw is posted after the lock is released, so the lock is never held during
            // it.
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /** A copy of the graphics, in drawing order. */
    public List<Graphic> getGraphics() {
        synchronized (lock) {
            // A copy, so callers can iterate while other threads add or remove graphics.
            return new ArrayList<>(graphics);
        }
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.facing = facing;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn in list order, so a graphic added later is drawn on top.
        for (Graphic graphic : getGraphics()) {
            graphic.draw(canvas);
        }
    }
}
