/*
 * A non-cancelable waiting dialog using the TheoneLoadingDialog style, whose hint text can be
 * replaced when shown.
 */
package com.ixmebex.validate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.common.theone.R;

/**
 * 请求等待提示框
 */
public class ThoneLoadingDialog extends Dialog {


    private TextView textView;

    public ThoneLoadingDialog(Context context) {
        super(context, R.style.TheoneLoadingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theone_dialog_loading);
        // Back and outside touches cannot close it; the caller must call dismiss().
        this.setCancelable(false);
        textView = (TextView) findViewById(R.id.tv_init_hint);
    }



    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * 展示提示框
     */
    public void show(String msg) {
        super.show();
        // textView is set in onCreate, which runs during the first show, so it is read only after
        // super.show(); an empty message keeps the layout's text.
        if (textView != null && !TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
    }
}
