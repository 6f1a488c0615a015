package com.tormeren.duobao.model.mine

import android.os.Parcel
import android.os.Parcelable

//金币提现模块
data class CoinDrawModel(
    val name: String?,
    val type: String?,
    val enable: String?,
    val amountList: List<CoinDrawItem>?,
    @Transient var withdrawNumber: CoinDrawItem?,//选中的档位
    @Transient var descExtra: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.createTypedArrayList(CoinDrawItem),
        parcel.readParcelable(CoinDrawItem::class.java.classLoader),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(enable)
        parcel.writeTypedList(amountList)
        parcel.writeParcelable(withdrawNumber, flags)
        parcel.writeString(descExtra)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CoinDrawModel> {
        override fun createFromParcel(parcel: Parcel) = CoinDrawModel(parcel)
        override fun newArray(size: Int): Array<CoinDrawModel?> = arrayOfNulls(size)
    }
}
