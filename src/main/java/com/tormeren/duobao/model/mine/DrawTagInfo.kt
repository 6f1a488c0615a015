/*
 * Parcelable tag style made of text plus background and text colors, all nullable strings.
 */
package com.tormeren.duobao.model.mine

import android.os.Parcel
import android.os.Parcelable

//用于设置标签的背景及文字展示
data class DrawTagInfo(val text: String?, val bgColor: String?, val textColor: String?) : Parcelable {
    /**
     * Reads the three strings in the same order writeToParcel writes them, so changing either
     * order swaps the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(bgColor)
        parcel.writeString(textColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<DrawTagInfo> {
        override fun createFromParcel(parcel: Parcel): DrawTagInfo {
            return DrawTagInfo(parcel)
        }

        override fun newArray(size: Int): Array<DrawTagInfo?> {
            return arrayOfNulls(size)
        }
    }


}
