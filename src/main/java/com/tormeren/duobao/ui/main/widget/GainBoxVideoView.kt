/*
 * Shows a video box card with an image chosen by the model's show type, a countdown and a gain
 * button. When no countdown is pending, bind makes the card clickable and fully opaque. Otherwise
 * the card stays disabled and faded until the countdown view reports onFinish, which re-enables
 * it. Clicks anywhere on the card call the supplied callback.
 */
package com.tormeren.duobao.ui.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.tormeren.duobao.R
import com.tormeren.duobao.model.main.MainBoxModel
import com.tormeren.duobao.ui.main.widget.time.CountDownViewNoDay
import com.tormeren.duobao.ui.main.widget.time.OnTimeListener

class GainBoxVideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val mainView: View
    private val countDownView: CountDownViewNoDay
    private val imageView: ImageView
    private val gainText: TextView
    private val contentView: ConstraintLayout

    init {

        // Because the layout is inflated with attachToRoot true, inflate returns this view, so
        // mainView is the card itself.
        mainView = LayoutInflater.from(context).inflate(R.layout.widget_gain_box_video, this, true)

        countDownView = mainView.findViewById(R.id.cd_view)
        imageView = mainView.findViewById(R.id.img_view)
        gainText = mainView.findViewById(R.id.tv_gain)
        contentView = mainView.findViewById(R.id.content_view)
    }

    fun bind(model: MainBoxModel, onClick: () -> Unit) {
        // A null, blank or "0" countdown all mean there is nothing to wait for.
        if (model.countdown.isNullOrBlank() || model.countdown == "0") {
            countDownView.visibility = View.INVISIBLE
            setButtonState(gainText, true)
        } else {
            // countdown (seconds left) must be numeric; toLong throws NumberFormatException otherwise.
            model.countdown?.let { countDownView.setTime(it.toLong() + System.currentTimeMillis() / 1000) }
            // The countdown is bound to an activity lifecycle only when the view's context is
            // itself a FragmentActivity; a wrapped context skips this.
            if (context is FragmentActivity) {
                countDownView.bindLifecycle(context as FragmentActivity)
            }
            countDownView.visibility = View.VISIBLE
            setButtonState(gainText, false)
        }
        countDownView.setOnTimeListener(object : OnTimeListener {
            override fun onFinish() {
                countDownView.visibility = View.INVISIBLE
                setButtonState(gainText, true)
            }
        })
        imageView.setImageResource(BoxType.getVideoBoxResId(model.showType))
        mainView.setOnClickListener {
            onClick.invoke()
        }
    }

    /**
     * Disabling mainView blocks the click callback, while alpha only fades the gain text, down to
     * 0.3 while the countdown runs.
     */
    private fun setButtonState(view: TextView, state: Boolean) {
        if (state) {
            mainView.isEnabled = true
            view.alpha = 1.0f
        } else {
            mainView.isEnabled = false
            view.alpha = 0.3f
        }
    }

    fun setContentBackground(resId: Int) {
        contentView.setBackgroundResource(resId)
    }

}
