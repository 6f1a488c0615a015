package cn.branonex.analytics.model;

import com.google.gson.JsonElement;

/**
 * One row of the "log" table as uploaded. The flags are boxed because the columns can be NULL;
 * p is pjson parsed, so pjson itself is not sent.
 */
public class LogModel {
    public long id;
    public long createTime;
    public String osVersion;
    public String appVersion;
    public String appChannel;
    public String netWork;
    public String guid;
    public long uid;
    public Integer uploadStatus;
    public Integer uploadCount;
    public Integer newInstall;
    public Integer newv;
    public Integer cold;
    public Integer login;
    public String sdkVersion;
    public String netd;
    public transient String pjson;
    public JsonElement p;
    public String eventName;
}
