/*
 * Returns a new lenient Gson on each call, which accepts malformed JSON that strict parsing would
 * reject.
 */
package com.ixmebex.libs.netlib.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonAdapter {

    public static Gson buildGson() {
        return new GsonBuilder().setLenient().create();
    }
}
