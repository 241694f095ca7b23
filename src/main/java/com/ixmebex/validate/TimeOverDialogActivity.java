/*
 * Tells a minor when play is allowed. Depending on the can_play extra, it either lets them close
 * the notice or only broadcasts the time-out action. It is opened with canPlay true after a
 * successful check with time left. It is opened with canPlay false when time is nearly gone or
 * when the alarm set by the certify code fires. Back is swallowed in both modes.
 */
package com.ixmebex.validate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.common.theone.R;

/**
 * 剩余可玩时间展示
 */
public class TimeOverDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String CAN_PLAY = "can_play";
    /**
     * Shared with CantPlayDialogActivity, which sends the same action when no callback is set.
     */
    public static final String ACTION_INTENT_TIME_OUT = "com.ixmebex.certify.time.out";

    private TextView tv_content;

    private TextView tv_tip;

    private TextView tv_submit;

    private boolean canPlay = true;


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
        setContentView(R.layout.activity_theone_time_over_dialog);
        tv_content = findViewById(R.id.tv_content);
        // Html.fromHtml colors only the part inside the font tag.
        tv_content.setText(Html.fromHtml("仅能<font color=\"#F18C08\">在周五、周六、周日和法定节假日每日20时至21时登录游戏。</font>"));
        tv_tip = findViewById(R.id.tv_tip);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        // Defaults to true, so an intent without the extra gives a closable notice.
        canPlay = getIntent().getBooleanExtra(CAN_PLAY, true);

    }

    public static Intent newIntent(Context context, boolean canPlay) {
        Intent intent = new Intent(context, TimeOverDialogActivity.class);
        intent.putExtra(CAN_PLAY, canPlay);
        return intent;
    }


    @Override
    public void onClick(View v) {
        // With canPlay false the button only broadcasts and does not finish this screen.
        if (!canPlay) {
            Intent intent = new Intent();
            intent.setAction(ACTION_INTENT_TIME_OUT);
            sendBroadcast(intent);
        } else {
            finish();
        }
    }
}
