/*
 * Adapts an RxJava Observer to two callbacks: each onNext item goes to onSuccess, and a failure
 * goes to onError(String).
 */
package com.ixmebex.libs.netlib.observer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 把 RxJava 的结果交给 onSuccess / onError(String)
 */
public abstract class ResponseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // Only the message is passed on, so the exception type and stack are dropped, and a null
        // message becomes "null".
        onError(String.valueOf(e.getMessage()));
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSuccess(T t);

    protected abstract void onError(String errorMsg);
}
