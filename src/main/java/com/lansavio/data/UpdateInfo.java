/*
 * Holds update-check values read from a JSON object under one-letter keys.
 */
package com.lansavio.data;

import org.json.JSONObject;

public class UpdateInfo {
    public boolean enabled;
    public int version;
    public String deviceId;
    public String url;
    public int status;

    public UpdateInfo(JSONObject jo) {
        // A null object leaves the defaults false, 0 and null. A present object with missing keys
        // yields false, 0 or an empty string from the opt getters.
        if (jo != null) {
            this.enabled = jo.optBoolean("m");
            this.version = jo.optInt("v");
            this.deviceId = jo.optString("i");
            this.url = jo.optString("u");
            this.status = jo.optInt("s");
        }
    }
}
