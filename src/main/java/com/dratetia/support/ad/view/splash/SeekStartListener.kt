package com.dratetia.support.ad.view.splash

import android.media.MediaPlayer

/**
 * listen to and start media player
 */
internal class SeekStartListener(
    private val mediaPlayer: MediaPlayer
) : MediaPlayer.OnSeekCompleteListener {

    /**
     * This starts the player passed to the constructor, not mp. SplashVideoRenderer registers the
     * listener on that same player.
     */
    override fun onSeekComplete(mp: MediaPlayer) {
        mediaPlayer.start()
    }
}
