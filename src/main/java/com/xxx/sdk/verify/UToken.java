/*
 * Holds the outcome of a login check: the server's token fields, a sign, three platform flags, a
 * state code and a success flag. XXXProxy fills it from server JSON through the setters, and
 * toJson writes most of it back out as a JSON string.
 */
package com.xxx.sdk.verify;

import org.json.JSONException;
import org.json.JSONObject;

public class UToken {
    private String token;
    private String timestamp;
    private String open_id;
    private String channel_user_id;
    private String channel_user_name;

    /**
     * These keep their initial values under both constructors, so sign and real_name_info start
     * empty and the three platform flags start as "0".
     */
    private String real_name_info="";
    private String sign="";
    private String apple = "0";
    private String google = "0";
    private String facebook = "0";
    /**
     * state holds the server's code, and suc says whether the result counts as success. The values
     * 0 and false are what XXXProxy hands back when a request is throttled, fails or can't be
     * parsed.
     */
    private int state=0;
    private boolean suc=false;

    /**
     * The five token strings start empty rather than null, so an unfilled token still reads,
     * prints and serialises as empty values.
     */
    public UToken() {
        token = "";
        timestamp = "";
        open_id = "";
        channel_user_id = "";
        channel_user_name = "";
    }

    public String getApple() {
        return apple;
    }

    public String getChannel_user_id() {
        return channel_user_id;
    }

    public String getChannel_user_name() {
        return channel_user_name;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getGoogle() {
        return google;
    }

    public String getOpen_id() {
        return open_id;
    }

    public String getReal_name_info() {
        return real_name_info;
    }

    public String getSign() {
        return sign;
    }

    public int getState() {
        return state;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setApple(String apple) {
        this.apple = apple;
    }

    public void setChannel_user_id(String channel_user_id) {
        this.channel_user_id = channel_user_id;
    }

    public void setChannel_user_name(String channel_user_name) {
        this.channel_user_name = channel_user_name;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setGoogle(String google) {
        this.google = google;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public void setReal_name_info(String real_name_info) {
        this.real_name_info = real_name_info;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }


    /**
     * Lists every field, including state, suc and real_name_info, which toJson leaves out.
     */
    public String toString() {
        return "UToken{" +
                "suc=" + suc +
                ", state=" + state +
                ", token='" + token + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", open_id='" + open_id + '\'' +
                ", channel_user_id='" + channel_user_id + '\'' +
                ", channel_user_name='" + channel_user_name + '\'' +
                ", real_name_info='" + real_name_info + '\'' +
                ", apple='" + apple + '\'' +
                ", facebook='" + facebook + '\'' +
                ", google='" + google + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

    /**
     * Sets only the five core fields. The rest keep their initial values, so suc stays false and
     * state stays 0 until set.
     */
    public UToken(String token, String timestamp, String open_id, String channel_user_id, String channel_user_name) {
        this.token = token;
        this.timestamp = timestamp;
        this.open_id = open_id;
        this.channel_user_id = channel_user_id;
        this.channel_user_name = channel_user_name;
    }

    /**
     * Writes nine fields and leaves out state, suc and real_name_info. The value under the key
     * timestamp is the one XXXProxy reads from expired_time.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("open_id", open_id);
            jsonObject.put("channel_user_id", channel_user_id);
            jsonObject.put("channel_user_name", channel_user_name);
            jsonObject.put("apple", apple);
            jsonObject.put("facebook", facebook);
            jsonObject.put("google", google);
            jsonObject.put("sign", sign);


        } catch (JSONException e) {
            // If a put fails, the error is printed and the JSON built so far is still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
