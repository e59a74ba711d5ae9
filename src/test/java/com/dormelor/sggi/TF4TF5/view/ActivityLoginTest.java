/*
 * Drives the login screen through Robolectric against the inherited test server: password sign-in,
 * quick-access PIN sign-in, and the set-PIN and forgot-PIN dialogs with their SGID, mobile, OTP
 * and PIN steps. Each test builds a fresh ActivityLogin, types into fields, clicks, then reads the
 * Snackbar text, the started intent, the session flags and the server's pin records. The failure
 * tests point the static service URLs at a closed port or a canned reply, and restore them in
 * finally because those fields are shared by every later test. The private helpers chain the
 * dialog steps, and each step waits for the UI change that marks the end of the previous
 * asynchronous request.
 */
package com.dormelor.sggi.TF4TF5.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.AppTest;
import com.dormelor.sggi.TF4TF5.BuildConfig;
import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Helper.GeneralMethods;
import com.dormelor.sggi.TF4TF5.misc.Helper.SafetyDBHelper;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.WebService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;

public class ActivityLoginTest extends AppTest {

    @Test
    public void launcherOpensTheSignInScreen() throws Exception {
        // Resolves the activity the manifest launches instead of naming ActivityLogin directly, so
        // the assertion checks the launcher wiring too.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The launched activity must be the login screen with its SGID field visible.
        assertTrue(activity instanceof ActivityLogin);
        assertTrue(activity.findViewById(R.id.txtUserName).isShown());
    }

