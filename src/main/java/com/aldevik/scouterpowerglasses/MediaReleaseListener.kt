/*
 * Holds no state, so the one shared instance can be set on any number of players, each freed once
 * playback ends.
 */
package com.aldevik.scouterpowerglasses

import android.media.MediaPlayer

/**
 * 单例. 媒体播放完成时停止、重置并释放播放器.
 */
class MediaReleaseListener : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer) {
        mp.stop()
        mp.reset()
        mp.release()
    }

    companion object {
        val instance = MediaReleaseListener()
    }
}
