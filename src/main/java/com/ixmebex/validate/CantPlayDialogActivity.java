/*
 * Shows a blocking notice that play is not allowed. The back key is swallowed, so the only way out
 * is the submit view. Pressing it closes this screen and then either tells the callback stored in
 * CertifyFactory that the app should close or, when no callback is set, broadcasts the time-out
 * action declared in TimeOverDialogActivity.
 */
package com.ixmebex.validate;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.common.theone.R;

/**
 * 未满18岁，不能玩
 */
public class CantPlayDialogActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView tv_submit;


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming back here keeps the notice from being dismissed without pressing the submit
        // view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theone_cant_play_dialog);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        finish();
        // The callback stored by the last CertifyFactory.validateGame call takes priority; the
        // broadcast is used only when that callback is null.
        if (CertifyFactory.getInstance().getCertifyCallBack() != null) {
            CertifyFactory.getInstance().getCertifyCallBack().onAppClose();
        } else {
            Intent intent = new Intent();
            intent.setAction(TimeOverDialogActivity.ACTION_INTENT_TIME_OUT);
            sendBroadcast(intent);
        }
    }
}
