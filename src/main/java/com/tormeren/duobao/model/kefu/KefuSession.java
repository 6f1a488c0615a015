/*
 * Mutable holder for the parameters used to start a kefu session: the user's uid, phone and email,
 * a car number, a ServiceType tag, a statistics event, key and int type, and an optional group ID.
 * The constructor fills every field except groupId through the public setters, so groupId stays
 * null until setGroupId is called.
 */
package com.tormeren.duobao.model.kefu;

import com.tormeren.duobao.common.kefu.ServiceType;

/**
 * 启动kefu的参数
 */
public class KefuSession {

  /**
   * Two int codes that callers can pass as statisticsType; nothing in this class checks that the
   * stored type is one of them.
   */
  public static final int PHONE_CLICK_STATISTICS = 1;
  public static final int KEFU_CLICK_STATISTICS = 2;
  private String uid;
  private String phone;
  private String email;
  private ServiceType serviceTag;
  private String carNo;
  private String statisticsEvent;
  private String statisticsKey;
  private int statisticsType;
  private String groupId;

  /**
   * Arguments are passed straight to the setters with no checks, so null strings or a null tag are
   * stored as given; tag becomes serviceTag, and event and key become the statistics event and
   * key.
   */
  public KefuSession(String uid, String phone, String email, String carNo, ServiceType tag, String event,
      String key, int statisticsType) {
    setUid(uid);
    setPhone(phone);
    setEmail(email);
    setCarNo(carNo);
    setServiceTag(tag);
    setStatisticsEvent(event);
    setStatisticsKey(key);
    setStatisticsType(statisticsType);
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setCarNo(String carNo) {
    this.carNo = carNo;
  }

  public void setServiceTag(ServiceType serviceTag) {
    this.serviceTag = serviceTag;
  }

  public void setStatisticsEvent(String statisticsEvent) {
    this.statisticsEvent = statisticsEvent;
  }

  public void setStatisticsKey(String statisticsKey) {
    this.statisticsKey = statisticsKey;
  }

  public void setStatisticsType(int statisticsType) {
    this.statisticsType = statisticsType;
  }

  public String getEmail() {
    return email;
  }

  public String getUid() {
    return uid;
  }

  public String getPhone() {
    return phone;
  }

  public String getCarNo() {
    return carNo;
  }

  public ServiceType getServiceTag() {
    return serviceTag;
  }

  public String getStatisticsEvent() {
    return statisticsEvent;
  }

  public String getStatisticsKey() {
    return statisticsKey;
  }

  public int getStatisticsType() {
    return statisticsType;
  }

  /**
   * This is the only setter the constructor does not call, so a group ID is only present if a
   * caller sets it after construction.
   */
  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getGroupId() {
    return groupId;
  }
}
