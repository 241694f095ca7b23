/*
 * Gson model of a real-name check result. It carries a pass flag, a minor flag and the remaining
 * time described above; fields the server omits stay false or 0.
 */
package com.common.theone.interfaces.common.model;

/**
 * 实名认证结果：remainingTime 为未成年人剩余可玩秒数
 */
public class ValidateBean {

    private boolean checkResult;
    private boolean childFlag;
    private long remainingTime;

    public boolean isCheckResult() {
        return checkResult;
    }

    public boolean isChildFlag() {
        return childFlag;
    }

    public long getRemainingTime() {
        return remainingTime;
    }
}
