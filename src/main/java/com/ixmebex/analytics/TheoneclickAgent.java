/*
 * Records an event by wrapping its name, the current epoch milliseconds and its property map in a
 * JSON object. The serialized string is inserted into the local log database; nothing is sent over
 * the network here.
 */
package com.ixmebex.analytics;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixmebex.analytics.event.TheoneEvent;
import com.ixmebex.analytics.storage.LogDatabase;

/**
 * 事件统计入口：事件先存入本地日志库，等待批量上传
 */
public class TheoneclickAgent {

    public static void onEvent(Context context, String eventName, TheoneEvent event) {
        JSONObject log = new JSONObject();
        log.put("event", eventName);
        log.put("time", System.currentTimeMillis());
        log.put("properties", event);
        LogDatabase.getInstance().insertLog(log.toJSONString());
    }
}
