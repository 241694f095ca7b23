/*
 * Checks the saved real-name status through BaseFactory.checkToken. When that status is missing or
 * failed, it opens CertifyDialogActivity; otherwise it applies the same adult and minor routing
 * that the dialog uses after a fresh check. There is one shared instance, and its stored callback
 * is read later by CertifyDialogActivity and CantPlayDialogActivity, so validateGame must run
 * before those screens need it. Alarms for a minor's remaining time are set through AlarmManager
 * to reopen TimeOverDialogActivity.
 */
package com.ixmebex.validate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.common.theone.https.entity.ResultBean;
import com.common.theone.https.rx.SimpleSubscriber;
import com.common.theone.interfaces.common.factory.BaseFactory;
import com.common.theone.interfaces.common.model.ValidateBean;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CertifyFactory {

    /**
     * Replaced on every validateGame call, including with null; other screens read it through
     * getCertifyCallBack.
     */
    private CertifyCallBack certifyCallBack;

    /**
     * Holder class: the instance is created when getInstance first touches it, and class
     * initialization makes that happen once.
     */
    private static class SingletonInner {
        private static CertifyFactory singletonStaticInner = new CertifyFactory();
    }

    private CertifyFactory() {

    }

    public static CertifyFactory getInstance() {
        return SingletonInner.singletonStaticInner;
    }

    private AlarmManager alarm;


    /**
     * Defaults childPlay to false, so a verified minor is shown the can't-play notice.
     */
    public void validateGame(Context context, CertifyCallBack callBack) {
        validateGame(context, callBack, false);
    }


    /**
     * 校验实名认证状态，未通过时跳转到实名认证界面
     */
    public void validateGame(Context context, CertifyCallBack callBack, boolean childPlay)  {
        // Stored before the request so the certify form, opened from several branches below,
        // reports to this same callback.
        certifyCallBack = callBack;
        BaseFactory.getInstance()
                .checkToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<ResultBean<ValidateBean>>() {

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the request is handled like an unverified user and opens
                        // the certify form.
                        super.onError(e);
                        goCertify(context, childPlay);
                    }

                    @Override
                    public void onNext(ResultBean<ValidateBean> resultBean) {
                        if (resultBean.getCode() != 0 || resultBean.getData() == null) {
                            //调用防沉迷认证界面
                            goCertify(context, childPlay);
                        } else {
                            ValidateBean validateBean = resultBean.getData();
                            if (!validateBean.isCheckResult()) {
                                //调用防沉迷认证界面
                                goCertify(context, childPlay);
                            } else {
                                if (validateBean.isChildFlag()) {
                                    //未成年人在游戏
                                    if (!childPlay) {
                                        Intent intent = new Intent(context, CantPlayDialogActivity.class);
                                        context.startActivity(intent);
                                    } else {
                                        // Same ten-second threshold as the dialog: with little
                                        // time left the notice opens with canPlay false, and no
                                        // success is reported.
                                        if (validateBean.getRemainingTime() <= 10) {
                                            context.startActivity(TimeOverDialogActivity.newIntent(context, false));
                                        } else {
                                            // On this path success is reported before the notice
                                            // opens and the alarm is set.
                                            if (callBack != null) {
                                                callBack.onSuccess(validateBean);
                                            }
                                            context.startActivity(TimeOverDialogActivity.newIntent(context, true));
                                            //获取剩余游戏时间,到时后提醒
                                            sendArm(context, validateBean.getRemainingTime() * 1000);
                                        }
                                    }
                                } else {
                                    //成年人在游戏
                                    if (callBack != null) {
                                        callBack.onSuccess(validateBean);
                                    }
                                }
                            }
                        }
                    }
                });

    }

    /**
     * 去防沉迷认证窗口
     */
    private void goCertify(Context context, boolean childPlay) {
        // childPlay is passed through so the form applies the same minor rules after its own
        // check.
        context.startActivity(CertifyDialogActivity.newIntent(context, childPlay));
    }


    /**
     * 设置定时任务
     */
    private void sendArm(Context context, long time) {
        // Same alarm as in CertifyDialogActivity: time is in milliseconds from now on the wall
        // clock, the device is woken, and the notice opens with canPlay false.
        Intent intent = TimeOverDialogActivity.newIntent(context, false);
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
    }


    public CertifyCallBack getCertifyCallBack() {
        return certifyCallBack;
    }

}
