/*
 * Stores the signed-in user's id, profile fields, phone and access token in one private
 * shared-preferences file, and reads them back. Writers need a Context, while most readers accept
 * a null Context and then return a fallback. "-1" stands for no user id. A user counts as logged
 * in only when the stored id is non-empty and not "-1", and saveUser rejects exactly those ids.
 */
package cn.branonex.user.storage

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

/**
 * 使用
 * 1、save需要传，get不需要context传null
 */
object UserPrefs {
    private var prefsName = "base_userinfo"

    /**
     * These keys are public and mutable; changing one after saving leaves the earlier value stored
     * under the old key, where the getters no longer find it.
     */
    @JvmField
    var userIdKey = "user_id"
    @JvmField
    var nickNameKey = "nick_name"
    @JvmField
    var phoneKey = "phone"
    @JvmField
    var avatarKey = "avatar"
    @JvmField
    var prePhoneKey = "pre_phone"
    private var acTokenKey = "ac_token"
    private var defaultNickKey = "defaultNick"

    private const val newUserKey = "is_new_user"

    @JvmStatic
    fun saveUser(context: Context, uid: String, nickName: String?, avatar: String?, phone: String?) {
        if (TextUtils.isEmpty(uid) || TextUtils.equals(uid, "-1")) {
            throw IllegalArgumentException("uid is illegal")
        }

        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().apply {
            putString(userIdKey, uid)
            // Null or empty profile fields are skipped, so a previously stored value is kept
            // rather than erased.
            if (!TextUtils.isEmpty(nickName)) putString(nickNameKey, nickName)
            if (!TextUtils.isEmpty(avatar)) putString(avatarKey, avatar)
            if (!TextUtils.isEmpty(phone)) putString(phoneKey, phone)
            apply()
        }
    }

    @JvmStatic
    fun savePhone(context: Context, phone: String) {
        getPrefs(context).edit().putString(phoneKey, phone).apply()
    }

    @JvmStatic
    fun getUserId(context: Context?): String {
        // apply is used for its early return: with a null context the block is skipped and the
        // fallback below is returned.
        context?.getSharedPreferences(prefsName, Context.MODE_PRIVATE)?.apply {
            return getString(userIdKey, "-1")!!
        }
        return "-1"
    }

    @JvmStatic
    fun getPhone(context: Context?): String {
        context?.getSharedPreferences(prefsName, Context.MODE_PRIVATE)?.apply {
            return getString(phoneKey, "")!!
        }
        return ""
    }

    @JvmStatic
    fun getNickName(context: Context?): String {
        context?.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            ?.apply { return getString(nickNameKey, "")!! }
        return ""
    }

    @JvmStatic
    fun getAvatar(context: Context?): String {
        context?.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            ?.apply { return getString(avatarKey, "")!! }
        return ""
    }

    @JvmStatic
    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    /**
     * Token
     */
    @JvmStatic
    fun saveAcToken(context: Context, acToken: String) {
        if (TextUtils.isEmpty(acToken)) throw IllegalArgumentException("acToken or rfToken is empty")
        getPrefs(context).edit().putString(acTokenKey, acToken).apply()
    }

    @JvmStatic
    fun isLoggedIn(context: Context?): Boolean {
        context?.apply {
            // A null default makes a missing id fail the empty check, and a stored "-1" fails the
            // second check, so both give false.
            val uid = getPrefs(this).getString(userIdKey, null)
            return !TextUtils.isEmpty(uid) && uid != "-1"
        }
        return false
    }

    @JvmStatic
    fun getAcToken(context: Context?): String? {
        // Null both when the context is null and when no token was ever saved.
        context?.apply { return getPrefs(this).getString(acTokenKey, null) }
        return null
    }

    /**
     * 清理全部
     */
    @JvmStatic
    fun clearUser(context: Context) {
        getPrefs(context).apply {
            // The phone is read before the clear, and the clear and the pre-phone write go into
            // one edit. For example, a stored phone "123" leaves only pre_phone = "123", and the
            // token and default-nick flag are removed along with everything else.
            val phone: String = getPhone(context)
            edit().clear().putString(prePhoneKey, phone).apply()
        }
    }

    @JvmStatic
    fun setDefaultNickFlag(context: Context, isDefault: Boolean) {
        getPrefs(context).edit().putBoolean(defaultNickKey, isDefault).apply()
    }
}
