/*
 * Drives the sign-in and level-up card of the main list from GainCoinsViewModel LiveData. The
 * card's view is inflated once, while the provider is being built, and both observers are
 * registered with the fragment as lifecycle owner at that point, so the fragment must already have
 * an activity. Every holder wraps that same view and bindModel does nothing, so the card changes
 * only when signInModelResult or levelInfoResult emits. A single animator field drives the level
 * box shake and is shared by updateProgress, startRotation and stopRotation.
 */
package com.tormeren.duobao.ui.main.provider

import android.animation.ObjectAnimator
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import cn.branonex.user.storage.UserPrefs
import com.tormeren.duobao.R
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.main.LevelUpInfo
import com.tormeren.duobao.model.main.MainSignInModel
import com.tormeren.duobao.ui.login.LoginActivity
import com.tormeren.duobao.ui.main.widget.BoxType
import com.tormeren.duobao.ui.main.widget.TreasureBoxView
import com.tormeren.duobao.viewmodel.GainCoinsViewModel
import com.tormeren.duobao.widget.LevelUpProgressBar
import com.dratetia.libraries.clui.multitype.ItemViewProvider
import com.dratetia.libraries.clui.tips.Tips
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

class MainSignInProvider(val fragment: Fragment) : ItemViewProvider<Any, RecyclerView.ViewHolder>() {
    /**
     * viewModel is declared before itemView, so this delegate already exists when the itemView
     * initializer reads it during construction. That first read happens on the constructing
     * thread, which is why unsynchronised NONE mode is enough.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(fragment)[GainCoinsViewModel::class.java]
    }
    /**
     * At most one shake runs at a time, because each start cancels the previous animator.
     */
    private var animator: ObjectAnimator?=null

