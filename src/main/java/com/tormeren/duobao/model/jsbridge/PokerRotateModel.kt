package com.tormeren.duobao.model.jsbridge

import android.os.Parcel
import android.os.Parcelable

/**
 * Poker exchange dialog data from the web page: poker holds "suit,point" cards, isGet "1" when
 * finished, number the exchanges left today, video "1" when an exchange needs a reward video, text
 * HTML.
 */
data class PokerRotateModel(
    val poker: List<String>?,
    val isGet: String?,
    val number: String?,
    val video: String?,
    val text: String?,
    val money: String?,
    val activityId: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(poker)
        parcel.writeString(isGet)
        parcel.writeString(number)
        parcel.writeString(video)
        parcel.writeString(text)
        parcel.writeString(money)
        parcel.writeString(activityId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PokerRotateModel> {
        override fun createFromParcel(parcel: Parcel) = PokerRotateModel(parcel)
        override fun newArray(size: Int): Array<PokerRotateModel?> = arrayOfNulls(size)
    }
}