    @Test
    public void emptySgidOrPasswordIsRefusedWithItsMessage() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Nothing has been typed yet, so the SGID check must fire before the password check.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.enterSGID), snackbar(login));

        type(login, R.id.txtUserName, "SUB001");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.enterpassword), snackbar(login));
    }

    @Test
    public void signInWithPasswordOpensTheDashboardAndFillsTheMasterTables() {
        // The sign-in helper does not return until the master tables are filled, so the plant
        // count comparison does not race the background load.
        Intent next = signIn("SUB001", "Review@1");
        assertEquals(ActivityDashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedPrefManager.getLoginSession());
        assertEquals("S", SharedPrefManager.getUserRole());
        // The plant rows stored locally must match the count the server holds in its Plant array.
        assertEquals(server.data.optJSONArray("Plant").length(),
                new SafetyDBHelper(RuntimeEnvironment.getApplication()).getPlant().size());
    }

    @Test
    public void signInWithQuickAccessPinOpensTheDashboard() throws Exception {
        String deviceId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string because JSONObject.put with a null value drops
        // the key, and the record would then carry no deviceId at all.
        server.pins.put("OBS002", new JSONObject().put("PIN", "2468").put("deviceId", deviceId == null ? "" : deviceId));
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(ActivityDashboard.class.getName(), signInWithPin(login, "2468").getComponent().getClassName());
        assertEquals("OBS002", SharedPrefManager.getUserSgId());
        assertTrue(SharedPrefManager.getLoginSession());
    }

    @Test
    public void setQuickAccessPinInTheDialogRegistersIt() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        Dialog dialog = pinDialogAtPinStep(login, R.id.txtsetquickaccess, "FUN001", "9000000003");
        type(dialog, R.id.pin_hidden_edittext, "1357");
        type(dialog, R.id.pin1_hidden_edittext, "1357");
        // The PIN is typed into hidden fields, and the visible boxes mirror it digit by digit:
        // "1357" puts "1" in the first PIN box and "7" in the fourth confirm box.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.pin_first_edittext)).getText().toString());
        assertEquals("7", ((TextView) dialog.findViewById(R.id.pin1_forth_edittext)).getText().toString());
        dialog.findViewById(R.id.btnaccess).performClick();
        // Success is reported on the login screen, not in the dialog, and the dialog must close.
        assertEquals("Registration is successful, Kindly login", awaitSnackbar(login));
        assertFalse(dialog.isShowing());
        assertEquals("1357", server.pins.get("FUN001").getString("PIN"));
    }

    @Test
    public void forgottenPinIsResetInTheDialogAndSignsIn() throws Exception {
        // The PIN is bound to a different deviceId, so the forgot flow has to overwrite an
        // existing record rather than create one.
        server.pins.put("OBS001", new JSONObject().put("PIN", "4321").put("deviceId", "other device"));
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        Dialog dialog = pinDialogAtPinStep(login, R.id.txtforgetaccess, "OBS001", "9000000001");
        type(dialog, R.id.pin_hidden_edittext, "8642");
        type(dialog, R.id.pin1_hidden_edittext, "8642");
        dialog.findViewById(R.id.btnaccess).performClick();
        assertEquals("PIN is successfully changed, Kindly login", awaitSnackbar(login));
        assertEquals("8642", server.pins.get("OBS001").getString("PIN"));

        // The reset PIN must then work for quick-access sign-in as the same user.
        signInWithPin(login, "8642");
        assertEquals("OBS001", SharedPrefManager.getUserSgId());
    }

    @Test
    public void wrongPasswordShowsTheLoginError() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.txtUserName, "SUB001");
        type(login, R.id.txtPassword, "Review@2");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.loginerror), awaitSnackbar(login));
        // A refused password must leave no session stored.
        assertFalse(SharedPrefManager.getLoginSession());
    }

    @Test
    public void emptyShortOrUnknownPinIsRefused() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Switches to the quick-access tab and submits with all PIN boxes empty.
        login.findViewById(R.id.btnLoginAccess).performClick();
        login.findViewById(R.id.btnQuickAccess).performClick();
        assertEquals("Enter PIN", snackbar(login));

        type(login, R.id.pin_first_edittext, "1");
        type(login, R.id.pin_second_edittext, "2");
        login.findViewById(R.id.btnQuickAccess).performClick();
        // Two digits out of four give "Invalid PIN", and the first box is emptied afterwards.
        assertEquals("Invalid PIN", snackbar(login));
        assertEquals("", ((TextView) login.findViewById(R.id.pin_first_edittext)).getText().toString());

        // A full four-digit PIN that no server record holds is refused by the server, not by the
        // local checks.
        signInWithPinTyped(login, "9753");
        assertEquals("Not authorized...!", awaitSnackbar(login));
        assertFalse(SharedPrefManager.getLoginSession());
    }

    @Test
    public void wrongOtpAndMismatchedPinsAreRefusedInTheDialog() throws Exception {
        JSONObject before = server.pins.get("SUB001");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.txtsetquickaccess).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        sendSgidAndMobile(dialog, "SUB001", "9000000002");
        String otp = server.lastOtp("SUB001");
        // Changes only the first digit so the OTP is surely wrong: '9' becomes '0' and any other
        // digit becomes '9', e.g. "482915" gives "982915".
        type(dialog, R.id.txtUseraccessotp, (otp.charAt(0) == '9' ? "0" : "9") + otp.substring(1));
        dialog.findViewById(R.id.btnaccess).performClick();
        assertEquals("Invalid OTP", awaitSnackbar(login));
        // The button still reads "Next", so the dialog stays on the OTP step instead of moving on
        // to the PIN step.
        assertEquals("Next", ((Button) dialog.findViewById(R.id.btnaccess)).getText().toString());

        // The correct OTP then moves the dialog on; sendOtp waits for the button to read "Submit".
        sendOtp(dialog, otp);
        type(dialog, R.id.pin_hidden_edittext, "1234");
        type(dialog, R.id.pin1_hidden_edittext, "1243");
        dialog.findViewById(R.id.btnaccess).performClick();
        // The mismatch Snackbar is shown inside the dialog's own window, so the search starts from
        // its decor view.
        assertEquals("PIN mismatch", snackbar(dialog.getWindow().getDecorView()));
        assertTrue(dialog.isShowing());
        // assertSame proves the server kept the very same record object, so no PIN was written.
        assertSame(before, server.pins.get("SUB001"));
    }

    @Test
    public void unreachableServerIsReportedOnSignIn() throws Exception {
        // Both static URLs are saved so the finally block can restore them for the other tests.
        String url = GeneralMethods.url, tokenUrl = GeneralMethods.TOKEN_BASE_URL;
        int closed;
        // Binds an ephemeral port and closes it at once, leaving a local port where no listener is
        // expected.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try {
            GeneralMethods.url = "http://127.0.0.1:" + closed + "/api";
            GeneralMethods.TOKEN_BASE_URL = "http://127.0.0.1:" + closed + "/sso";
            ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
            type(login, R.id.txtUserName, "SUB001");
            type(login, R.id.txtPassword, "Review@1");
            login.findViewById(R.id.btnLogin).performClick();
            assertEquals(login.getString(R.string.ServicenotreachableTryAgain), awaitSnackbar(login));

            // A new login screen runs the quick-access path against the same closed port, and both
            // paths must report the same message.
            login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
            signInWithPinTyped(login, "2468");
            assertEquals(login.getString(R.string.ServicenotreachableTryAgain), awaitSnackbar(login));
            assertFalse(SharedPrefManager.getLoginSession());
        } finally {
            GeneralMethods.url = url;
            GeneralMethods.TOKEN_BASE_URL = tokenUrl;
        }
    }

    /** Opens the PIN dialog from the view, sends SGID, mobile and the OTP sent: the dialog then asks for the PIN. */
    private static Dialog pinDialogAtPinStep(ActivityLogin login, int opener, String sgid, String mobile) {
        // Switches to the quick-access tab, where the set and forget links live, before opening
        // the dialog.
        login.findViewById(R.id.btnLoginAccess).performClick();
        login.findViewById(opener).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        sendSgidAndMobile(dialog, sgid, mobile);
        // Sends the OTP the server recorded for this SGID, so the precondition is that
        // sendSgidAndMobile's request reached it.
        sendOtp(dialog, server.lastOtp(sgid));
        assertTrue(dialog.findViewById(R.id.pin_content_layout).isShown());
        return dialog;
    }

    private static void sendSgidAndMobile(Dialog dialog, String sgid, String mobile) {
        type(dialog, R.id.txtUserId, sgid);
        type(dialog, R.id.txtUsermobile, mobile);
        dialog.findViewById(R.id.btnaccess).performClick();
        // The OTP request is asynchronous; the OTP field appearing marks that the server answered.
        waitFor(() -> dialog.findViewById(R.id.txtUseraccessotp).isShown());
    }

    private static void sendOtp(Dialog dialog, String otp) {
        type(dialog, R.id.txtUseraccessotp, otp);
        dialog.findViewById(R.id.btnaccess).performClick();
        // The button label changing to "Submit" is the sign that the dialog reached the PIN step.
        waitFor(() -> ((Button) dialog.findViewById(R.id.btnaccess)).getText().toString().equals("Submit"));
    }

    private static void signInWithPinTyped(ActivityLogin login, String pin) {
        login.findViewById(R.id.btnLoginAccess).performClick();
        // Box order matters, because character i of the PIN goes into box i; the PIN must have at
        // least four characters or substring throws.
        int[] boxes = {R.id.pin_first_edittext, R.id.pin_second_edittext, R.id.pin_third_edittext, R.id.pin_forth_edittext};
        for (int i = 0; i < 4; i++) {
            type(login, boxes[i], pin.substring(i, i + 1));
        }
        // Submitting only starts the request, so callers wait on its result themselves.
        login.findViewById(R.id.btnQuickAccess).performClick();
    }

    /** Signs in on the quick-access tab and waits until the master tables are filled; returns the next screen's intent. */
    private static Intent signInWithPin(ActivityLogin login, String pin) {
        signInWithPinTyped(login, pin);
        // The started intent is read first; the wait below then holds the caller until the plant
        // master table has rows.
        Intent next = nextStarted();
        waitFor(() -> new SafetyDBHelper(login).getSafetyPlantMasterCount() > 0);
        return next;
    }

    /** Types the text into the dialog's emptied field key by key, as the PIN boxes' mirroring expects. */
    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText("");
        // Each character is appended on its own so that text listeners fire once per key; clearing
        // first makes repeated calls replace the text rather than extend it.
        for (char c : text.toCharArray()) {
            ((TextView) dialog.findViewById(id)).append(String.valueOf(c));
        }
    }

    /** The text of the Snackbar shown in a window's views, or null. */
    private static String snackbar(View view) {
        // Runs pending main-looper work so a Snackbar that has been posted but not yet shown is
        // attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // Matches the Material Snackbar's text view by its id.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            // Children are walked from last to first, so the most recently added view, i.e. the
            // topmost Snackbar, is found first.
            for (int i = ((android.view.ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                String text = snackbar(((android.view.ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void anotherSignInServiceErrorIsShownAndTheProgressCloses() throws Exception {
        String tokenUrl = GeneralMethods.TOKEN_BASE_URL;
        try {
            // The token endpoint answers 400 with an invalid_grant body; the screen must show the
            // error_description text as is.
            GeneralMethods.TOKEN_BASE_URL = answering(400, "{\"error\":\"invalid_grant\",\"error_description\":\"The user account is locked\"}");
            ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
            type(login, R.id.txtUserName, "SUB001");
            type(login, R.id.txtPassword, "Review@1");
            login.findViewById(R.id.btnLogin).performClick();
            assertEquals("The user account is locked", awaitSnackbar(login));
            // The latest dialog here is the progress dialog, which must be dismissed after the
            // error.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(SharedPrefManager.getLoginSession());
        } finally {
            GeneralMethods.TOKEN_BASE_URL = tokenUrl;
        }
    }

    @Test
    public void anUnreadablePinReplyInTheDialogIsReportedAndTheProgressCloses() throws Exception {
        // WebService keeps its endpoint in a private static field named URL, so reflection swaps
        // it and the finally block puts the saved value back.
        Field soapUrl = WebService.class.getDeclaredField("URL");
        soapUrl.setAccessible(true);
        Object url = soapUrl.get(null);
        try {
            // A well-formed SOAP envelope whose result carries an empty RegTagUser array, so the
            // reply parses but holds no user.
            soapUrl.set(null, answering(200, "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body>"
                    + "<RegisterPINForTF45Response xmlns=\"http://tempuri.org/\"><RegisterPINForTF45Result>{\"RegTagUser\":[]}"
                    + "</RegisterPINForTF45Result></RegisterPINForTF45Response></v:Body></v:Envelope>") + "/");
            ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
            login.findViewById(R.id.btnLoginAccess).performClick();
            login.findViewById(R.id.txtsetquickaccess).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            type(dialog, R.id.txtUserId, "FUN001");
            type(dialog, R.id.txtUsermobile, "9000000003");
            dialog.findViewById(R.id.btnaccess).performClick();
            assertEquals("Service not reachable,Try Again.", awaitSnackbar(login));
            // The progress dialog must close while the PIN dialog itself stays open for another
            // try.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(dialog.isShowing());
        } finally {
            soapUrl.set(null, url);
        }
    }

    @Test
    public void refusedSignInLeavesNoLoaderOnTheScreen() throws Exception {
        // Checks that index 3 really is OBS002 before editing it, so a reordered data set fails
        // here instead of editing the wrong user.
        JSONObject user = server.data.getJSONArray("users").getJSONObject(3);
        assertEquals("OBS002", user.getString("SGID"));
        // Marks the user inactive in the shared server data; the finally block removes the flag so
        // other tests see the user unchanged.
        user.put("Active", "N");
        try {
            ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
            type(login, R.id.txtUserName, "OBS002");
            type(login, R.id.txtPassword, "Observe@2");
            login.findViewById(R.id.btnLogin).performClick();
            assertEquals("Not authorized...!", awaitSnackbar(login));
            // No dialog may still be showing after the refusal, including any loader.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog.isShowing());
            }
        } finally {
            user.remove("Active");
        }
    }
}
