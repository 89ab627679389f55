package com.google.android.gms.vision.face;

import android.graphics.PointF;

/**
 * Stand-in for Google Play services' vision Face, which no open registry serves: a face as the
 * detector reports it, with its top-left corner and size in preview pixels and its head tilt.
 */
public class Face {
    private final PointF position;
    private final float width;
    private final float height;
    private final float eulerZ;

    public Face(PointF position, float width, float height, float eulerZ) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerZ = eulerZ;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Counter-clockwise tilt of the head in the preview, in degrees. */
    public float getEulerZ() {
        return eulerZ;
    }
}
