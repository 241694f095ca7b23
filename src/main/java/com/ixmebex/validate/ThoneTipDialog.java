/*
 * Shows a short message in a dialog that closes itself three seconds later through a Handler
 * created when the dialog is first built.
 */
package com.ixmebex.validate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.common.theone.R;

/**
 * 提示框
 */
public class ThoneTipDialog extends Dialog {


    private TextView textView;

    private Handler handler;

    public ThoneTipDialog(Context context) {
        super(context, R.style.TheoneTipDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs during the first show(), so show(String) checks it only
        // after super.show().
        handler = new Handler();
        setContentView(R.layout.theone_dialog_tip);
        textView = (TextView) findViewById(R.id.tv_title);
    }



    @Override
    public void dismiss() {
        super.dismiss();
        if (handler != null) {
            // Drops the pending auto-close so a manual dismiss does not leave it queued; null
            // removes every callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * 展示提示框，3秒后自动关闭
     */
    public void show(String msg) {
        super.show();
        if (textView != null && !TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
        if (handler != null) {
            // Posts a dismiss 3000 ms after this show; an earlier dismiss() cancels it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 3000);
        }
    }
}
