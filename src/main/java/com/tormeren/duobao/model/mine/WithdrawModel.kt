/*
 * Parcelable withdrawal option carrying a label, a type, an enable flag, the amount choices and
 * two mutable extras. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.tormeren.duobao.model.mine

import android.os.Parcel
import android.os.Parcelable

//提现模块
data class WithdrawModel(
    val name: String?,//文案
    val type: String?,//提现类型
    val enable: String?,
    val amountList: List<String>?,//可提现金额
    @Transient var withdrawNumber: String?,//累计提现次数
    @Transient var descExtra: String?//可提现文案
) : Parcelable {
    /**
     * Field order mirrors writeToParcel, and createStringArrayList restores a null list as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(enable)
        parcel.writeStringList(amountList)
        // The transient extras are still written into the parcel, because transient only affects
        // JVM field serialization and not Parcel.
        parcel.writeString(withdrawNumber)
        parcel.writeString(descExtra)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WithdrawModel> {
        override fun createFromParcel(parcel: Parcel): WithdrawModel {
            return WithdrawModel(parcel)
        }

        override fun newArray(size: Int): Array<WithdrawModel?> {
            return arrayOfNulls(size)
        }
    }

}
