/*
 * Gson model of one ad slot: the zone key that AdConfigRecommends matches on, a display flag, and
 * a string-to-string config map read by PreAdConfigs.
 */
package com.common.theone.interfaces.common.model;

import java.util.Map;

/**
 * 一个广告位的配置
 */
public class RecommendListModel {

    private String zone;
    private boolean display;
    private Map<String, String> config;

    public String getZone() {
        return zone;
    }

    public boolean isDisplay() {
        return display;
    }

    public Map<String, String> getConfig() {
        return config;
    }
}
