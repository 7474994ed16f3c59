/*
 * Empty strings rather than null mean every key appears in the JSON, since Gson leaves out null
 * fields by default.
 */
package com.velvabex.gametools.login;

/**
 * Result of one login attempt. Every field starts as "" and Gson writes the object to the engines
 * as JSON.
 */
public class LoginResult {
    public String method = "";
    public String code = "";
    public String msg = "";
    public String openid = "";
    public String unionid = "";
    public String nickname = "";
    public String avatar = "";
    public String userId = "";
    public String ticket = "";
    public String logincode = "";
    public String loginData = "";
    public String qrcodeImagePath = "";
}
