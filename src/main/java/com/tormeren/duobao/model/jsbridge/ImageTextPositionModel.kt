package com.tormeren.duobao.model.jsbridge

import android.os.Parcel
import android.os.Parcelable

/**
 * Where the amount text sits over the reward picture, in dp given as strings.
 */
data class ImageTextPositionModel(val x: String, val y: String, val width: String, val height: String) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(x)
        parcel.writeString(y)
        parcel.writeString(width)
        parcel.writeString(height)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ImageTextPositionModel> {
        override fun createFromParcel(parcel: Parcel) = ImageTextPositionModel(parcel)
        override fun newArray(size: Int): Array<ImageTextPositionModel?> = arrayOfNulls(size)
    }
}
