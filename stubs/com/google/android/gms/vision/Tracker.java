package com.google.android.gms.vision;

/**
 * Stand-in for Google Play services' vision Tracker, which no open registry serves: follows one
 * detected item from the frame it appears in to the one it is gone from.
 */
public abstract class Tracker<T> {
    public void onNewItem(int id, T item) {
    }

    /**
     * Play services' onUpdate also takes Detections.
     */
    public void onUpdate(T item) {
    }

    public void onDone() {
    }
}
