/*
 * Reads one config value of an ad slot through AdConfigRecommends. It returns null when the slot
 * is missing, the file failed to load, the slot has no config map, or the key is absent.
 */
package com.common.theone.interfaces.common.admodel;

import com.common.theone.interfaces.common.model.RecommendListModel;

/**
 * 广告位配置中的单项取值
 */
public class PreAdConfigs {

    private static final PreAdConfigs INSTANCE = new PreAdConfigs();

    public static PreAdConfigs getInstance() {
        return INSTANCE;
    }

    public String getValue(String zone, String key) {
        RecommendListModel model = AdConfigRecommends.getInstance().getRecommendModel(zone);
        if (model == null || model.getConfig() == null) {
            return null;
        }
        return model.getConfig().get(key);
    }
}