    /**
     * The view is inflated without a parent, so its layout params are set here: -1 is MATCH_PARENT
     * for the width and -2 is WRAP_CONTENT for the height.
     */
    private val itemView = LayoutInflater.from(fragment.requireActivity()).inflate(R.layout.item_sign_in, null).apply {
            layoutParams = RecyclerView.LayoutParams(-1, -2)
            // The lookups are nullable. If an id is missing from the layout, the updates below
            // silently skip that view.
            val boxView = findViewById<TreasureBoxView?>(R.id.box_view)
            val signButton = findViewById<TextView?>(R.id.sign_in_button)
            val levelCountTv = findViewById<TextView?>(R.id.level_count)
            val levelUpTvProgress = findViewById<TextView?>(R.id.tv_exp)
            val levelUpFlBox = findViewById<FrameLayout?>(R.id.fl_box)
            val levelUpProgressBar = findViewById<LevelUpProgressBar?>(R.id.level_progress)
            val levelUpExtraShow = findViewById<SimpleDraweeView?>(R.id.extra_show)
            val levelBox = findViewById<ImageView?>(R.id.level_box)
       // Observing with the fragment as owner stops these updates once the fragment's lifecycle is
       // destroyed.
       viewModel.signInModelResult.observe(fragment, Observer {
           updateSignIn(it, boxView, signButton)
       })
        viewModel.levelInfoResult.observe(fragment, ProgressObserver(levelUpProgressBar,levelUpTvProgress,levelCountTv,levelUpFlBox, levelBox,levelUpExtraShow))
        }
    private inner class ProgressObserver<T>(
            private val progressBar: LevelUpProgressBar?,
            private val tvExp: TextView?,
            private val levelCount: TextView?,
            private val flBox:FrameLayout?, val levelBox: ImageView?, val extraShow: SimpleDraweeView?) : Observer<T> {

        /**
         * This is an unchecked cast. It assumes levelInfoResult emits ApiResponse<LevelUpInfo?> or
         * null.
         */
        override fun onChanged(exp: T) {
            updateProgress(exp as ApiResponse<LevelUpInfo?>?)
        }
        private fun updateProgress(oo:ApiResponse<LevelUpInfo?>?){
            if(oo!=null){
                val upgradeInfo = oo.data
                val exp = upgradeInfo?.collect
                val max = upgradeInfo?.upgrade
                // Nothing changes unless data, collect and upgrade are all present, so an
                // incomplete response leaves the previous display in place.
                if(upgradeInfo!=null&&exp!=null&&max!=null){
                // For example, collect 30 and upgrade 40 give 0.75, which leaves the box
                // unclickable. 40 and 40 give 1.0, which unlocks the reward branch below.
                val expRatio = (exp.toFloat() / max.toFloat())
                progressBar?.setProgress(expRatio)
                // Renders collected/max, with max shown in grey.
                tvExp?.text = Html.fromHtml("$exp/<font color='#666666'>$max</font>")
                levelCount?.text = "Lv${upgradeInfo.level}"
                    flBox?.isClickable=expRatio>=1

                    levelBox?.setImageResource(BoxType.getVideoBoxResId(upgradeInfo.prizeShowType))
                    // Stops any earlier shake first. Only the reward-available branch restarts it.
                    animator?.cancel()

                    if (expRatio >= 1) {
                        val controller = Fresco.newDraweeControllerBuilder().setUri("res://com.tormeren.duobao/" + R.drawable.img_level_up_light).setAutoPlayAnimations(true).build()
                        extraShow?.controller = controller
                        extraShow?.isVisible = true
                        startRotation(levelBox)
                        // A tap asks the view model for the level-up reward and then for an ad.
                        flBox?.setOnClickListener {
                            viewModel.triggerLoadLevelUpReward()
                            viewModel.triggerLoadAd()
                        }
                    } else {
                        // Clears the light effect and hides it while the reward is still locked.
                        extraShow?.setImageURI("")
                        extraShow?.isVisible = false
                        flBox?.setOnClickListener {
                            try {
                                // The tip names the next level, level + 1. A null or non-numeric
                                // level throws, the exception is swallowed, and no tip appears.
                                val i = upgradeInfo.level?.toInt()
                                Tips.show(fragment.requireActivity(), "等级提升到Lv${i!!+1}才可以领取该奖励")
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
        }

    }
    /**
     * Applies a sign-in response to the treasure box and the sign-in button. A null response or
     * null data changes nothing.
     */
    private fun updateSignIn(oo:ApiResponse<MainSignInModel>?, boxView: TreasureBoxView?, signButton: TextView?){
        oo?.let {
            // The box is populated only when typeList and signedNum are both non-null, but the
            // button below is wired either way.
            it.data?.let {danbao->
                danbao.typeList?.let {list->
                    danbao.signedNum?.let {signedNum->
                       boxView?.populate(list, signedNum,danbao.todaySigned)
                    }
                }
                // The listener is replaced on every emission. A user who is not logged in is sent
                // to LoginActivity. Otherwise a tap tracks the event, requests an ad, and then
                // triggers the sign-in.
                signButton?.setOnClickListener {
                    if (!UserPrefs.isLoggedIn(it.context)) {
                        LoginActivity.start(it.context)
                    } else {
                        EventTracker.trackEvent(it.context,"db_page_click","签到")
                        viewModel.triggerLoadAd()
                            viewModel.triggerClickSignIn()
                    }
                }
                // Only "1" counts as signed today and dims and disables the button. Any other
                // value, including null, keeps it enabled.
                if(danbao.todaySigned=="1"){
                    signButton?.alpha = 0.3f
                    signButton?.isEnabled=false
                    signButton?.text="已签到"
                }
                else{
                    signButton?.alpha = 1f
                    signButton?.isEnabled=true
                    signButton?.text="签到"
                }

            }
        }
    }

    // endless shaking of the level box while a reward is available
    private fun startRotation(image: View?) {
        if(image==null) return
        animator?.cancel()
        // Each cycle swings the view 0, 20, 0, -20, 0 degrees over 1700 ms with deceleration, and
        // repeats until cancelled.
        animator = ObjectAnimator.ofFloat(image, "rotation", 0f, 20f,0f,-20f,0f).apply {
            repeatCount= ObjectAnimator.INFINITE
            interpolator = DecelerateInterpolator()
            duration = 1700
        }
        animator?.start()
    }
    /**
     * Ignores both arguments and wraps the single shared view, so the list must show this row at
     * most once. A second attachment of the same view would fail.
     */
    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): MainSignInProviderViewHolder = MainSignInProviderViewHolder(itemView)

    /**
     * Cancels the shake. The next update with a full progress bar starts it again.
     */
    fun stopRotation(){
        animator?.cancel()
    }
    /**
     * Left empty because the card's content comes only from the observers registered when the view
     * was built.
     */
    protected fun bindModel(holder: MainSignInProviderViewHolder, model: MainSignInModel) {
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(inflater, group)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindModel(holder as MainSignInProviderViewHolder, item as MainSignInModel)
    }
}
