package com.dratetia.support.clwebview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to one bridge call: sent to the page as name({"code":..,"msg":..,"data":{..}}).
 */
public class CallbackMsg {
    private final String name;
    /** A call answers success unless the bridge sets another code. */
    private int resultCode = 1;
    private String resultMsg = "";
    private final JSONObject data = new JSONObject();

    public CallbackMsg(String name) {
        this.name = name;
    }

    public static CallbackMsg build(String name) {
        return new CallbackMsg(name);
    }

    public String getName() {
        return name;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public CallbackMsg putString(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public CallbackMsg putInt(String key, int value) {
        try {
            data.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public CallbackMsg put(String key, String value) {
        return putString(key, value);
    }

    public CallbackMsg put(String key, int value) {
        return putInt(key, value);
    }

    /**
     * The script that hands this answer to the page.
     */
    public String toJs() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", resultCode).put("msg", resultMsg).put("data", data);
        } catch (JSONException ignored) {
        }
        return name + "(" + json + ");";
    }
}
