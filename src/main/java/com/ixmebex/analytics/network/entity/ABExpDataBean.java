/*
 * Gson model pairing an experiment variable name with the plan assigned to this device.
 */
package com.ixmebex.analytics.network.entity;

/**
 * 设备在一个实验变量下分到的方案
 */
public class ABExpDataBean {

    private String expVar;
    private String plan;

    public String getExpVar() {
        return expVar;
    }

    public String getPlan() {
        return plan;
    }
}
