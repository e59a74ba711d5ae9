package com.dormelor.sggi.TF4TF5;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.misc.Helper.SafetyDBHelper;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.view.ActivityLogin;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the tests that drive the screens: the stand-in server runs once for the whole run and
 * the app points at it; each test starts signed out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server serves every test in the process. It is never stopped.
     */
    protected static StubServer server;

    @Before
    public void startServerSignedOut() throws Exception {
        // Only the first test starts the server and points the app at it.
        if (server == null) {
            server = StubServer.start();
            server.pointAppAt();
        }
        // SharedPrefManager keeps the first application's preferences for the process; each test
        // has an application of its own.
        Field preferences = SharedPrefManager.class.getDeclaredField("sharedPreferences");
        preferences.setAccessible(true);
        // The field is static, so it is set with a null target.
        preferences.set(null, null);
    }

    /**
     * Signs in on the login screen with SGID and password, as job 1 does, and waits until the
     * master tables are filled. Returns the dashboard's intent.
     */
    public static Intent signIn(String sgid, String password) {
        // setup() brings the login screen to resumed, so its fields can be filled.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.txtUserName, sgid);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent dashboard = nextStarted();
        // The dashboard intent can arrive before the tables are filled, so the tables are waited
        // for as well.
        waitFor(() -> new SafetyDBHelper(login).getSafetyPlantMasterCount() > 0);
        return dashboard;
    }

    /** Runs the main looper, while the app's network tasks work, until done holds. */
    public static void waitFor(BooleanSupplier done) {
        // 15 s overall. Each round runs the main looper so the tasks' onPostExecute can run, then
        // sleeps 10 ms for the worker threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen the app starts and returns its intent. */
    public static Intent nextStarted() {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each start is seen only once.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the screen an intent names, as the app would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertNotNull(intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The text of a Snackbar the activity shows that was not read before, or null. Once read, the
     * next Snackbar shows at once instead of queuing behind it.
     */
    public static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        if (text == null) {
            return null;
        }
        // Clearing the manager lets a later Snackbar show at once instead of waiting behind this
        // one.
        forgetSnackbars();
        // Clearing the id hides this Snackbar from later lookups, so it is read only once.
        text.setId(View.NO_ID);
        return text.getText().toString();
    }

    /** Waits until the activity shows a Snackbar not read before and returns its text. */
    public static String awaitSnackbar(Activity activity) {
        final String[] text = new String[1];
        waitFor(() -> (text[0] = snackbar(activity)) != null);
        return text[0];
    }

    /**
     * A server of the test's own, as a faulty service would be, that answers every request with this
     * status and body (an empty body has no content); returns its address, with no trailing slash.
     */
    public static String answering(int status, String body) throws IOException {
        HttpServer faulty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        faulty.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // HttpServer takes -1 for no body, while 0 would mean a chunked body of unknown
            // length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        faulty.start();
        return "http://127.0.0.1:" + faulty.getAddress().getPort();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static TextView find(View view, int id) {
        if (view.getId() == id && view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The last-added child, drawn on top, is searched first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Material's SnackbarManager is one for the process and holds a queued Snackbar only weakly: a
     * Snackbar an earlier test left up (its views gone) would hold back every later one, and one
     * queued behind another can be lost. Each test starts with none.
     */
    @Before
    public void forgetEarlierSnackbars() throws Exception {
        forgetSnackbars();
    }

    private static void forgetSnackbars() {
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            // A null instance makes the next getInstance build a fresh manager.
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view that shows this text and takes a click, as the user taps it. */
    public static void click(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

    private static View withText(View view, String text) {
        // Only text views with a click listener count, so a plain label with the same text is
        // passed over. The first match in tree order wins.
        if (view instanceof TextView && view.hasOnClickListeners() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Snackbars come and go at once, as with a screen reader on (no slide animation): a message
     * that replaces another is on screen as soon as the looper has run.
     */
    @Before
    public void showSnackbarsAtOnce() {
        AccessibilityServiceInfo reader = new AccessibilityServiceInfo();
        // Any enabled spoken-feedback service is enough; no real service has to run.
        reader.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(java.util.List.of(reader));
    }
}
