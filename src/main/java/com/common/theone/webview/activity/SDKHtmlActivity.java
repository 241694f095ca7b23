/*
 * Shows a web page full screen in a ComWebview: onCreate inflates the layout, makes the status bar
 * transparent over the content, wires the back image to close the activity and loads the URL
 * passed in the "url" intent extra.
 */
package com.common.theone.webview.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.common.theone.R;
import com.common.theone.webview.ComWebview;

public class SDKHtmlActivity extends Activity {

    private ComWebview mComAdWebview;

    /**
     * 设置沉浸式状态栏
     *
     */
    protected void initStatusBar() {
        // Clearing the translucent flag and asking for system bar backgrounds lets the window
        // paint the status bar itself. LAYOUT_FULLSCREEN lets content extend beneath it, and the
        // transparent colour, set only from Lollipop up, lets the page show through.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_html);

        initStatusBar();

        ((ImageView)findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mComAdWebview = ((ComWebview)findViewById(R.id.webview));

        if(getIntent() != null){
            String url = getIntent().getStringExtra("url");
            mComAdWebview.loadUrl(url);
        }
    }
}
