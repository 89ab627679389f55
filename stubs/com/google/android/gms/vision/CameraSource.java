package com.google.android.gms.vision;

import android.util.Size;

import com.google.android.gms.vision.face.Face;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' CameraSource with its face detector, which no open registry
 * serves and which need a camera. It opens no camera and detects nothing: it gives the preview
 * size and the camera's facing, and hands each face that a caller gives it to the tracker that
 * the factory makes for that face's id.
 */
public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Size previewSize;
    private final int facing;
    private final MultiProcessor.Factory<Face> factory;
    private final Map<Integer, Tracker<Face>> trackers = new HashMap<>();

    public CameraSource(int previewWidth, int previewHeight, int facing, MultiProcessor.Factory<Face> factory) {
        this.previewSize = new Size(previewWidth, previewHeight);
        this.facing = facing;
        this.factory = factory;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /** A face seen in this frame: a new id gets a new tracker, and every face is an update. */
    public void detect(int id, Face face) {
        // Faces come only from callers here, unlike Play services' CameraSource, whose started
        // camera feeds each frame to a detector.
        Tracker<Face> tracker = trackers.get(id);
        if (tracker == null) {
            tracker = factory.create(face);
            trackers.put(id, tracker);
            tracker.onNewItem(id, face);
        }
        tracker.onUpdate(face);
    }

    /** The face with this id has left the frame. */
    public void lose(int id) {
        Tracker<Face> tracker = trackers.remove(id);
        if (tracker != null) {
            tracker.onDone();
        }
    }
}
