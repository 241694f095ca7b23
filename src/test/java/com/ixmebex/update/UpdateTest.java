/*
 * Covers the update dialog and its progress bar. It opens UpdateDialogActivity from a
 * VersionUpdateModel parsed from JSON, downloads a published file and opens the installer. It also
 * checks forced versus optional dismissal, the toast on a failed download, the bar's thread ending
 * with the activity, and the text and colour the bar draws in each state. Files are served from
 * the local server through publishFile. Completion is awaited through the next started activity or
 * the latest toast.
 */
package com.ixmebex.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.common.theone.R;
import com.common.theone.Stand;
import com.common.theone.interfaces.common.model.VersionUpdateModel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Stand.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static UpdateDialogActivity open(String file, boolean forced) {
        // Parsing through Gson keeps the field names equal to the JSON keys; file becomes the last
        // path segment after download/.
        VersionUpdateModel model = new Gson().fromJson("{\"updateUrl\":\"" + Stand.url() + "download/" + file
                + "\",\"message\":\"修复若干问题\",\"forcedUpdate\":" + forced + "}", VersionUpdateModel.class);
        // The activity reads the model from the "update_data" extra.
        Intent intent = new Intent().putExtra("update_data", model);
        return Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsTheUpdateAndOpensTheInstaller() throws Exception {
        // 200000 bytes from a Random seeded with 7, large enough to need many reads, and compared
        // byte for byte after the download.
        byte[] apk = new byte[200_000];
        new java.util.Random(7).nextBytes(apk);
        server.publishFile("game.apk", apk);
        UpdateDialogActivity activity = open("game.apk", false);
        assertEquals("修复若干问题", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_cancel_update).getVisibility());

        // Starting switches to the bar at once, before any bytes have arrived.
        activity.findViewById(R.id.tv_start_update).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_update_content).getVisibility());
        FlikerProgressBar bar = activity.findViewById(R.id.download_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The installer Intent is the signal that the download has finished.
        Stand.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through a content URI from the provider authority, not through a file
        // URI.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.common.theone.update.provider", install.getData().getAuthority());
        // The saved name is the package-based name, not game.apk from the URL.
        File file = new File(activity.getExternalFilesDir("apk"), "com.common.theone.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(100f, bar.getProgress(), 0f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedUpdateHidesCancelAndBackIsSwallowed() {
        UpdateDialogActivity forced = open("game.apk", true);
        assertEquals(View.GONE, forced.findViewById(R.id.tv_cancel_update).getVisibility());
        // dispatchKeyEvent returns true when back is consumed, and the forced dialog stays open.
        assertTrue(forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(forced.isFinishing());

        UpdateDialogActivity optional = open("game.apk", false);
        optional.findViewById(R.id.tv_cancel_update).performClick();
        assertTrue(optional.isFinishing());
    }

    @Test
    public void failedDownloadShowsNetworkErrorToast() throws Exception {
        // missing.apk was never published, so the download fails.
        UpdateDialogActivity activity = open("missing.apk", false);
        activity.findViewById(R.id.tv_start_update).performClick();
        // After the failure the dialog returns to its text state and stays open, so the update can
        // be retried.
        Stand.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络异常请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_update_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.download_progress).getVisibility());
    }

    @Test
    public void progressThreadEndsWithTheDialog() throws Exception {
        // The activity is built without update data, because the test needs only the bar.
        ActivityController<UpdateDialogActivity> controller = Robolectric.buildActivity(UpdateDialogActivity.class, new Intent()).setup();
        FlikerProgressBar bar = controller.get().findViewById(R.id.download_progress);
        bar.setVisibility(View.VISIBLE);
        // The thread is read after the looper has run with the bar visible.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private loadingThread by reflection, so the string must match the field's name
        // in FlikerProgressBar.
        Field field = FlikerProgressBar.class.getDeclaredField("loadingThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(bar);
        assertTrue(thread.isAlive());
        // Takes the activity through to destroy, then gives the thread up to one second to end.
        controller.pause().stop().destroy();
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    /** Draws the bar on a canvas that keeps the texts drawn and their colours. */
    private static List<String> drawnTexts(FlikerProgressBar bar) {
        List<String> texts = new ArrayList<>();
        // The anonymous Canvas records each drawText call as text#colour, with the colour in hex
        // ARGB.
        bar.draw(new Canvas(Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text + "#" + Integer.toHexString(paint.getColor()));
            }
        });
        return texts;
    }

    @Test
    public void progressBarShowsDownloadingFinishedAndContinueTexts() {
        UpdateDialogActivity activity = open("game.apk", false);
        FlikerProgressBar bar = activity.findViewById(R.id.download_progress);
        bar.setVisibility(View.VISIBLE);
        // Measure and layout give the bar a 300 by 50 area to draw in.
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 300, 50);

        // At 42 the bar draws the downloading text with the percentage in the first colour.
        bar.setProgress(42);
        assertEquals("下载中42%#ff2196f3", drawnTexts(bar).get(0));
        // Stopped, it draws the continue text in a second colour; at 100 it draws the finished
        // text, and getProgress stays at 100.
        bar.setStop(true);
        assertEquals("继续#ffff5722", drawnTexts(bar).get(0));
        bar.setStop(false);
        bar.setProgress(100);
        assertEquals("下载完成#ffff5722", drawnTexts(bar).get(0));
        assertEquals(100f, bar.getProgress(), 0f);
    }
}
