/*
 * Plays a splash video ad from adLandingUrl on a SurfaceView, muted and scaled to fit. The
 * MediaPlayer lives only as long as the surface. surfaceCreated builds, prepares and starts a
 * player. surfaceDestroyed saves the position and releases the player, so seekPosition resumes
 * playback when the surface is created again. Completion and errors go to the optional
 * PlaybackListener, and attach and detach register the container, cast to AdContainer, as the
 * click and close listener.
 */
package com.dratetia.support.ad.view.splash

import android.media.MediaPlayer
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.dratetia.support.ad.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.provider.AdLayoutRenderer

/**
 * 开屏视屏类型广告
 */
internal class SplashVideoRenderer(
    private val listener: PlaybackListener?
) : AdLayoutRenderer() {

    /**
     * This is null while there is no surface or after a failed setup. surfaceCreated builds a new
     * player only when it is null.
     */
    private var mediaPlayer: MediaPlayer? = null

    private lateinit var surfaceView: SurfaceView

    /**
     * 视频会被回收，所以保持每次滑到的时间，然后在展示时继续。
     */
    private var seekPosition = 0

    override val layoutId: Int
        get() = R.layout.clad_splash_video

    override fun accepts(data: AdData): Boolean {
        return data.showType == ShowType.SplashVideo && !data.adLandingUrl.isNullOrBlank()
    }

    override fun bind(container: AdFrameLayout, data: AdData) {

        surfaceView = container.findViewById(R.id.clad_splash_surface)
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(
                holder: SurfaceHolder?,
                format: Int,
                width: Int,
                height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                try {
                    // Example: if the surface is destroyed at 4200 ms, seekPosition becomes 4200
                    // and the next surfaceCreated seeks there.
                    seekPosition = mediaPlayer?.currentPosition ?: 0
                    mediaPlayer?.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The finally block releases and clears the player even when currentPosition
                    // or stop throws.
                    mediaPlayer?.release()
                    mediaPlayer = null
                }
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    if (mediaPlayer == null) {
                        MediaPlayer().also { mediaPlayer = it }.apply {
                            reset()
                            setDataSource(data.adLandingUrl)
                            setDisplay(surfaceView.holder)
                            // prepare is synchronous, so the player is ready before seekTo or
                            // start is called below.
                            prepare()
                            setVolume(0F, 0F)
                            setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                            setOnCompletionListener {
                                listener?.onCompletion2()
                            }
                            setOnErrorListener { _, _, _ ->
                                listener?.onError2()
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not also call the completion listener.
                                return@setOnErrorListener true
                            }
                            // When resuming, start is deferred until the seek finishes, through
                            // SeekStartListener. A position of 0 starts playback at once.
                            if (seekPosition != 0) {
                                setOnSeekCompleteListener(
                                    SeekStartListener(
                                        this
                                    )
                                )
                                seekTo(seekPosition)
                            } else {
                                start()
                            }

                        }
                    }
                } catch (e: Exception) {
                    // Any setup failure reports an error and releases the partly built player.
                    // Setting it to null lets the next surfaceCreated try again.
                    e.printStackTrace()
                    listener?.onError2()
                    mediaPlayer?.release()
                    mediaPlayer = null
                }
            }
        })
        // onAdShow is reported at bind time, before the surface exists or playback begins.
        container.stateListener?.onAdShow(data)

    }

    override fun attach(container: AdFrameLayout, data: AdData) {
        data.setAdClickListener(container as AdContainer)
    }

    override fun detach(container: AdFrameLayout, data: AdData) {
        data.setAdCloseListener(container as AdContainer)
    }

    /**
     * onError2 can come from the player's error listener or from a failed setup in surfaceCreated.
     */
    interface PlaybackListener {
        fun onCompletion2()
        fun onError2()
    }
}
