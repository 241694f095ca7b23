/*
 * Collects a name and an ID card number, sends them RSA-encrypted to BaseFactory's ID check, and
 * routes the user by the result. The two text watchers keep the submit view's selected state in
 * step with whether both fields are filled, and validate() reuses that state as its gate. A
 * loading dialog covers the request. On success an adult just closes this screen and reports to
 * the callback held by CertifyFactory. A minor is sent to CantPlayDialogActivity or
 * TimeOverDialogActivity, depending on the childPlay extra and the remaining time. Back is
 * swallowed, so the form cannot be skipped.
 */
package com.ixmebex.validate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.common.theone.R;
import com.common.theone.https.entity.ResultBean;
import com.common.theone.https.rx.SimpleSubscriber;
import com.common.theone.interfaces.common.factory.BaseFactory;
import com.common.theone.interfaces.common.model.ValidateBean;
import com.common.theone.utils.encrypt.RsaEncryptUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 实名认证窗口
 */
public class CertifyDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key read in onCreate; true lets a verified minor play within the remaining time
     * instead of being sent to the can't-play notice.
     */
    public static final String CHILD_PLAY = "child_play";


    private EditText etName;

    private EditText etIdcard;

    private TextView tvSubmit;

    private AlarmManager alarm;

    private boolean childPlay = false;

    private ThoneLoadingDialog thoneLoadingDialog;


    /**
     * Consuming back keeps the user on the form until a check succeeds.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theone_certify_dialog);
        etName = findViewById(R.id.et_name);
        etIdcard = findViewById(R.id.et_idcard);
        tvSubmit = findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
        // Defaults to false when the extra is missing, so a verified minor is then always sent to
        // the can't-play notice.
        childPlay = getIntent().getBooleanExtra(CHILD_PLAY, false);
        // Both watchers recheck on every edit, so clearing either field greys the submit view
        // again.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listenTxt();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etIdcard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listenTxt();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 监听输入框
     */
    private void listenTxt() {
        // Values are trimmed, so a field holding only spaces counts as empty.
        String userName = etName.getText().toString().trim();
        String cardNum = etIdcard.getText().toString().trim();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(cardNum)) {
            tvSubmit.setSelected(false);
            tvSubmit.setTextColor(ContextCompat.getColor(this,R.color.white40));
        } else {
            // The selected flag is what validate() checks before sending anything; the text color
            // only mirrors it.
            tvSubmit.setSelected(true);
            tvSubmit.setTextColor(ContextCompat.getColor(this,R.color.white));
        }
    }


    /**
     * CertifyFactory.goCertify starts this screen through this method, passing its own childPlay
     * value on.
     */
    public static Intent newIntent(Context context, boolean childPlay) {
        Intent intent = new Intent(context, CertifyDialogActivity.class);
        intent.putExtra(CHILD_PLAY, childPlay);
        return intent;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            //点击提交
            validate();
        }
    }

    /**
     * 获取剩余游戏时间到时提醒
     */
    private void sendArm(Context context, long time) {
        // The alarm opens TimeOverDialogActivity with canPlay false at wall-clock now plus time
        // milliseconds, waking the device; request code 0 with FLAG_ONE_SHOT lets the pending
        // intent be used once.
        Intent intent = TimeOverDialogActivity.newIntent(context, false);
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
    }


    /**
     * 防沉迷认证
     */
    private void validate() {
        String name = etName.getText().toString().trim();
        String idCard = etIdcard.getText().toString().trim();
        // Ignores clicks unless listenTxt has marked the submit view selected and both fields are
        // non-empty.
        if (!tvSubmit.isSelected() || TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            return;
        }
        JSONObject paramJson = new JSONObject();
        paramJson.put("name", name);
        paramJson.put("idCardNo", idCard);
        // The JSON with keys name and idCardNo is encrypted with the public key before it is
        // passed to checkIdCard.
        String encryptData = RsaEncryptUtils.rsaEncryptByPublicKey(paramJson.toJSONString());
        // A new loading dialog is made for each submit; both onNext and onError dismiss it, so the
        // form is usable again after a failure.
        thoneLoadingDialog = new ThoneLoadingDialog(this);
        thoneLoadingDialog.show();
        // The request runs on the io scheduler and results arrive on the main thread, where the
        // dialogs and startActivity calls below must run.
        BaseFactory.getInstance().checkIdCard(encryptData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<ResultBean<ValidateBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        thoneLoadingDialog.dismiss();
                        new ThoneTipDialog(CertifyDialogActivity.this).show("认证失败");
                    }

                    @Override
                    public void onNext(ResultBean<ValidateBean> resultBean) {
                        thoneLoadingDialog.dismiss();
                        // A nonzero code or missing data is treated like a failed check: the tip
                        // is shown and the form stays open.
                        if (resultBean.getCode() != 0 || resultBean.getData() == null) {
                            new ThoneTipDialog(CertifyDialogActivity.this).show("认证失败");
                            return;
                        }
                        ValidateBean validateBean = resultBean.getData();
                        if (validateBean.isCheckResult()) {
                            //认证通过
                            if (validateBean.isChildFlag()) {
                                //未成年人在游戏,经过验证
                                if (!childPlay) {
                                    // Minor with childPlay false: close this screen without
                                    // animation and open the can't-play notice; no success
                                    // callback is made.
                                    onDismiss();
                                    overridePendingTransition(0, 0);
                                    Intent intent = new Intent(CertifyDialogActivity.this, CantPlayDialogActivity.class);
                                    startActivity(intent);
                                } else {
                                    //剩余游戏时间过短
                                    if (validateBean.getRemainingTime() <= 10) {
                                        onDismiss();
                                        startActivity(TimeOverDialogActivity.newIntent(CertifyDialogActivity.this, false));
                                    } else {
                                        onDismiss();
                                        // With canPlay true the notice can be closed by its
                                        // button, and the alarm reopens it with canPlay false when
                                        // time runs out. Example: 600 remaining gives 600 * 1000 =
                                        // 600000 ms, an alarm ten minutes from now.
                                        startActivity(TimeOverDialogActivity.newIntent(CertifyDialogActivity.this, true));
                                        sendArm(CertifyDialogActivity.this, validateBean.getRemainingTime() * 1000);
                                        // This screen is already finishing, so a null callback
                                        // only skips the success report.
                                        if (CertifyFactory.getInstance().getCertifyCallBack() == null) {
                                            return;
                                        }
                                        CertifyFactory.getInstance().getCertifyCallBack().onSuccess(validateBean);
                                    }
                                }
                            } else {
                                //成年人在游戏
                                onDismiss();
                                if (CertifyFactory.getInstance().getCertifyCallBack() == null) {
                                    return;
                                }
                                CertifyFactory.getInstance().getCertifyCallBack().onSuccess(validateBean);
                            }
                        } else {
                            //未通过认证
                            //展示错误提示
                            new ThoneTipDialog(CertifyDialogActivity.this).show("认证失败");
                        }
                    }
                });
    }

    /**
     * Finishes with no exit animation; callers pair it with starting the next screen, or nothing
     * when the user is an adult.
     */
    private void onDismiss() {
        finish();
        this.overridePendingTransition(0, 0);
    }
}
