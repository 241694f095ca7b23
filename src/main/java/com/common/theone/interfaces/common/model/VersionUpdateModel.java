/*
 * Model of an update notice: download URL, message text and whether the update is forced.
 * Implementing Serializable lets it be put into an Intent extra or a Bundle.
 */
package com.common.theone.interfaces.common.model;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class VersionUpdateModel implements Serializable {

    private String updateUrl;
    private String message;
    private boolean forcedUpdate;

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getMessage() {
        return message;
    }

    public boolean isForcedUpdate() {
        return forcedUpdate;
    }
}
