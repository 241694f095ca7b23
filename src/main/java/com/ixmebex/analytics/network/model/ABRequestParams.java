/*
 * Request body carrying the signing fields from BaseSecurityCondition plus the experiment variable
 * to query.
 */
package com.ixmebex.analytics.network.model;

/**
 * AB 实验规划请求：实验变量
 */
public class ABRequestParams extends BaseSecurityCondition {

    private String expVar;

    public void setExpVar(String expVar) {
        this.expVar = expVar;
    }
}
