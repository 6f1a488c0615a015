/*
 * Shows a looping frame animation in the loading row, built from asset images listed by
 * AnimationFrames and started as soon as the holder is created.
 */
package com.tormeren.duobao.ui.main.provider

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.utils.AnimationFrames
import com.tormeren.duobao.utils.ImageUtils

class MainLoadingProviderViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    private val loadingImage: ImageView = itemView.findViewById(R.id.img_loading)

    init {
        val animationDrawable = AnimationDrawable()
        // Each frame lasts 10 ms; with an empty frame list the drawable has nothing to show.
        AnimationFrames.getLoadingImages().forEach { str ->
            animationDrawable.addFrame(ImageUtils.loadAssetDrawable(itemView.context, str), 10)
        }
        loadingImage.setImageDrawable(animationDrawable)
        // Not one-shot, so the frames cycle repeatedly instead of stopping on the last one.
        animationDrawable.isOneShot = false
        animationDrawable.start()
    }

}
