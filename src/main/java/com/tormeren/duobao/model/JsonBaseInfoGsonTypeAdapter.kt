/*
 * Turns a JSON object into UserWalletInfo by reading fortune_coin, wallet, row_version and cash as
 * strings, with absent keys giving null. When row_version is present and
 * UserPrefs.saveExtraVersion returns true, the cash, fortune coin and wallet values are saved to
 * user prefs and a WalletUpdateEvent is posted on the default EventBus. Each read can therefore
 * change stored state. Writing is a no-op, so this adapter only serves deserialization.
 */
package com.tormeren.duobao.model

import androidx.annotation.Keep
import com.tormeren.duobao.app.CustomApplication
import com.tormeren.duobao.event.WalletUpdateEvent
import com.tormeren.duobao.model.user.UserPrefs
import com.tormeren.duobao.model.user.UserWalletInfo
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.greenrobot.eventbus.EventBus

@Keep
class JsonBaseInfoGsonTypeAdapter : TypeAdapter<UserWalletInfo>() {

    override fun write(out: JsonWriter, info: UserWalletInfo) {
    }

    override fun read(`in`: JsonReader): UserWalletInfo {
        val parser = JsonParser()
        // asJsonObject throws IllegalStateException when the input is not a JSON object.
        val rootObj = parser.parse(`in`).asJsonObject
        val fortuneCoin = rootObj.get("fortune_coin")?.asString
        val wallet = rootObj.get("wallet")?.asString
        val rowVersion = rootObj.get("row_version")?.asString
        val cash = rootObj.get("cash")?.asString
        if (rowVersion != null) {
            // Only store the values when the row version is newer than the saved one
            val isSaved = UserPrefs.saveExtraVersion(rowVersion)
            if (isSaved) {
                UserPrefs.saveUserString(CustomApplication.getAppContext(), UserPrefs.PREFS_CASH, cash)
                UserPrefs.saveUserString(CustomApplication.getAppContext(), UserPrefs.PREFS_FORTUNE_COIN, fortuneCoin)
                UserPrefs.saveUserString(CustomApplication.getAppContext(), UserPrefs.PREFS_WALLET, wallet)
                // The event is posted only after all three saves.
                EventBus.getDefault().post(WalletUpdateEvent())
            }
        }
        // The parsed values are returned whether or not they were saved.
        return UserWalletInfo(fortuneCoin, wallet, rowVersion, cash)
    }
}
