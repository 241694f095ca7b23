/*
 * Shows an app-update dialog built from a VersionUpdateModel passed in the intent, downloads the
 * new APK on request, and hands it to the system installer. onCreate wires up the views and hides
 * cancel for forced updates. The start button calls startDownload, whose observer feeds progress
 * to the bar, restores the dialog on error and calls installApk on success. The back key is
 * swallowed, so the dialog is left through its buttons or the installer hand-off.
 */
package com.ixmebex.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.common.theone.R;
import com.common.theone.interfaces.common.model.VersionUpdateModel;
import com.ixmebex.libs.netlib.RxHttpUtils;
import com.ixmebex.libs.netlib.download.DownloadObserver;

import java.io.File;

/**
 * 升级对话框
 */
public class UpdateDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView startUpdateButton;
    private TextView cancelButton;
    private FlikerProgressBar progressBar;
    private VersionUpdateModel updateModel;
    private TextView descText;
    private LinearLayout contentLayout;

    private void startDownload() {
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // App-specific external directory named apk, created when missing so the download observer
        // can write into it.
        File path = getExternalFilesDir("apk");
        if (!path.exists()) {
            path.mkdirs();
        }
        RxHttpUtils.downloadFile(updateModel.getUpdateUrl())
                .subscribe(new DownloadObserver(getPackageName()  + ".apk", path.getAbsolutePath()) {
                    @Override
                    protected void onDownLoadError(String msg) {
                        // On failure the bar is hidden and the description and buttons return, so
                        // the user can start again.
                        Toast.makeText(UpdateDialogActivity.this, "网络异常请稍后重试", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onDownLoadProgress(float progress) {
                        // Forwards each value straight to the bar, which clamps at its maximum of
                        // 100.
                        progressBar.setProgress(progress);
                    }

                    @Override
                    protected void onDownloadSuccess(File file) {
                        installApk(file);

                    }
                });
    }


    /**
     * Sends the APK as intent data with the package-archive MIME type, then finishes the dialog
     * right after starting the installer.
     */
    private void installApk(File file) {
        // 通过 Intent 安装 APK文件
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri apkUriActivity;
        //版本7.0以上需通过FileProvider提供文件Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws. The read grant lets the installer open the content URI.
            apkUriActivity = FileProvider.getUriForFile(this, getPackageName()  + ".update.provider", file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Below Android 7.0 a plain file URI is used.
            apkUriActivity = Uri.fromFile(file);
        }
        installIntent.setDataAndType(apkUriActivity, "application/vnd.android.package-archive");
        startActivity(installIntent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //屏蔽返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Consumes both the down and the up events of the back key.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_start_update) {
            //开始下载
            startDownload();
        } else if (view.getId() == R.id.tv_cancel_update) {
            //取消更新
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_theone_update_dialog);
        // Null when the extra is absent; the layout's own text then stays and cancel remains
        // visible.
        updateModel = (VersionUpdateModel) getIntent().getSerializableExtra("update_data");
        descText = (TextView) findViewById(R.id.tv_desc);
         startUpdateButton = (TextView) findViewById(R.id.tv_start_update);
         cancelButton = (TextView) findViewById(R.id.tv_cancel_update);
         progressBar = (FlikerProgressBar) findViewById(R.id.download_progress);
        contentLayout = (LinearLayout) findViewById(R.id.ll_update_content);
        startUpdateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (updateModel != null) {
            //显示更新说明
            descText.setMovementMethod(ScrollingMovementMethod.getInstance());
            // An empty or null message keeps the layout's existing text.
            if (!TextUtils.isEmpty(updateModel.getMessage()))
                descText.setText(updateModel.getMessage());

            // Forced updates hide cancel, leaving start as the only button.
            if (updateModel.isForcedUpdate()) {
                cancelButton.setVisibility(View.GONE);
            }

        }
    }
}
