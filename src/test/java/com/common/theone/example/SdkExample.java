/*
 * Runs the real-name check from end to end. It starts the server with minorAllowanceSeconds of
 * 3600 and asks CertifyFactory to validate a bare Activity. It waits for the SDK to start its
 * dialog activity, then fills in and submits the form. It then waits for either callback and
 * prints the text that callback stored. Both callbacks write into the same one-element array, and
 * the server is stopped in finally even when a wait times out.
 */
package com.common.theone.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.common.theone.R;
import com.common.theone.Stand;
import com.common.theone.interfaces.common.model.ValidateBean;
import com.ixmebex.validate.CertifyCallBack;
import com.ixmebex.validate.CertifyDialogActivity;
import com.ixmebex.validate.CertifyFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

/**
 * A host game's part: Robolectric creates the SDK's Application from the manifest, the game asks
 * for the real-name check, the player fills in and submits the dialog, the game prints the result.
 * Run with: mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        StandInServer server = Stand.start(3600);
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            // A one-element array lets the anonymous callback store a value that the await lambda
            // can read.
            String[] result = new String[1];
            CertifyFactory.getInstance().validateGame(game, new CertifyCallBack() {
                @Override
                public void onSuccess(ValidateBean bean) {
                    result[0] = "certified: checkResult=" + bean.isCheckResult() + ", childFlag=" + bean.isChildFlag()
                            + ", remainingTime=" + bean.getRemainingTime() + "s";
                }

                @Override
                public void onAppClose() {
                    result[0] = "the game must close";
                }
            });
            // peek leaves the Intent queued, so that getNextStartedActivity below can take it.
            Stand.await(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent certify = shadowOf(game).getNextStartedActivity();
            System.out.println("SDK opened " + certify.getComponent().getShortClassName());

            // The dialog is built from the Intent the SDK started, so it receives whatever extras
            // the SDK put there.
            CertifyDialogActivity dialog = Robolectric.buildActivity(CertifyDialogActivity.class, certify).setup().get();
            ((EditText) dialog.findViewById(R.id.et_name)).setText("张三");
            ((EditText) dialog.findViewById(R.id.et_idcard)).setText("110101199001011237");
            // Submitting sends the check to the server, and the callback arrives asynchronously,
            // which is why a second await follows.
            dialog.findViewById(R.id.tv_submit).performClick();
            Stand.await(() -> result[0] != null);
            System.out.println(result[0]);
        } finally {
            // The server is stopped even if an await fails, so that the next test can start one on
            // the same port.
            server.stop();
        }
    }
}
