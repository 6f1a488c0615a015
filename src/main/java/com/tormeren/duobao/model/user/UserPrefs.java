/*
 * Persists the signed-in user's profile in a private preferences file and works out cash amounts
 * from the stored coin count, coin rate and wallet. Identity fields (uid, nickname, avatar, phone)
 * are also mirrored into the separate cn.branonex.user.storage.UserPrefs store, which isLogin and
 * getUID read instead of this file. saveUserInfo writes the profile, and the conversion methods
 * parse the stored strings with BigDecimal and format them. saveExtraVersion gates updates on a
 * numeric row version, and clear wipes this file, the mirrored store and a DataCache together.
 * Missing keys read back as "", 0 or 0L.
 */
package com.tormeren.duobao.model.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormeren.duobao.app.CustomApplication;
import com.tormeren.duobao.model.RedPointModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Static accessors over the dratetia_userinfo SharedPreferences file. A null Context falls back to
 * the application context, and every write uses apply, so it is asynchronous.
 */
public class UserPrefs {

  /**
   * Name of the preferences file used by every accessor; copy opens the same file by its literal
   * name.
   */
  private static String USERINFO_PREFS = "dratetia_userinfo";

  /**
   * 用户ID
   */
  public static String PREFS_ID = "prefs_id";

  public static String PREFS_DRATETIA_ID = "prefs_dratetia_id";

  /**
   * 昵称
   */
  public static String PREFS_NICK_NAME = "prefs_nick_name";

  /**
   * 头像
   */
  public static String PREFS_AVATAR = "prefs_avatar";

  /**
   * 财富币
   */
  public static String PREFS_FORTUNE_COIN = "prefs_fortune_coin";

  /**
   * 渠道
   */
  public static String PREFS_SOURCE = "prefs_source";

  /**
   * 状态
   */
  public static String PREFS_STATUS = "prefs_status";

  /**
   * 手机号
   */
  public static String PREFS_PHONE = "prefs_phone";

  /**
   * 钱包
   */
  public static String PREFS_WALLET = "prefs_wallet";

  /**
   * 现金
   */
  public static String PREFS_CASH = "prefs_cash";

  /**
   * 用户类型
   */
  public static String PREFS_USER_TYPE = "prefs_user_type";

  /**
   * 拉新用户
   */
  public static String PREFS_INVITER_ID = "prefs_inviter_id";


  /**
   * 封号原因
   */

  public static String PREFS_BAN_REASON = "prefs_ban_reason";
  /**
   * 今日贡献均币
   */
  public static String PREFS_TODAY_CONTRIBUTE_COINS = "prefs_today_contribute_coins";
  /**
   * 累计贡献均币
   */
  public static String PREFS_TOTAL_CONTRIBUTE_COINS = "prefs_total_contribute_coins";

  /**
   * 新用户
   */
  public static String PREFS_NEW_USER = "prefs_new_user";

  /**
   * 用户拓展
   */
  public static String PREFS_EXT = "prefs_ext";

  /**
   * 创建时间
   */
  public static String PREFS_CREATE_TIME = "prefs_create_time";

  /**
   * 更新时间
   */
  public static String PREFS_UPDATE_TIME = "prefs_update_time";
  /**
   * 数据版本
   */
  public static String PREFS_ROW_VERSION = "prefs_row_version";
  /**
   * 最后活跃时间
   */
  public static String PREFS_LAST_ACTIVE_TIME = "prefs_last_active_time";

  /**
   * 新用户标识
   */
  public static String PREFS_IS_NEW_USER = "prefs_is_new_user";
  /**
   * 财富币提现比例
   */
  public static String PREFS_COIN_RATE = "prefs_coin_rate";
  /**
   * 新用户财富币
   */
  public static String PREFS_NEW_USER_COIN = "prefs_new_user_coin";
  /**
   * 消息数量
   */
  public static String PREFS_NOTIFY_NUMBER = "prefs_notify_number";
  /**
   * Written as an int by saveMsgNumber together with PREFS_NOTIFY_NUMBER.
   */
  public static String PREFS_ACTIVITY_NUMBER = "prefs_activity_number";

