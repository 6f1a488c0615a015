/*
 * Fetches an entrance icon record over Retrofit, loads its picture with Glide, and shows it at
 * full screen width with the height scaled from a size parsed from the URL. A lifecycle observer
 * on a hosting FragmentActivity starts the load on create, reloads on resume after a pause, and
 * cancels the request and pending posts on destroy. After the first successful image load the view
 * appears after 500 ms, then slides partly off to the right 2 s later. A tap on the retracted view
 * slides it back in, and it retracts again 2 s after that. Taps while it is fully shown go to a
 * provider that is looked up by reflection.
 */
package com.dratetia.support.cloperationview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dratetia.support.cldata.CLData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SlideOperationView protected constructor(context: Context) : AppCompatImageView(context) {

	private val handler: Handler = Handler(Looper.getMainLooper())

	private var adId: String? = null
	private var providerClassName: String? = null
	private var adCall: Call<ClOperationAdModel>? = null
	private var link: String? = null
	/**
	 * Screen width in pixels, read once in init; showImage uses it as the view width.
	 */
	private var width: Int = 0//页面宽度

	/**
	 * Never reset after ON_PAUSE, so every later ON_RESUME reloads.
	 */
	private var paused: Boolean = false

	// 只在第一次加载成功后展示并缩回一次
	private var firstShow: Boolean = true

	// 展示时回调
	private var onShowListener: (() -> Unit)? = null

	private val inAnim: Animator by lazy { createSlideInAnimator() }
	private val outAnim: Animator by lazy { createSlideOutAnimator() }
	/**
	 * Resolved on first use only, so setProviderClassName has no effect after that. Any exception
	 * while loading, constructing or casting the named class gives FallbackProvider.
	 */
	private val provider: OperationProvider by lazy {
		if (providerClassName != null) {
			try {
				return@lazy Class.forName(providerClassName)
					.getConstructor()
					.newInstance() as OperationProvider
			} catch (ignored: Exception) {
			}
			FallbackProvider
		} else {
			EmptyProvider
		}
	}

	/**
	 * Without a live FragmentActivity no observer is added, so no lifecycle-driven load happens.
	 */
	init {
		if (OperationUtils.isContextAlive(context)) {
			if (context is FragmentActivity) {

				//生命周期监听
				var lifecycleOwner = context as FragmentActivity
				val lifecycle = lifecycleOwner.lifecycle
				lifecycle.addObserver(BindObserver())
			}

		}

		val metrics = context.resources.displayMetrics
		width = metrics.widthPixels
	}

	fun setProviderClassName(className: String?) {
		providerClassName = className
	}

	fun setOnShowListener(listener: (() -> Unit)?) {
		onShowListener = listener
	}

	/**
	 * Reloads only once a request has been made; an id set earlier is used by the ON_CREATE load.
	 */
	fun setId(id: String) {
		this.adId = id
		if (adCall != null) {
			loadAd()
		}
	}


	private fun loadAd() {
		if (adId.isNullOrEmpty()) {
			return
		}
		// Each load replaces adCall, which ON_DESTROY cancels.
		adCall = CLData.create(OperationApi::class.java).getEntranceIcon(adId)
		adCall?.enqueue(object : Callback<ClOperationAdModel> {
			override fun onResponse(call: Call<ClOperationAdModel>?, response: Response<ClOperationAdModel>?) {
				val model = response?.body()
				// A null body or null data leaves the view unchanged, as does onFailure.
				if (OperationUtils.isContextAlive(context) && model?.data != null) {
					link = model.data.link
					showImage(model.data.url)
				}
			}

			override fun onFailure(call: Call<ClOperationAdModel>?, t: Throwable?) {
			}
		})
	}


	/**
	 * 缩回动画
	 */
	private fun createSlideOutAnimator(): Animator {
		// Example: a width of 200 and a right margin of 20 give a slide from 0 to 120 px. The cast
		// throws unless the params are MarginLayoutParams.
		val animator = ValueAnimator.ofFloat(0f,
			layoutParams.width / 2.0f + (layoutParams as ViewGroup.MarginLayoutParams).rightMargin)

		animator.addUpdateListener { animation -> translationX = animation.animatedValue as Float }
		animator.addListener(object : AnimatorListenerAdapter() {

			override fun onAnimationStart(animation: Animator?) {
				isClickable = false
			}

			override fun onAnimationCancel(animation: Animator?) {
				animator.end()
			}

			override fun onAnimationEnd(animation: Animator) {
				// setOnClickListener makes the view clickable again, undoing onAnimationStart; the
				// next tap slides it back in.
				setOnClickListener { inAnim.start() }
			}
		})
		animator.interpolator = OvershootInterpolator()
		animator.duration = 1000
		return animator
	}

	/**
	 * 显示动画
	 */
	private fun createSlideInAnimator(): Animator {
		val animator = ValueAnimator.ofFloat(
			layoutParams.width / 2.0f + (layoutParams as ViewGroup.MarginLayoutParams).rightMargin, 0f)

		animator.addUpdateListener { animation -> translationX = animation.animatedValue as Float }

		animator.addListener(object : AnimatorListenerAdapter() {

			override fun onAnimationStart(animation: Animator?) {
				isClickable = false
			}

			override fun onAnimationEnd(animation: Animator?) {
				setOnClickListener { provider.handleClick(context, link, adId) }
				// The view stays fully shown for 2 s and then retracts on its own.
				handler.postDelayed({ outAnim.start() }, 2000)
			}

			override fun onAnimationCancel(animation: Animator?) {
				animator.end()
			}
		})

		animator.interpolator = OvershootInterpolator()
		animator.duration = 500
		return animator
	}

	private inner class BindObserver : GenericLifecycleObserver {

		override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
			when (event) {
				Lifecycle.Event.ON_CREATE -> {
					loadAd()
				}
				Lifecycle.Event.ON_RESUME -> {
					if (paused)
						loadAd()
				}
				Lifecycle.Event.ON_PAUSE -> {
					paused = true
				}

				Lifecycle.Event.ON_DESTROY -> {
					adCall?.cancel()
					handler.removeCallbacksAndMessages(null)
				}
				else -> {
				}
			}
		}

	}

	private fun showImage(url: String) {
		val size = OperationUtils.parseSize(url)
		// Example: a width of 1080 and a parsed size of 750x300 give 1080*300/750 = 432.
		val height = (width.toFloat() * size.height / size.width).toInt()//按比例计算高度

		layoutParams.width = width
		if (height != 0) {//根据宽高比设置view高度
			layoutParams.height = height
		}
		setLayoutParams(layoutParams)

		Glide.with(context.applicationContext)
			.load(url)
			.listener(object : RequestListener<String, GlideDrawable> {

				override fun onException(e: Exception?, model: String, target: Target<GlideDrawable>, isFirstResource: Boolean): Boolean {
					visibility = View.GONE
					// Returning false leaves Glide's default handling in place.
					return false
				}

				override fun onResourceReady(resource: GlideDrawable, model: String, target: Target<GlideDrawable>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
					// If the context is no longer alive, the image stays in the view but no show
					// is scheduled.
					if (!OperationUtils.isContextAlive(context)) {
						return false
					}
					scheduleShow()
					return false
				}
			})
			.into(this)
	}

	private fun scheduleShow() {
		// firstShow is cleared only when the retract runs, so a reload inside the 2.5 s window
		// schedules a second show.
		if (firstShow) {
			handler.postDelayed({
				visibility = View.VISIBLE
				setOnClickListener { provider.handleClick(context, link, adId) }
				onShowListener?.invoke()
				handler.postDelayed({
					outAnim.start()
					firstShow = false
				}, 2000)
			}, 500)
		}
	}
}
