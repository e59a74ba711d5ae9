/*
 * Covers the separate Set PIN, Forgot PIN, OTP and Confirm PIN activities that the login screen's
 * links open, walking them through started intents instead of a dialog. toOtp and toConfirmPin
 * chain the screens by clicking, reading the next started intent and opening it with
 * openPinScreen, which also checks that no dialog covers the new screen. Digits go into separate
 * one-character boxes through boxes, and server-side effects are checked in the test server's pins
 * map. Tests that swap GeneralMethods.url to a closed port or a canned reply restore it in
 * finally, since the field is static and shared.
 */
package com.dormelor.sggi.TF4TF5.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.AppTest;
import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Helper.GeneralMethods;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** Jobs 5 and 6: the Set PIN and Forgot PIN screens, their OTP and Confirm PIN steps. */
public class PinScreensTest extends AppTest {
    /**
     * The six one-digit OTP boxes, in the order the digits are typed.
     */
    private static final int[] OTP_BOXES = {R.id.password_one, R.id.password_two, R.id.password_three,
            R.id.password_four, R.id.password_five, R.id.password_six};
    /**
     * The same box ids plus two more, eight in all: the first four take the PIN and the last four
     * its confirmation, so "27182718" sets the PIN "2718".
     */
    private static final int[] PIN_BOXES = {R.id.password_one, R.id.password_two, R.id.password_three,
            R.id.password_four, R.id.password_five, R.id.password_six, R.id.password_seven, R.id.password_eight};

    @Test
    public void setPinThroughTheScreensThenSignInWithIt() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ActivityConfirmPin confirm = toConfirmPin(login, "Set PIN", ActivitySetPin.class, "OBS001", "9000000001");
        boxes(confirm, PIN_BOXES, "27182718");
        click(confirm, "Submit");
        // The intent back to the login screen is kept so the second sign-in opens the screen the
        // flow itself started.
        Intent back = nextStarted();
        assertEquals(ActivityLogin.class.getName(), back.getComponent().getClassName());
        // The success message is shown on the Confirm PIN screen as it hands back to login.
        assertEquals("Registration is successful, Kindly login", awaitSnackbar(confirm));
        assertEquals("2718", server.pins.get("OBS001").getString("PIN"));

        ActivityLogin again = open(ActivityLogin.class, back);
        again.findViewById(R.id.btnLoginAccess).performClick();
        // Types the new PIN into the four quick-access boxes and signs in with it.
        boxes(again, new int[]{R.id.pin_first_edittext, R.id.pin_second_edittext, R.id.pin_third_edittext,
                R.id.pin_forth_edittext}, "2718");
        again.findViewById(R.id.btnQuickAccess).performClick();
        assertEquals(ActivityDashboard.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("OBS001", SharedPrefManager.getUserSgId());
    }

