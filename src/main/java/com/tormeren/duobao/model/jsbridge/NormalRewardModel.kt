package com.tormeren.duobao.model.jsbridge

import android.os.Parcel
import android.os.Parcelable

/**
 * Reward dialog content, from the web page (Gson) or built by the app. The constructor takes the
 * builders' names; the dialogs read the stored names (imagePathList is frontImageList, pos the
 * imageTextPosition, coinCount the imageText, content the text, bottonTitle the buttonText).
 */
class NormalRewardModel(
    adId: String?,
    imagePathList: List<String>?,
    pos: ImageTextPositionModel?,
    coinCount: String?,
    content: String?,
    bottonTitle: String?,
    isShowCoinRate: String?,
    openType: String?,
    showType: String?,
    more: String?
) : Parcelable {
    val adId = adId
    val frontImageList = imagePathList
    val imageTextPosition = pos
    val imageText = coinCount
    val text = content
    val buttonText = bottonTitle
    val isShowCoinRate = isShowCoinRate
    val openType = openType
    val showType = showType
    val more = more

    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.createStringArrayList(),
        parcel.readParcelable(ImageTextPositionModel::class.java.classLoader),
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adId)
        parcel.writeStringList(frontImageList)
        parcel.writeParcelable(imageTextPosition, flags)
        parcel.writeString(imageText)
        parcel.writeString(text)
        parcel.writeString(buttonText)
        parcel.writeString(isShowCoinRate)
        parcel.writeString(openType)
        parcel.writeString(showType)
        parcel.writeString(more)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NormalRewardModel> {
        override fun createFromParcel(parcel: Parcel) = NormalRewardModel(parcel)
        override fun newArray(size: Int): Array<NormalRewardModel?> = arrayOfNulls(size)
    }
}
