/*
 * RxJava 1 subscriber base that leaves onCompleted empty and logs every error under the
 * "TheOneSDK" tag, so subclasses only need to supply onNext.
 */
package com.common.theone.https.rx;

import com.ixmebex.analytics.util.LogUtil;

import rx.Subscriber;

/**
 * 只需实现 onNext 的订阅者；onError 记录日志，子类可在其后处理
 */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.error("TheOneSDK", "request failed: " + e);
    }
}