    @Test
    public void forgotPinThroughTheScreensChangesIt() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ActivityConfirmPin confirm = toConfirmPin(login, "Forgot PIN", ActivityForgotPin.class, "FUN001", "9000000003");
        boxes(confirm, PIN_BOXES, "31413141");
        click(confirm, "Submit");
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("PIN is successfully changed, Kindly login", awaitSnackbar(confirm));
        assertEquals("3141", server.pins.get("FUN001").getString("PIN"));
    }

    @Test
    public void setPinRefusesEmptyFieldsAnUnknownMobileAndAnUnreachableServer() throws Exception {
        ActivitySetPin screen = Robolectric.buildActivity(ActivitySetPin.class).setup().get();
        click(screen, "Submit");
        // Each Submit reports the first empty field: first the SGID, then the mobile number.
        assertEquals(screen.getString(R.string.EnterSGID), snackbar(screen));
        type(screen, R.id.txtSGID, "OBS002");
        click(screen, "Submit");
        assertEquals(screen.getString(R.string.EnterMobileNumber), snackbar(screen));
        // Elsewhere this mobile number goes with OBS001, not OBS002, so the server refuses the
        // pair.
        type(screen, R.id.txtMobile, "9000000001");
        click(screen, "Submit");
        awaitMessage(screen, "Invalid SGID / Mobile number");

        String url = GeneralMethods.url;
        // The socket is closed as soon as the port is read, so requests to that port find no
        // listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            GeneralMethods.url = "http://127.0.0.1:" + closed.getLocalPort() + "/api";
        }
        try {
            type(screen, R.id.txtMobile, "9000000004");
            click(screen, "Submit");
            awaitMessage(screen, screen.getString(R.string.ServicenotreachableTryAgain));
        } finally {
            GeneralMethods.url = url;
        }
        // None of the refused or failed submits may have started the next screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aShortOrWrongOtpIsRefusedAndTheBoxesCleared() {
        ActivityOTP otp = toOtp(Robolectric.buildActivity(ActivityLogin.class).setup().get(), "Set PIN",
                ActivitySetPin.class, "OBS002", "9000000004");
        // Three digits leave the other three boxes empty, which is refused locally with the
        // EnterOTP message.
        boxes(otp, OTP_BOXES, "123");
        click(otp, "Submit");
        assertEquals(otp.getString(R.string.EnterOTP), snackbar(otp));

        String sent = server.lastOtp("OBS002");
        // Adds one to the OTP the server sent and wraps at six digits, so the code is always
        // wrong: "999999" gives "000000" and "000041" gives "000042".
        boxes(otp, OTP_BOXES, String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
        click(otp, "Submit");
        awaitMessage(otp, "Invalid OTP");
        // A refused OTP empties every box.
        for (int box : OTP_BOXES) {
            assertEquals("", ((TextView) otp.findViewById(box)).getText().toString());
        }
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void confirmPinWantsFourDigitsTwiceAndTheSame() throws Exception {
        ActivityConfirmPin confirm = toConfirmPin(Robolectric.buildActivity(ActivityLogin.class).setup().get(),
                "Set PIN", ActivitySetPin.class, "OBS002", "9000000004");
        // The record is kept to prove at the end that no refused submit changed it.
        JSONObject before = server.pins.get("OBS002");
        // "12" fills only part of the PIN half, giving the EnterPIN message.
        boxes(confirm, PIN_BOXES, "12");
        click(confirm, "Submit");
        assertEquals(confirm.getString(R.string.EnterPIN), snackbar(confirm));
        // "123412" gives a full PIN "1234" but only "12" in the confirm half, giving the
        // EnterConfirmPIN message.
        boxes(confirm, PIN_BOXES, "123412");
        click(confirm, "Submit");
        assertEquals(confirm.getString(R.string.EnterConfirmPIN), snackbar(confirm));
        // "12341243" fills both halves with different values, "1234" and "1243".
        boxes(confirm, PIN_BOXES, "12341243");
        click(confirm, "Submit");
        assertEquals(confirm.getString(R.string.PINnumberdoesnotmatch), snackbar(confirm));
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // Compared as strings, because an equal record rebuilt by the server would fail
        // assertSame.
        assertEquals(String.valueOf(before), String.valueOf(server.pins.get("OBS002")));
    }

    /** From the login screen's link through the SGID + mobile screen to the OTP screen. */
    private static ActivityOTP toOtp(ActivityLogin login, String link, Class<? extends Activity> first,
                                     String sgid, String mobile) {
        click(login, link);
        // The link click starts the first screen by intent, which is then opened by hand.
        Activity screen = openPinScreen(first, nextStarted());
        type(screen, R.id.txtSGID, sgid);
        type(screen, R.id.txtMobile, mobile);
        click(screen, "Submit");
        // Submitting a valid SGID and mobile starts the OTP screen.
        return openPinScreen(ActivityOTP.class, nextStarted());
    }

    /** ... and on through the OTP the server sent to the Confirm PIN screen. */
    private static ActivityConfirmPin toConfirmPin(ActivityLogin login, String link, Class<? extends Activity> first,
                                                   String sgid, String mobile) {
        ActivityOTP otp = toOtp(login, link, first, sgid, mobile);
        // Uses the OTP the server recorded for this SGID on the previous step.
        boxes(otp, OTP_BOXES, server.lastOtp(sgid));
        click(otp, "Submit");
        return openPinScreen(ActivityConfirmPin.class, nextStarted());
    }

    /** Opens a PIN screen, used before anyone signs in: no session prompt covers it. */
    private static <T extends Activity> T openPinScreen(Class<T> screen, Intent intent) {
        T opened = open(screen, intent);
        // Every dialog shown so far must be closed; the message names the screen that failed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(screen.getSimpleName(), dialog.isShowing());
        }
        return opened;
    }

    /** Waits for this message, which replaces the one shown before once the server has answered. */
    private static void awaitMessage(Activity activity, String message) {
        // Polls because the server's answer arrives asynchronously and replaces the message shown
        // earlier.
        waitFor(() -> message.equals(snackbar(activity)));
    }

    private static void boxes(Activity activity, int[] ids, String digits) {
        for (int i = 0; i < ids.length; i++) {
            // Boxes past the end of the digits are set empty, so leftovers from an earlier call
            // are cleared: "123" in six boxes gives 1, 2, 3 and three empties.
            type(activity, ids[i], i < digits.length() ? digits.substring(i, i + 1) : "");
        }
    }

    @Test
    public void forgotPinReportsAnEmptyOrUnreadableReplyAndTheProgressCloses() throws Exception {
        String url = GeneralMethods.url;
        try {
            ActivityForgotPin forgot = Robolectric.buildActivity(ActivityForgotPin.class).setup().get();
            type(forgot, R.id.txtSGID, "FUN001");
            type(forgot, R.id.txtMobile, "9000000003");
            // Two replies, an empty body and a JSON with an empty RegTagUser array, must each give
            // the same message and close the progress dialog.
            for (String reply : new String[]{"", "{\"RegTagUser\":[]}"}) {
                GeneralMethods.url = answering(200, reply);
                click(forgot, "Submit");
                awaitMessage(forgot, forgot.getString(R.string.ServicenotreachableTryAgain));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            GeneralMethods.url = url;
        }
        // The application-level check makes sure neither reply started any screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void setPinReportsAReplyWithoutItsUserAndTheProgressCloses() throws Exception {
        String url = GeneralMethods.url;
        try {
            ActivitySetPin set = Robolectric.buildActivity(ActivitySetPin.class).setup().get();
            type(set, R.id.txtSGID, "OBS002");
            type(set, R.id.txtMobile, "9000000004");
            // ActiveFlag holds an escaped JSON string whose RegTagUser array is empty, so the
            // reply names no user.
            GeneralMethods.url = answering(200, "{\"ActiveFlag\":\"{\\\"RegTagUser\\\":[]}\",\"access_token\":\"\"}");
            click(set, "Submit");
            awaitMessage(set, set.getString(R.string.ServicenotreachableTryAgain));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            GeneralMethods.url = url;
        }
    }

    @Test
    public void theOtpStepReportsAReplyWithoutItsUserAndTheProgressCloses() throws Exception {
        ActivityOTP otp = toOtp(Robolectric.buildActivity(ActivityLogin.class).setup().get(), "Set PIN",
                ActivitySetPin.class, "OBS002", "9000000004");
        String url = GeneralMethods.url;
        try {
            // The URL is swapped only after toOtp, so the earlier steps still reach the real test
            // server.
            GeneralMethods.url = answering(200, "{\"RegTagUser\":[]}");
            boxes(otp, OTP_BOXES, server.lastOtp("OBS002"));
            click(otp, "Submit");
            awaitMessage(otp, "Service not reachable,Try Again.");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            GeneralMethods.url = url;
        }
    }

    @Test
    public void theConfirmPinStepReportsAReplyWithoutItsUserAndTheProgressCloses() throws Exception {
        ActivityConfirmPin confirm = toConfirmPin(Robolectric.buildActivity(ActivityLogin.class).setup().get(),
                "Set PIN", ActivitySetPin.class, "OBS002", "9000000004");
        String url = GeneralMethods.url;
        try {
            GeneralMethods.url = answering(200, "{\"RegTagUser\":[]}");
            // Both halves match, so the local checks pass and only the server's empty reply can
            // fail the step.
            boxes(confirm, PIN_BOXES, "56785678");
            click(confirm, "Submit");
            awaitMessage(confirm, confirm.getString(R.string.ServicenotreachableTryAgain));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            GeneralMethods.url = url;
        }
    }
}
