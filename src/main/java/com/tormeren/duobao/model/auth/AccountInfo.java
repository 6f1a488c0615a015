/*
 * Plain mutable holder of account fields such as the token, expiry, status and tips, all public.
 */
package com.tormeren.duobao.model.auth;

public class AccountInfo {
    public String appid;
    public String name;
    public String access_token;
    public String expires;
    public String unionUID;
    public String[] tips;
    public String status;
    public String logo;
}
