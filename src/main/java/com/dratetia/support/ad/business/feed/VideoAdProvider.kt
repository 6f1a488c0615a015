/*
 * Renders video ads in the topic feed and accepts only data whose showType is Video. bind sizes
 * the image wrapper from the screen width and shows the title and icon only when their data is
 * present. When adButtonText is not blank, bind hands a VideoSurfaceListener to the TextureView.
 * That listener creates one muted, looping MediaPlayer per surface. It hides the icon image once
 * playback starts, shows the image again when the surface goes away, and hides the whole ad view
 * on a player error. The player exists only between surface availability and destruction, and it
 * is released on destruction or on failed setup.
 */
package com.dratetia.support.ad.business.feed

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.provider.AdProvider
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DisplayUtils

/**
 * 视频广告
 * 不支持声音
 */
class VideoAdProvider : AdProvider() {

    override fun getLayoutId(): Int {
        return R.layout.clad_provider_topic_video_ad
    }

    override fun accepts(data: AdData): Boolean {
        return data.showType == ShowType.Video
    }

    override fun bind(view: AdFrameLayout, data: AdData) {
        val video = view.findViewById<TextureView>(R.id.video_ad_video)
        val imgContainer = view.findViewById<AdImageWrapperView>(R.id.video_ad_image_wrapper)
        val title = view.findViewById<TextView>(R.id.video_ad_title)
        val img = view.findViewById<ImageView>(R.id.video_ad_image)

        val layoutParams = imgContainer.layoutParams
        val screenWidth = AndroidUtils.getScreenWidth(view.context) - DisplayUtils.dp2px(30)
        // adStatus is read as the width and adTemplateId as the height for the aspect ratio.
        val imageWidth = data.adStatus
        val imageHeight = data.adTemplateId
        // A zero width falls back to the default ratio, so the division cannot divide by zero. For
        // example, 1080 px minus 30 dp at density 3 gives 990, and the fallback height is
        // 270*990/480 = 556.
        val actualImgHeight = if (imageWidth != null && imageHeight != null && imageWidth != 0) {
            screenWidth * imageHeight / imageWidth
        } else {
            270 * screenWidth / 480
        }
        layoutParams.width = screenWidth
        layoutParams.height = actualImgHeight
        imgContainer.layoutParams = layoutParams
        imgContainer.bind(3, data)

        // Each branch sets visibility explicitly, so a view bound earlier keeps no stale
        // visibility state.
        if (data.adDescription.isNullOrBlank()) {
            title.visibility = View.GONE
        } else {
            title.text = data.adDescription
            title.visibility = View.VISIBLE
        }

        if (data.adIconUrl.isNullOrBlank()) {
            img.visibility = View.GONE
        } else {
            img.visibility = View.VISIBLE
            ImageLoader.load(
                view.context,
                ImageConfig.Builder()
                    .url(data.adIconUrl)
                    .centerCrop()
                    .into(img)
                    .build()
            )
        }

        // adButtonText is used as the video data source. When it is blank, any listener from an
        // earlier bind is removed, so no player gets created for this data.
        if (data.adButtonText.isNullOrBlank()) {
            video.surfaceTextureListener = null
            return
        }
        video.surfaceTextureListener = VideoSurfaceListener(img, data, view)
    }

    private inner class VideoSurfaceListener(
        private val imageView: ImageView,
        private val adData: AdData,
        private val adView: AdFrameLayout
    ) : TextureView.SurfaceTextureListener {

        /**
         * This is null before the surface is available, and again after destruction or failed
         * setup. The check in onSurfaceTextureAvailable relies on that to avoid creating a second
         * player.
         */
        private var mediaPlayer: MediaPlayer? = null

        /**
         * stop runs inside try so that release in finally still happens if stop throws. Returning
         * true lets the TextureView release the SurfaceTexture itself.
         */
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            try {
                mediaPlayer?.stop()
                // The image is shown again so the slot is not left blank once the video surface is
                // gone.
                imageView.visibility = View.VISIBLE
            } finally {
                mediaPlayer?.release()
                mediaPlayer = null
            }
            return true
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            try {
                if (mediaPlayer == null) {
                    // The player is stored before it is configured, so the catch block can release
                    // a half-set-up instance.
                    MediaPlayer().also { mediaPlayer = it }.apply {
                        reset()
                        setDataSource(adData.adButtonText)
                        setSurface(Surface(surface))
                        // prepareAsync returns at once. Playback starts later in
                        // VideoPreparedListener, and zero volume on both channels keeps the video
                        // silent.
                        prepareAsync()
                        setVolume(0f, 0f)
                        setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                        isLooping = true//重复播放
                        setOnErrorListener(VideoErrorListener(surface))
                        setOnPreparedListener(VideoPreparedListener(this, surface))
                    }
                }
            } catch (e: Exception) {
                // Any exception during setup discards the player and leaves the image visible in
                // place of the video.
                mediaPlayer?.release()
                mediaPlayer = null
                imageView.visibility = View.VISIBLE
            }
        }

        private inner class VideoPreparedListener(
            private val player: MediaPlayer,
            private val texture: SurfaceTexture
        ) : MediaPlayer.OnPreparedListener {
            /**
             * This starts the player captured at creation, not the callback argument. Playback
             * hides the image so the video shows through.
             */
            override fun onPrepared(mediaPlayer: MediaPlayer?) {
                player.start()
                imageView.visibility = View.GONE
            }
        }

        private inner class VideoErrorListener(private val texture: SurfaceTexture) :
            MediaPlayer.OnErrorListener {
            /**
             * Returning true marks the error as handled, so the player does not go on to report
             * completion. The player is not released here; that happens in
             * onSurfaceTextureDestroyed.
             */
            override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
                adView.visibility = View.GONE
                return true
            }
        }
    }

}
