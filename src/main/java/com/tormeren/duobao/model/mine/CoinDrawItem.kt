package com.tormeren.duobao.model.mine

import android.os.Parcel
import android.os.Parcelable

/**
 * One coin withdraw tier: amount in yuan, the coins it needs, an optional tag, isValid "1" when
 * the tier can be chosen.
 */
data class CoinDrawItem(
    val amount: String?,
    val requireCoin: String?,
    val tag: DrawTagInfo?,
    val isValid: String?,
    val desc: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString(),
        parcel.readParcelable(DrawTagInfo::class.java.classLoader),
        parcel.readString(), parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeString(requireCoin)
        parcel.writeParcelable(tag, flags)
        parcel.writeString(isValid)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CoinDrawItem> {
        override fun createFromParcel(parcel: Parcel) = CoinDrawItem(parcel)
        override fun newArray(size: Int): Array<CoinDrawItem?> = arrayOfNulls(size)
    }
}
