/*
 * Binds a withdrawal record to a row showing an avatar, the description, the amount and the full
 * date and time.
 */
package com.tormeren.duobao.ui.list.provider

import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormeren.duobao.R
import com.tormeren.duobao.model.user.UserPrefs
import com.tormeren.duobao.model.mine.WithdrawResultModel

/**
 * 提现记录Provider
 */
public class WithdrawResultProvider: com.dratetia.libraries.clui.multitype.ItemViewProvider<WithdrawResultModel, WithdrawResultProviderViewHolder>()
{

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup): WithdrawResultProviderViewHolder {
        val itemView = inflater.inflate(R.layout.item_withdraw_result, parent, false)
        return WithdrawResultProviderViewHolder(itemView)
    }

    override fun bindHolder(holder: WithdrawResultProviderViewHolder,  c: WithdrawResultModel) {
        // ctime is parsed as a Long and formatted with both date and time; a null ctime leaves the
        // text empty.
        holder.timeView.text = c.ctime?.toLong()?.let {com.dratetia.support.clutils.utils.DateUtils.format(it,"yyyy-MM-dd  HH:mm:ss")}
        holder.titleView.text = c.desc
        holder.countView.text = c.amount
        // The avatar comes from the current user's stored preference, not from the record, so
        // every row shows the same image.
        holder.avatarView.setImageURI(UserPrefs.getStringValue(holder.itemView.context,UserPrefs.PREFS_AVATAR))
    }

}
