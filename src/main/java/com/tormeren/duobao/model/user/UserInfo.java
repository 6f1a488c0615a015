/*
 * Immutable snapshot of a user's profile and account fields, all held as strings exactly as they
 * are passed to the constructor, including values that look numeric such as coins, wallet, cash,
 * coin rate and times. No field is parsed or validated here, so nulls and unparsable numbers pass
 * straight through. UserPrefs.saveUserInfo persists most fields under its PREFS_* keys, and the
 * UserPrefs conversion helpers later parse the stored copies with BigDecimal or int.
 */
package com.tormeren.duobao.model.user;

public final class UserInfo {

  /**
   * UserPrefs.saveUserInfo writes nothing at all when this id is null.
   */
  private final String id;
  private final String dratetia_uid;
  private final String nick_name;
  private final String avatar;
  private final String status;
  private final String fortune_coin;
  private final String source;
  private final String phone;
  private final String wallet;
  private final String cash;
  private final String user_type;
  private final String inviter_id;
  private final String ban_reason;
  private final String today_contribute_coins;
  private final String total_contribute_coins;
  private final String new_user;
  private final String ext;
  private final String create_time;
  private final String update_time;
  private final String row_version;
  private final String last_active_time;
  /**
   * A separate value from new_user; both are kept as strings and neither is read as a boolean
   * here.
   */
  private final String isNewUser;
  /**
   * Stored under PREFS_COIN_RATE and multiplied by coin counts in UserPrefs, so it must parse as a
   * BigDecimal there, or those conversions return an empty string.
   */
  private final String coinRate;
  private final String newUserCoin;
  /**
   * more and reward, like isNewUser, are not among the fields UserPrefs.saveUserInfo persists.
   */
  private final String more;
  private final String reward;

  /**
   * Each parameter is assigned to the field of the same position; with 26 String parameters in a
   * row, swapping two of them still compiles.
   */
  public UserInfo(String id, String dratetia_uid, String nick_name, String avatar, String status,
      String fortune_coin, String source, String phone, String wallet, String cash, String user_type,
      String inviter_id, String ban_reason, String today_contribute_coins, String total_contribute_coins,
      String new_user, String ext, String create_time, String update_time, String row_version,
      String last_active_time, String isNewUser, String coinRate, String newUserCoin, String more,
      String reward) {
    this.id = id;
    this.dratetia_uid = dratetia_uid;
    this.nick_name = nick_name;
    this.avatar = avatar;
    this.status = status;
    this.fortune_coin = fortune_coin;
    this.source = source;
    this.phone = phone;
    this.wallet = wallet;
    this.cash = cash;
    this.user_type = user_type;
    this.inviter_id = inviter_id;
    this.ban_reason = ban_reason;
    this.today_contribute_coins = today_contribute_coins;
    this.total_contribute_coins = total_contribute_coins;
    this.new_user = new_user;
    this.ext = ext;
    this.create_time = create_time;
    this.update_time = update_time;
    this.row_version = row_version;
    this.last_active_time = last_active_time;
    this.isNewUser = isNewUser;
    this.coinRate = coinRate;
    this.newUserCoin = newUserCoin;
    this.more = more;
    this.reward = reward;
  }

  public final String getId() {
    return id;
  }

  public final String getDratetia_uid() {
    return dratetia_uid;
  }

  public final String getNick_name() {
    return nick_name;
  }

  public final String getAvatar() {
    return avatar;
  }

  public final String getStatus() {
    return status;
  }

  public final String getFortune_coin() {
    return fortune_coin;
  }

  public final String getSource() {
    return source;
  }

  public final String getPhone() {
    return phone;
  }

  public final String getWallet() {
    return wallet;
  }

  public final String getCash() {
    return cash;
  }

  public final String getUser_type() {
    return user_type;
  }

  public final String getInviter_id() {
    return inviter_id;
  }

  public final String getBan_reason() {
    return ban_reason;
  }

  public final String getToday_contribute_coins() {
    return today_contribute_coins;
  }

  public final String getTotal_contribute_coins() {
    return total_contribute_coins;
  }

  public final String getNew_user() {
    return new_user;
  }

  public final String getExt() {
    return ext;
  }

  public final String getCreate_time() {
    return create_time;
  }

  public final String getUpdate_time() {
    return update_time;
  }

  /**
   * The stored copy of this value under PREFS_ROW_VERSION is what UserPrefs.saveExtraVersion
   * parses as an int and compares new versions against.
   */
  public final String getRow_version() {
    return row_version;
  }

  public final String getLast_active_time() {
    return last_active_time;
  }


  /**
   * Despite the is prefix, this returns the stored String, not a boolean, and it is unrelated to
   * the static UserPrefs.isNewUser(Context), which reads a separate preference flag.
   */
  public final String isNewUser() {
    return isNewUser;
  }

  public final String getCoinRate() {
    return coinRate;
  }

  public final String getNewUserCoin() {
    return newUserCoin;
  }

  public final String getMore() {
    return more;
  }

  public final String getReward() {
    return reward;
  }
}
