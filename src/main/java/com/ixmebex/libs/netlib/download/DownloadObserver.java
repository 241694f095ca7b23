/*
 * Copies a download response body into a file in 8 KB chunks on whatever thread delivers onNext.
 * Progress, success and errors go back through the main looper, so subclasses receive all three
 * callbacks only on the main thread. An IOException while copying is routed through onError, so
 * copy failures and upstream failures reach onDownLoadError the same way.
 */
package com.ixmebex.libs.netlib.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * 把下载的响应体写入 destDir/fileName；进度（0–100）与结果回到主线程
 */
public abstract class DownloadObserver implements Observer<ResponseBody> {

    /**
     * The handler is bound to the main looper at construction, so the observer can be built on any
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String fileName;
    private final String destDir;

    public DownloadObserver(String fileName, String destDir) {
        this.fileName = fileName;
        this.destDir = destDir;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(ResponseBody body) {
        // destDir must already exist, because FileOutputStream does not create directories; an
        // existing file of the same name is overwritten.
        File file = new File(destDir, fileName);
        // contentLength is -1 when the server sends no length, and then no progress is posted at
        // all.
        long total = body.contentLength();
        long written = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (total > 0) {
                    // The percentage is a float; for example, 8192 of 200000 bytes gives about
                    // 4.1. One message is posted per chunk read.
                    float progress = written * 100f / total;
                    mainHandler.post(() -> onDownLoadProgress(progress));
                }
            }
        } catch (IOException e) {
            // Calls this observer's own onError directly; try-with-resources has already closed
            // both streams, and success is not posted.
            onError(e);
            return;
        }
        // Posted only after both streams are closed, so the file is complete when the subclass
        // receives it.
        mainHandler.post(() -> onDownloadSuccess(file));
    }

    @Override
    public void onError(Throwable e) {
        // String.valueOf turns a null message into the text "null" rather than passing null on.
        mainHandler.post(() -> onDownLoadError(String.valueOf(e.getMessage())));
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onDownLoadError(String msg);

    protected abstract void onDownLoadProgress(float progress);

    protected abstract void onDownloadSuccess(File file);
}
