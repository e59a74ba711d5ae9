/*
 * Tests of the stored sign-in session. They check that a new login screen forwards to the
 * dashboard when a session is already kept. They check that a list screen whose token is close to
 * expiry gets a renewed token and still loads its rows. They also check that an expired token ends
 * the session, either at the screen's next call or when a stopped screen comes back. signInFor
 * gives a single sign-in a short token lifetime, and reportNearMiss seeds a report through the
 * app's own POST task.
 */
package com.dormelor.sggi.TF4TF5.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.AppTest;
import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Helper.GeneralMethods;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPost;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7 and 8: a session kept across starts, its expiry and the renewal of its token. */
public class SessionTest extends AppTest {

    @Test
    public void reopeningWhileSignedInGoesStraightToTheDashboard() {
        // A session must already be stored before the login screen is built, or it would stay on
        // the form instead of forwarding.
        signIn("SUB001", "Review@1");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(ActivityDashboard.class.getName(), nextStarted().getComponent().getClassName());
        // The login screen must finish itself, so Back from the dashboard cannot return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aSessionInsideTheRenewalWindowRenewsItsTokenAndTheListLoads() throws Exception {
        reportNearMiss("E1001", "Oil on the stairs");
        try {
            // The shortened lifetime applies only to this sign-in, so any token renewed later is
            // issued with the restored 3600 seconds.
            signInFor(600); // 10 minutes: inside the 15-minute renewal window
            String token = SharedPrefManager.getJWTAccessToken();
            long expiry = SharedPrefManager.getExpirationTime();

            // As the For Review tab opens it for the sub-functional head.
            Intent review = new Intent(RuntimeEnvironment.getApplication(), ActivityTFReviewList.class)
                    .putExtra("title", "Near Miss Incident (TF4)").putExtra("tabType", "Review");
            RecyclerView rows = open(ActivityTFReviewList.class, review).findViewById(R.id.recyclerView);
            // The rows load asynchronously, so the test polls until an adapter is attached before
            // it reads anything.
            waitFor(() -> rows.getAdapter() != null);
            // RecyclerView creates its row views only during layout, so it is measured and laid
            // out by hand before row 0 is read.
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            assertEquals("Oil on the stairs", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_incident)).getText().toString());
            assertNotEquals(token, SharedPrefManager.getJWTAccessToken());
            // The old expiry is about 10 minutes after sign-in, and a renewed 3600-second token
            // ends about 60 minutes after it, so the gap of about 50 minutes clears the 2,700,000
            // ms (45 minutes) bound. A reused token would fail this check.
            assertTrue(SharedPrefManager.getExpirationTime() > expiry + 45 * 60 * 1000);
        } finally {
            // This relies on the report posted above being the last entry in the list. The removal
            // sits in finally so it happens even when an assertion fails.
            server.reports.remove(server.reports.length() - 1); // the pending lists of other tests stay as they were
        }
    }

    @Test
    public void aSessionThatRunsOutOnAScreenEndsAtItsNextCall() {
        Intent dashboard = signInFor(3);
        ActivityDashboard screen = open(ActivityDashboard.class, dashboard);
        // This waits on the stored expiry itself rather than a fixed sleep, so the Sync call below
        // is sure to carry a token that has run out.
        waitFor(() -> System.currentTimeMillis() > SharedPrefManager.getExpirationTime());

        click(screen, "Sync");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Session expired", shadowOf(dialog).getMessage().toString());
        // Only confirming the alert leads to the login screen and the cleared session that the
        // next lines assert.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(SharedPrefManager.getLoginSession());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void returningToAScreenAfterTheSessionExpiredLogsOut() {
        Intent dashboard = signInFor(3);
        ActivityController<ActivityDashboard> screen = Robolectric.buildActivity(ActivityDashboard.class, dashboard).setup();
        Dialog before = ShadowDialog.getLatestDialog();
        // The screen is stopped while the token is still valid, so the expiry can be noticed only
        // on the way back.
        screen.pause().stop();
        waitFor(() -> System.currentTimeMillis() > SharedPrefManager.getExpirationTime());

        // This replays the lifecycle of the user returning to a stopped screen.
        screen.restart().start().resume();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotEquals(before, prompt);
        assertEquals(screen.get().getString(R.string.sessionexpired),
                ((TextView) prompt.findViewById(R.id.textView5)).getText().toString());
        prompt.findViewById(R.id.btnDone).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(SharedPrefManager.getLoginSession());
        // A logout must clear the stored SGID as well as the session flag.
        assertNull(SharedPrefManager.getUserSgId());
    }

    /** A near miss reported by the employee, sent as the report screen sends it. */
    private static void reportNearMiss(String employeeId, String incident) throws Exception {
        // A one-element array lets the callback lambda store the reply, since a captured local
        // must be effectively final. A null entry means no reply has arrived yet.
        String[] reply = new String[1];
        new HttpAsyncTaskPost(output -> reply[0] = output).execute(GeneralMethods.url + "/InsertTFSafetyReporting",
                new JSONObject().put("userCode", employeeId).put("IncidentType", "TF4").put("PlantCode", "P01")
                        .put("Incident", incident).put("Action", "Wiped").put("Prority", "High").toString(), "");
        waitFor(() -> reply[0] != null);
    }

    /** Signs in while the server issues tokens that last this many seconds. */
    private static Intent signInFor(int seconds) {
        // Only tokens issued while this value is set get the short lifetime.
        server.tokenSeconds = seconds;
        try {
            return signIn("SUB001", "Review@1");
        } finally {
            // Restored in finally, so a failing sign-in still leaves later tests with hour-long
            // tokens.
            server.tokenSeconds = 3600;
        }
    }
}
