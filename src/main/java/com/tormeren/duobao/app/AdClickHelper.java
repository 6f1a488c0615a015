/*
 * Decides whether an ad click of a given kind is allowed by reading a JSON rule set from remote
 * config, bumping a persisted per-kind click counter, and checking whether the new count appears
 * in that kind's list of allowed counts. Each call to isAdClickAllowed for type 1 or 2 with a
 * parsed config advances the counter, so the answer depends on how many times it has been asked
 * before.
 */
package com.tormeren.duobao.app;

import com.tormeren.duobao.model.AdClickConfigModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class AdClickHelper {

    /**
     * Returns null both when the remote key is absent and when the JSON fails to parse, so callers
     * treat either case as having no config.
     */
    private static AdClickConfigModel loadAdClickConfig() {

        String configJson = com.dratetia.support.config.RemoteConfig.getInstance().getString("freeduobaoandroid", "ad_click_config");

        if (configJson == null) {
            return null;
        }

        AdClickConfigModel config;

        try {
            Gson gson = new Gson();
            config = gson.fromJson(configJson, AdClickConfigModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            config = null;
        }

        return config;
    }

    /**
     * 是否允许点击
     *
     * @param type ：1 领取， 2 关闭
     *
     * @return true   允许
     * false  不允许、默认
     */
    public static Boolean isAdClickAllowed(int type) {

        AdClickConfigModel cfg = loadAdClickConfig();

        if (cfg == null) {
            return false;
        }

        // The counter is incremented before it is read, so the comparison uses the count that
        // includes this call; e.g. a read-back count of 3 with a receive list of [1, 3] returns
        // true.
        if (type == 1) {
            AppStatusPrefs.incrementClickReceive(CustomApplication.getAppContext());
            int clickReceiveCount = AppStatusPrefs.getClickReceiveCount(CustomApplication.getAppContext());
            ArrayList<Integer> allowCountReceive = cfg.getReceive();

            if (allowCountReceive == null) {
                return false;
            }

            for (int i = 0; i < allowCountReceive.size(); i++) {
                if (allowCountReceive.get(i) == clickReceiveCount) {
                    return true;
                }
            }

            return false;

        } else if (type == 2) {
            AppStatusPrefs.incrementClickClose(CustomApplication.getAppContext());
            int clickCloseCount = AppStatusPrefs.getClickCloseCount(CustomApplication.getAppContext());
            ArrayList<Integer> allowCountClose = cfg.getClose();

            if (allowCountClose == null) {
                return false;
            }

            for (int i = 0; i < allowCountClose.size(); i++) {
                if (allowCountClose.get(i) == clickCloseCount) {
                    return true;
                }
            }

            return false;

        } else {
            return false;
        }
    }

}
