/*
 * Shows the user's stored coin balance and its approximate cash value, both read from preferences
 * once when the view is constructed; later preference changes do not show until a new instance is
 * created.
 */
package com.tormeren.duobao.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tormeren.duobao.R
import com.tormeren.duobao.model.user.UserPrefs

class CoinCountCashView(context: Context, attrs: AttributeSet?) : FrameLayout(
    context,
    attrs
) {
    private val mainView: View =
        LayoutInflater.from(getContext()).inflate(R.layout.widget_coin_count_cash, this, true)

    init {
        mainView.findViewById<TextView>(R.id.number)
            .setText(UserPrefs.getStringValue(context, UserPrefs.PREFS_FORTUNE_COIN))
        mainView.findViewById<TextView>(R.id.cash_view).setText("\u2248" + UserPrefs.getCountCoinToCash(context).toString() + "元")
    }
}
