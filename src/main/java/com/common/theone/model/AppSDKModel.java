/*
 * Name and version pair set once through the constructor; the class declares no getters.
 */
package com.common.theone.model;

/**
 * 游戏内使用的一个 SDK：名称与版本
 */
public class AppSDKModel {

    private String name;
    private String version;

    public AppSDKModel(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
