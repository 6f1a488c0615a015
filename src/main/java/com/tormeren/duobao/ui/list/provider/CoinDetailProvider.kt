/*
 * Binds a coin-detail model to a row showing its time, description and amount, with the amount
 * coloured by its sign.
 */
package com.tormeren.duobao.ui.list.provider

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormeren.duobao.R
import com.tormeren.duobao.model.main.CoinDetailModel

/**
 * 金币明细Provider
 */
public class CoinDetailProvider: com.dratetia.libraries.clui.multitype.ItemViewProvider<CoinDetailModel, CoinDetailProviderViewHolder>()
{

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup): CoinDetailProviderViewHolder {
        val itemView = inflater.inflate(R.layout.item_coin_detail, parent, false)
        return CoinDetailProviderViewHolder(itemView)
    }

    override fun bindHolder(holder: CoinDetailProviderViewHolder,  c: CoinDetailModel) {
        // ctime is parsed as a Long and shown as hours, minutes and seconds only; a null ctime
        // leaves the text empty.
        holder.timeView.text = c.ctime?.toLong()?.let { com.dratetia.support.clutils.utils.DateUtils.format(it,"HH:mm:ss") }
        holder.titleView.text = c.desc
        holder.resultView.text = c.amount
        // A minus anywhere marks a deduction: "-50" is dark grey and "20" is amber. A null amount
        // leaves the colour as it was.
        c.amount?.let { amount ->
            if (amount.contains("-")) {
                holder.resultView.setTextColor(Color.parseColor("#333333"))
            } else {
                holder.resultView.setTextColor(Color.parseColor("#EFAF25"))
            }
        }
    }

}
