package com.dratetia.support.ad.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.VideoView
import com.dratetia.support.ad.data.CLAdData

/**
 * Plays the video of a server ("CL") reward ad full screen. Playing to the end answers RESULT_OK
 * (the reward is earned); leaving early or a play error answers RESULT_CANCELED.
 */
class FullScreenVideoActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        val video = VideoView(this)
        setContentView(video)
        video.setVideoPath(intent.getStringExtra(EXTRA_URL))
        video.setOnCompletionListener {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_ZONE, intent.getStringExtra(EXTRA_ZONE)))
            finish()
        }
        video.setOnErrorListener { _, _, _ ->
            finish()
            true
        }
        video.start()
    }

    companion object {
        const val EXTRA_URL = "clad_video_url"
        const val EXTRA_ZONE = "clad_zone_id"

        @JvmStatic
        fun start(activity: Activity, ad: CLAdData, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, FullScreenVideoActivity::class.java)
                    .putExtra(EXTRA_URL, ad.adButtonText)
                    .putExtra(EXTRA_ZONE, ad.adTitle),
                requestCode
            )
        }
    }
}
