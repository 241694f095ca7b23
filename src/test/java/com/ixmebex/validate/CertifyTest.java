/*
 * Drives the real-name check that CertifyFactory.validateGame starts, under Robolectric, against a
 * server that setUp starts anew for each test and tearDown stops. Each test calls validateGame on
 * a plain host activity and reads the activity it launches. For the certify dialog, the test fills
 * in a name and ID, submits, and waits out the loading dialog. The shared callBack records each
 * onSuccess result and counts onAppClose calls. Tests then check which dialog follows, the
 * can_play extra, the scheduled alarm, and what a second validateGame does once certification is
 * on record.
 */
package com.ixmebex.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.common.theone.R;
import com.common.theone.Stand;
import com.common.theone.interfaces.common.model.ValidateBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CertifyTest {

    /**
     * Born 1990-01-01 (digits 7 to 14), with a valid check digit: the weighted sum of the first 17
     * digits is 126, 126 % 11 = 5, and entry 5 of the server's check table is '7'. So it certifies
     * as an adult.
     */
    private static final String ADULT_ID = "110101199001011237";
    /**
     * Born 2015-01-01, so it is under 18. The weighted sum is 86, and 86 % 11 = 9 selects check
     * digit '3', so it certifies as a minor.
     */
    private static final String MINOR_ID = "110101201501011233";

    private StandInServer server;
    private Activity host;
    private final List<ValidateBean> successes = new ArrayList<>();
    private int appCloses;

    /**
     * Shared by every validateGame call in a test, so successes and appCloses add up across
     * repeated checks.
     */
    private final CertifyCallBack callBack = new CertifyCallBack() {
        @Override
        public void onSuccess(ValidateBean validateBean) {
            successes.add(validateBean);
        }

        @Override
        public void onAppClose() {
            appCloses++;
        }
    };

    @Before
    public void setUp() throws Exception {
        // 3600 is the play time in seconds left to a freshly certified minor, as the alarm window
        // in minorWithTimeLeftPlaysUntilTheAlarm expects.
        server = Stand.start(3600);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent awaitStarted(Activity from) throws InterruptedException {
        // The start can come after validateGame returns, so this polls for it. peek leaves the
        // intent queued, and getNext then removes it, so a later call sees only newer starts.
        Stand.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private Intent validate(boolean childPlay) throws InterruptedException {
        CertifyFactory.getInstance().validateGame(host, callBack, childPlay);
        return awaitStarted(host);
    }

    /** Opens the dialog that validateGame asks for, fills it in, submits it and waits for the answer. */
    private CertifyDialogActivity certify(boolean childPlay, String name, String id) throws InterruptedException {
        Intent intent = validate(childPlay);
        assertEquals(CertifyDialogActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the launched intent so that the dialog receives whatever extras validateGame
        // put on it.
        CertifyDialogActivity dialog = Robolectric.buildActivity(CertifyDialogActivity.class, intent).setup().get();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_idcard)).setText(id);
        dialog.findViewById(R.id.tv_submit).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ThoneLoadingDialog);
        // A refused ID replaces the loading dialog with a ThoneTipDialog that stays showing, so
        // waiting only for "not showing" would never end on refusal.
        Stand.await(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog() instanceof ThoneTipDialog);
        return dialog;
    }

    private static long alarmIn(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Milliseconds until the next scheduled alarm, for example just under 3,600,000 right
        // after a minor with 3600 seconds left is certified.
        return shadowOf(alarm).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
    }

    private static boolean canPlay(Intent intent) {
        assertEquals(TimeOverDialogActivity.class.getName(), intent.getComponent().getClassName());
        // Defaults to true, so only an explicit false counts as blocked.
        return intent.getBooleanExtra("can_play", true);
    }

    @Test
    public void adultIsCertifiedOnceThenPlays() throws Exception {
        CertifyDialogActivity dialog = certify(false, "张三", ADULT_ID);
        assertTrue(dialog.isFinishing());
        assertEquals(1, successes.size());
        assertFalse(successes.get(0).isChildFlag());

        // The second check goes through the two-argument overload. It succeeds from the stored
        // certification without starting any dialog.
        CertifyFactory.getInstance().validateGame(host, callBack);
        Stand.await(() -> successes.size() == 2);
        assertNull(shadowOf(host).peekNextStartedActivity());
    }

    @Test
    public void minorWithoutChildPlayCannotPlay() throws Exception {
        CertifyDialogActivity dialog = certify(false, "李四", MINOR_ID);
        assertTrue(dialog.isFinishing());
        assertEquals(CantPlayDialogActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());

        // The server now remembers this minor, so a fresh check goes straight to the cant-play
        // dialog and never reaches onSuccess.
        assertEquals(CantPlayDialogActivity.class.getName(), validate(false).getComponent().getClassName());
        assertTrue(successes.isEmpty());
    }

    @Test
    public void minorWithTimeLeftPlaysUntilTheAlarm() throws Exception {
        CertifyDialogActivity dialog = certify(true, "李四", MINOR_ID);
        assertTrue(canPlay(shadowOf(dialog).getNextStartedActivity()));
        assertEquals(1, successes.size());
        long alarmIn = alarmIn(dialog);
        // The window allows up to 10 seconds between certification and this check: 3600 s of
        // allowance gives at most 3,600,000 ms.
        assertTrue(alarmIn > 3590_000 && alarmIn <= 3600_000);

        assertTrue(canPlay(validate(true)));
        assertEquals(2, successes.size());
        // The second check schedules the alarm again from the time the server reports as left.
        assertTrue(alarmIn(host) > 3590_000);
    }

    @Test
    public void minorWithTenSecondsOrLessIsBlocked() throws Exception {
        server.stop();
        // Restarted so that a certified minor has only 10 seconds in all, which the time-over
        // dialog must treat as no time to play.
        server = Stand.start(10);
        CertifyDialogActivity dialog = certify(true, "李四", MINOR_ID);
        assertFalse(canPlay(shadowOf(dialog).getNextStartedActivity()));
        assertFalse(canPlay(validate(true)));
        assertTrue(successes.isEmpty());
    }

    @Test
    public void refusedIdShowsTipThatClosesAfterThreeSeconds() throws Exception {
        // The last digit should be 7 (weighted sum 126, 126 % 11 = 5). The 8 fails the check
        // digit, so the server answers with checkResult false.
        CertifyDialogActivity dialog = certify(false, "张三", "110101199001011238");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof ThoneTipDialog && tip.isShowing());
        assertEquals("认证失败", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(dialog.isFinishing());
        // The tip closes itself once three seconds pass on the main looper, and the certify dialog
        // stays open for another try.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(tip.isShowing());
        assertTrue(successes.isEmpty());
    }

    @Test
    public void submitStaysOffUntilBothFieldsHoldText() {
        // Built without an intent. A name of only spaces counts as empty, so submit stays
        // unselected and a click opens no loading dialog.
        CertifyDialogActivity dialog = Robolectric.buildActivity(CertifyDialogActivity.class).setup().get();
        TextView submit = dialog.findViewById(R.id.tv_submit);
        ((EditText) dialog.findViewById(R.id.et_name)).setText("   ");
        ((EditText) dialog.findViewById(R.id.et_idcard)).setText(ADULT_ID);
        assertFalse(submit.isSelected());
        submit.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) dialog.findViewById(R.id.et_name)).setText("张三");
        assertTrue(submit.isSelected());
    }

    @Test
    public void cantPlayClosesTheAppOrBroadcastsTimeOut() throws Exception {
        // The cant-play activities below are built without an intent, so their button acts on the
        // callback last given to validateGame: first callBack, then null.
        validate(false);
        CantPlayDialogActivity cantPlay = Robolectric.buildActivity(CantPlayDialogActivity.class).setup().get();
        cantPlay.findViewById(R.id.tv_submit).performClick();
        assertTrue(cantPlay.isFinishing());
        assertEquals(1, appCloses);

        // With no callback to call, the cant-play button broadcasts ACTION_INTENT_TIME_OUT instead
        // of counting an app close.
        CertifyFactory.getInstance().validateGame(host, null);
        CantPlayDialogActivity noCallBack = Robolectric.buildActivity(CantPlayDialogActivity.class).setup().get();
        noCallBack.findViewById(R.id.tv_submit).performClick();
        assertEquals(TimeOverDialogActivity.ACTION_INTENT_TIME_OUT, shadowOf(noCallBack.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void timeOverLetsPlayGoOnOrStaysWhenTimeIsUp() {
        // With can_play true, submit just closes the dialog. With false (below), it stays open and
        // broadcasts the time-out.
        TimeOverDialogActivity goOn = Robolectric.buildActivity(TimeOverDialogActivity.class, TimeOverDialogActivity.newIntent(host, true)).setup().get();
        goOn.findViewById(R.id.tv_submit).performClick();
        assertTrue(goOn.isFinishing());

        TimeOverDialogActivity blocked = Robolectric.buildActivity(TimeOverDialogActivity.class, TimeOverDialogActivity.newIntent(host, false)).setup().get();
        blocked.findViewById(R.id.tv_submit).performClick();
        assertFalse(blocked.isFinishing());
        assertEquals(TimeOverDialogActivity.ACTION_INTENT_TIME_OUT, shadowOf(blocked.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
