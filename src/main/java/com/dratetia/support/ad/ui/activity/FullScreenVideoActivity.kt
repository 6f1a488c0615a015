package com.dratetia.support.ad.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.VideoView
import com.dratetia.support.ad.data.CLAdData

/**
 * Plays the video of a server ("CL") reward ad full screen. Playing to the end answers RESULT_WATCHED
 * (the reward is earned), a play error RESULT_FAILED, leaving early RESULT_CLOSED: the codes the
 * page's bridge (AdWebBridge.onActivityResult) reads.
 */
class FullScreenVideoActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CLOSED)
        val video = VideoView(this)
        setContentView(video)
        video.setVideoPath(intent.getStringExtra(EXTRA_URL))
        video.setOnCompletionListener {
            setResult(RESULT_WATCHED, Intent().putExtra(EXTRA_ZONE, intent.getStringExtra(EXTRA_ZONE)))
            finish()
        }
        video.setOnErrorListener { _, _, _ ->
            setResult(RESULT_FAILED)
            finish()
            true
        }
        video.start()
    }

    companion object {
        const val EXTRA_URL = "clad_video_url"
        const val EXTRA_ZONE = "clad_zone_id"
        const val RESULT_WATCHED = 61
        const val RESULT_FAILED = 62
        const val RESULT_CLOSED = 64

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
