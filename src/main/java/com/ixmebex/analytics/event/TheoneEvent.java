package com.ixmebex.analytics.event;

import java.util.HashMap;

/**
 * 事件的属性
 */
public class TheoneEvent extends HashMap<String, Object> {
}
