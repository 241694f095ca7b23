/*
 * Looks up one ad slot by zone in a JSON list bundled as a raw resource. The list is parsed with
 * Gson on the first lookup and cached in the singleton. The lookup is synchronized, so two threads
 * making the first call at the same time do not both parse the file.
 */
package com.common.theone.interfaces.common.admodel;

import com.common.theone.R;
import com.common.theone.base.TheoneSDKApplication;
import com.common.theone.interfaces.common.model.RecommendListModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 广告位配置，读自 SDK 自带的 res/raw/theone_ad_config.json
 */
public class AdConfigRecommends {

    private static final AdConfigRecommends INSTANCE = new AdConfigRecommends();

    private List<RecommendListModel> recommends;

    public static AdConfigRecommends getInstance() {
        return INSTANCE;
    }

    public synchronized RecommendListModel getRecommendModel(String zone) {
        // If reading or parsing fails, the method returns null and recommends stays null, so the
        // next call tries to load the file again.
        if (recommends == null) {
            try (Reader reader = new InputStreamReader(TheoneSDKApplication.getContext().getResources()
                    .openRawResource(R.raw.theone_ad_config), StandardCharsets.UTF_8)) {
                recommends = new Gson().fromJson(reader, new TypeToken<List<RecommendListModel>>() {
                }.getType());
            } catch (Exception e) {
                return null;
            }
        }
        // Scans the list in order and returns the first slot whose zone equals the argument;
        // returns null when no slot matches.
        for (RecommendListModel model : recommends) {
            if (model.getZone().equals(zone)) {
                return model;
            }
        }
        return null;
    }
}
