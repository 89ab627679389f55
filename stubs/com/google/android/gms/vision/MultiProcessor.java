package com.google.android.gms.vision;

/**
 * Stand-in for Google Play services' vision MultiProcessor, which no open registry serves: only
 * its factory, which makes one tracker for each new item.
 */
public final class MultiProcessor {
    public interface Factory<T> {
        Tracker<T> create(T item);
    }
}