  /**
   * Always uses the application context. A null model returns before anything is written. If
   * either count fails to parse as an int, the exception is caught before apply, so neither count
   * is stored, even one that parsed.
   */
  public static void saveMsgNumber(RedPointModel model) {
    try {
      SharedPreferences.Editor editor = CustomApplication.getAppContext()
          .getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE).edit();
      if (model == null) {
        return;
      }
      editor.putInt(PREFS_ACTIVITY_NUMBER, Integer.parseInt(model.getActivity()));
      editor.putInt(PREFS_NOTIFY_NUMBER, Integer.parseInt(model.getNotification()));
      editor.apply();
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

  }


  /**
   * A null info or null id writes nothing. Identity fields go to the shared user store first, then
   * every profile field except isNewUser, more and reward is written here in one apply. A null
   * getter value is passed to putString, and Android treats that as removing the key.
   */
  public static void saveUserInfo(Context context, UserInfo info) {
    if (info == null) {
      return;
    }
    String uid = info.getId();
    if (uid == null) {
      return;
    }
    String name = info.getNick_name();
    String avatar = info.getAvatar();
    String phone = info.getPhone();
    cn.branonex.user.storage.UserPrefs.saveUser(context, uid, name, avatar, phone);

    SharedPreferences.Editor editor = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE).edit();
    editor.putString(PREFS_ID, uid);
    editor.putString(PREFS_DRATETIA_ID, info.getDratetia_uid());
    editor.putString(PREFS_NICK_NAME, name);
    editor.putString(PREFS_AVATAR, avatar);
    editor.putString(PREFS_FORTUNE_COIN, info.getFortune_coin());
    editor.putString(PREFS_SOURCE, info.getSource());
    editor.putString(PREFS_STATUS, info.getStatus());
    editor.putString(PREFS_PHONE, phone);
    editor.putString(PREFS_WALLET, info.getWallet());
    editor.putString(PREFS_CASH, info.getCash());
    editor.putString(PREFS_USER_TYPE, info.getUser_type());
    editor.putString(PREFS_INVITER_ID, info.getInviter_id());
    editor.putString(PREFS_BAN_REASON, info.getBan_reason());
    editor.putString(PREFS_TODAY_CONTRIBUTE_COINS, info.getToday_contribute_coins());
    editor.putString(PREFS_TOTAL_CONTRIBUTE_COINS, info.getTotal_contribute_coins());
    editor.putString(PREFS_NEW_USER, info.getNew_user());
    editor.putString(PREFS_EXT, info.getExt());
    editor.putString(PREFS_CREATE_TIME, info.getCreate_time());
    editor.putString(PREFS_UPDATE_TIME, info.getUpdate_time());
    editor.putString(PREFS_ROW_VERSION, info.getRow_version());
    editor.putString(PREFS_LAST_ACTIVE_TIME, info.getLast_active_time());
    editor.putString(PREFS_COIN_RATE, info.getCoinRate());
    editor.putString(PREFS_NEW_USER_COIN, info.getNewUserCoin());
    editor.apply();
  }

  /**
   * Same effect as saveStringInfo, putStringValue and updateUserInfo: one string key written with
   * apply.
   */
  public static void saveUserString(Context context,String name,String value) {
    SharedPreferences.Editor editor = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE).edit();
    editor.putString(name, value);
    editor.apply();
  }

  /**
   * A null context returns false here instead of falling back to the app context. Logged in means
   * the shared store's user id is non-empty and not "-1".
   */
  public static boolean isLogin(android.content.Context context) {
    if (context == null) {
      return false;
    }
    String uid = cn.branonex.user.storage.UserPrefs.getUserId(context);
    return !TextUtils.isEmpty(uid) && !uid.equals("-1");
  }

  /**
   * Read-and-reset: returns the flag stored by setNewUser and immediately stores false, so only
   * the first call after setNewUser returns true.
   */
  public static boolean isNewUser(Context context) {
    SharedPreferences prefs = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE);
    boolean newUser = prefs.getBoolean(PREFS_IS_NEW_USER, false);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(PREFS_IS_NEW_USER, false);
    editor.apply();
    return newUser;
  }

  public static void setNewUser(Context context) {
    SharedPreferences.Editor editor = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE).edit();
    editor.putBoolean(PREFS_IS_NEW_USER, true);
    editor.apply();
  }

  /**
   * The uid comes from the shared user store, not from PREFS_ID in this file.
   */
  public static String getUID(Context context) {
    return cn.branonex.user.storage.UserPrefs.getUserId(getContext(context));
  }

  public static String getCountCoin(Context context) {
    return getStringValue(context, PREFS_FORTUNE_COIN);
  }

  /**
   * Cash value of the stored balance: coins × rate, truncated with RoundingMode.DOWN to at most
   * two decimals and no grouping. For example, 1234 coins at rate 0.0001 gives 0.1234, shown as
   * "0.12". Any positive amount up to 0.01 returns "0.01", so a tiny balance never shows as 0. An
   * empty or unparsable rate or coin string throws NumberFormatException, which is caught and
   * gives "".
   */
  public static String getCountCoinToCash(Context context) {
    try {
      String coinRate = getStringValue(context, PREFS_COIN_RATE);
      String fortune = getStringValue(context, PREFS_FORTUNE_COIN);
      BigDecimal b1 = new BigDecimal(coinRate);
      BigDecimal b2 = new BigDecimal(fortune);
      BigDecimal cash = b2.multiply(b1);
      if (cash.signum() > 0 && cash.compareTo(new BigDecimal("0.01")) <= 0) {
        return "0.01";
      }
      // getNumberInstance uses the default locale, so the decimal separator in the result can be a
      // comma.
      NumberFormat formatter = NumberFormat.getNumberInstance();
      formatter.setMaximumFractionDigits(2);
      formatter.setRoundingMode(RoundingMode.DOWN);
      formatter.setGroupingUsed(false);
      return formatter.format(cash);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Total money, coin value plus wallet, with the same 0.01 floor and the same two-decimal
   * truncation as getCountCoinToCash.
   */
  public static String getCountCashWithCoin(Context context) {
    try {
      String coinRate = getStringValue(context, PREFS_COIN_RATE);
      String fortune = getStringValue(context, PREFS_FORTUNE_COIN);
      String cash = getStringValue(context, PREFS_WALLET);
      BigDecimal b1 = new BigDecimal(coinRate);
      BigDecimal b2 = new BigDecimal(fortune);
      // Adds the wallet, parsed as a BigDecimal, to the coin value. For example, 5000 coins at rate
      // "0.0001" plus wallet "2.25" gives "2.75". A missing rate, coin count or wallet value
      // returns "".
      BigDecimal money = b2.multiply(b1).add(new BigDecimal(cash));
      if (money.signum() > 0 && money.compareTo(new BigDecimal("0.01")) <= 0) {
        return "0.01";
      }
      NumberFormat formatter = NumberFormat.getNumberInstance();
      formatter.setMaximumFractionDigits(2);
      formatter.setRoundingMode(RoundingMode.DOWN);
      formatter.setGroupingUsed(false);
      return formatter.format(money);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return "";
  }


  /**
   * Converts a coin count from the caller using the stored rate. It has no 0.01 floor, so 50 coins
   * at 0.0001 gives 0.005, which is truncated to "0".
   */
  public static String getCoinToCash(Context context, String coin) {
    try {
      String coinRate = getStringValue(context, PREFS_COIN_RATE);
      BigDecimal b1 = new BigDecimal(coinRate);
      BigDecimal b2 = new BigDecimal(coin);
      BigDecimal cash = b2.multiply(b1);
      NumberFormat formatter = NumberFormat.getNumberInstance();
      formatter.setMaximumFractionDigits(2);
      formatter.setRoundingMode(RoundingMode.DOWN);
      formatter.setGroupingUsed(false);
      return formatter.format(cash);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Stores version_row only when it is numerically greater than the stored row version (default
   * "0"), and then returns true. For example, stored "3" and new "5" saves and returns true, while
   * new "3" returns false. If either value fails to parse as an int, it returns false and nothing
   * changes. saveUserInfo writes the same key without this check.
   */
  public static Boolean saveExtraVersion(String version_row) {
    SharedPreferences prefs = getContext(CustomApplication.getAppContext())
        .getSharedPreferences(USERINFO_PREFS,
            Context.MODE_PRIVATE);
    String old_version = prefs.getString(PREFS_ROW_VERSION, "0");
    try {
      int old = Integer.parseInt(old_version);
      int newVersion = Integer.parseInt(version_row);
      if (newVersion > old) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_ROW_VERSION, version_row);
        editor.apply();
        return true;
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * @param field 键名，如 {@link #PREFS_ID}
   */
  public static void saveStringInfo(Context context, String field, String value) {
    SharedPreferences.Editor editor = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE).edit();
    editor.putString(field, value);
    editor.apply();
  }

  /**
   * value must not be null, because it is unboxed for putLong.
   */
  public static void saveLongInfo(Context context, String field, Long value) {
    SharedPreferences.Editor editor = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE).edit();
    editor.putLong(field, value);
    editor.apply();
  }

  public static void saveIntInfo(Context context, String field, int value) {
    SharedPreferences.Editor editor = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE).edit();
    editor.putInt(field, value);
    editor.apply();
  }

  public static long getLongValue(Context context, String field) {
    SharedPreferences prefs = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE);
    return prefs.getLong(field, 0L);
  }

  public static String getStringValue(Context context, String field) {
    SharedPreferences prefs = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE);
    return prefs.getString(field, "");
  }

  public static void putStringValue(Context context, String field, String value) {
    SharedPreferences.Editor editor = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE).edit();
    editor.putString(field, value);
    editor.apply();
  }

  public static int getIntValue(Context context, String field) {
    SharedPreferences prefs = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE);
    return prefs.getInt(field, 0);
  }

  public static void setIntValue(Context context, String field, int i) {
    SharedPreferences.Editor editor = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE).edit();
    editor.putInt(field, i);
    editor.apply();
  }

  public static void updateUserInfo(Context context, String name, String info) {
    SharedPreferences.Editor editor = getContext(context).getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE).edit();
    editor.putString(name, info);
    editor.apply();

  }

  /**
   * copy reads the same file, so this also removes its user_id and old_data_copied keys.
   */
  public static void clear(Context context) {
    Context ctx = getContext(context);
    ctx.getSharedPreferences(USERINFO_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    cn.branonex.user.storage.UserPrefs.clearUser(ctx);
    new com.dratetia.support.cldata.cache.DataCache(ctx).clear();
  }

  private static Context getContext(Context context) {
    return context == null ? CustomApplication.getAppContext() : context;
  }

  /**
   * One-time move of legacy keys from dratetia_userinfo into the shared user store. It runs only
   * when user_id is non-empty and old_data_copied is not yet true, then sets that flag so it does
   * not repeat.
   */
  public static void copy() {
    // Uses CustomApplication.getInstance() rather than getAppContext(), and the literal file name
    // is equal to USERINFO_PREFS.
    SharedPreferences oldPrefs = CustomApplication.getInstance().getSharedPreferences("dratetia_userinfo", Context.MODE_PRIVATE);
    String uid = oldPrefs.getString("user_id", "");
    boolean copied = oldPrefs.getBoolean("old_data_copied", false);
    if (!TextUtils.isEmpty(uid) && !copied) {
      String avatar = oldPrefs.getString("avatar", "");
      String nick = oldPrefs.getString("nick_name", "");
      String phone = oldPrefs.getString("phone", "");
      String acToken = oldPrefs.getString("ac_token", "");
      boolean defaultNick = oldPrefs.getBoolean("defaultNick", false);
      cn.branonex.user.storage.UserPrefs.saveUser(CustomApplication.getInstance(), uid, nick, avatar, phone);
      cn.branonex.user.storage.UserPrefs.saveAcToken(CustomApplication.getInstance(), acToken);
      cn.branonex.user.storage.UserPrefs.setDefaultNickFlag(CustomApplication.getInstance(), defaultNick);
      // The flag is set only after the three shared-store writes are issued. A missing avatar,
      // nickname, phone or token is copied as "", and a missing defaultNick as false.
      oldPrefs.edit().putBoolean("old_data_copied", true).apply();
    }
  }
}
