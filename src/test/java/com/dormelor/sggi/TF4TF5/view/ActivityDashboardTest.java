/*
 * Robolectric tests of ActivityDashboard that use AppTest's helpers and server. They sign in a
 * sub-functional head or an observer and check which tabs and rows appear, and which screen and
 * extras each row opens. They also cover Sync rebuilding the master tables from server.data, the
 * language rows, both logout paths, the floating menu entries, the session-expired prompt, sync
 * failure on a bad reply, and tabs after recreation. The private helpers read the screen through
 * the fragment manager, each page's RecyclerView children and the plant spinner.
 */
package com.dormelor.sggi.TF4TF5.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.AppTest;
import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Helper.GeneralMethods;
import com.dormelor.sggi.TF4TF5.misc.Helper.SafetyDBHelper;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ActivityDashboardTest extends AppTest {

    @Test
    public void subFunctionalHeadSeesForReviewAndMyTagsAndEachRowOpensItsList() {
        // SUB001 is the sub-functional head account, so it gets both the review tab and the tags
        // tab.
        ActivityDashboard dashboard = signedIn("SUB001", "Review@1");
        assertEquals(Arrays.asList("For Review", "My Tags"), tabs(dashboard));

        View review = page(dashboard, 0);
        // The review tab hides the plant picker, which is why its rows carry no plantCode extra
        // below.
        assertEquals(View.GONE, review.findViewById(R.id.spinnerPlant).getVisibility());
        assertEquals(Arrays.asList("Near Miss Incident (TF4)", "Unsafe Condition (TF5)", "Undesired Event (EV4)",
                "Dangerous Act (EV5)"), rows(review));
        // One pair per row, giving the expected activity class and title extra; both EV rows open
        // the EV list with the same "Environment Event" title.
        String[][] reviewOpens = {{"ActivityTFReviewList", "Near Miss Incident (TF4)"},
                {"ActivityTFReviewList", "Unsafe Condition (TF5)"}, {"ActivityEVReviewList", "Environment Event"},
                {"ActivityEVReviewList", "Environment Event"}};
        for (int i = 0; i < 4; i++) {
            Intent list = clickRow(review, i);
            assertEquals("com.dormelor.sggi.TF4TF5.view." + reviewOpens[i][0], list.getComponent().getClassName());
            assertEquals(reviewOpens[i][1], list.getStringExtra("title"));
            assertEquals("Review", list.getStringExtra("tabType"));
            assertFalse(list.hasExtra("plantCode"));
        }

        View tags = page(dashboard, 1);
        Spinner plants = tags.findViewById(R.id.spinnerPlant);
        assertTrue(plants.isShown());
        assertEquals(Arrays.asList("Chennai Plant", "Pune Plant"), items(plants));
        // Position 1 is "Pune Plant", whose code the rows must then carry as "P02". Idling the
        // looper lets the selection listener run before the rows are read.
        plants.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("TF4 Report", "TF5 Report", "EV4 Report", "EV5 Report"), rows(tags));
        String[] tagsOpen = {"ActivityTFReviewList", "ActivityTFReviewList", "ActivityEVReviewList", "ActivityEVReviewList"};
        for (int i = 0; i < 4; i++) {
            Intent list = clickRow(tags, i);
            assertEquals("com.dormelor.sggi.TF4TF5.view." + tagsOpen[i], list.getComponent().getClassName());
            assertEquals(rows(tags).get(i), list.getStringExtra("title"));
            assertEquals("P02", list.getStringExtra("plantCode"));
            assertEquals("My Tags", list.getStringExtra("tabType"));
        }
    }

    @Test
    public void observerSeesMyTagsOnly() {
        ActivityDashboard dashboard = signedIn("OBS001", "Observe@1");
        // An observer gets the tags tab alone, so it sits at page 0.
        assertEquals(Arrays.asList("My Tags"), tabs(dashboard));
        View tags = page(dashboard, 0);
        assertTrue(tags.findViewById(R.id.spinnerPlant).isShown());
        assertEquals(Arrays.asList("TF4 Report", "TF5 Report", "EV4 Report", "EV5 Report"), rows(tags));
    }

    @Test
    public void syncRebuildsTheMasterTablesFromTheServer() throws Exception {
        ActivityDashboard dashboard = signedIn("SUB001", "Review@1");
        // The server's Plant array is kept and put back in finally, so that later tests see the
        // original plants.
        JSONArray before = server.data.getJSONArray("Plant");
        try {
            // The server now offers a single plant, P09.
            server.data.put("Plant", new JSONArray().put(new JSONObject().put("PlantCode", "P09").put("PlantDesc", "Nagpur Plant")));
            click(dashboard, "Sync");
            assertEquals(dashboard.getString(R.string.successfully_synchronized), awaitSnackbar(dashboard));
        } finally {
            server.data.put("Plant", before);
        }
        // After the sync exactly one plant row is left, P09, so the earlier plants were replaced
        // rather than added to.
        assertEquals(1, new SafetyDBHelper(dashboard).getSafetyPlantMasterCount());
        assertEquals("P09", new SafetyDBHelper(dashboard).getPlant().get(0).getCode());
        // signedInAgain opens the dashboard with an empty intent, and page 1 is the tags tab with
        // its plant picker.
        Spinner picker = page(signedInAgain(), 1).findViewById(R.id.spinnerPlant);
        assertEquals(Arrays.asList("Nagpur Plant"), items(picker));
    }

    @Test
    public void languageRowsToggleAndPickingOneSetsTheLocaleAndReopensTheDashboard() {
        ActivityDashboard dashboard = signedIn("SUB001", "Review@1");
        View french = dashboard.findViewById(R.id.loFrench);
        // The language rows stay hidden until the drawer's Language entry is clicked; each click
        // toggles them.
        assertFalse(french.isShown());
        click(dashboard, "Language");
        assertEquals(View.VISIBLE, french.getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.loThai).getVisibility());
        click(dashboard, "Language");
        assertEquals(View.GONE, french.getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.loEnglish).getVisibility());

        // A third click shows the rows again before French is picked.
        click(dashboard, "Language");
        try {
            french.performClick();
            assertEquals("fr", dashboard.getResources().getConfiguration().locale.getLanguage());
            assertEquals("fr", Locale.getDefault().getLanguage());
            // Picking a language restarts the dashboard itself.
            assertEquals(ActivityDashboard.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            // The default locale and the static mLocale outlive this test, so both are reset to
            // English.
            Locale.setDefault(Locale.ENGLISH);
            ActivityDashboard.mLocale = new Locale(ActivityDashboard.LOCALE_ENGLISH);
        }
    }

    @Test
    public void logoutAsksThenReturnsToSignInWithTheSessionEnded() {
        ActivityDashboard dashboard = signedIn("SUB001", "Review@1");
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        // The drawer menu's logout action shows the custom dialog with textView5 and btnDone.
        drawer.getMenu().performIdentifierAction(R.id.logout, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to logout?", ((TextView) confirm.findViewById(R.id.textView5)).getText().toString());
        confirm.findViewById(R.id.btnDone).performClick();
        Intent login = nextStarted();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        // The default of true makes this check fail unless EXIT is present and false.
        assertFalse(login.getBooleanExtra("EXIT", true));
        assertFalse(SharedPrefManager.getLoginSession());
        assertTrue(dashboard.isFinishing());

        // The drawer's Logout row clears the stored user.
        dashboard = signedIn("SUB001", "Review@1");
        // The Logout row reached through click shows a standard AlertDialog instead of the custom
        // one.
        click(dashboard, "Logout");
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to logout?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(SharedPrefManager.getUserSgId());
        assertFalse(SharedPrefManager.getLoginSession());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void menuButtonEntriesOpenTheReportScreenWithTheirTitles() {
        ActivityDashboard dashboard = signedIn("SUB001", "Review@1");
        // Buttons and title strings are paired by index.
        int[] fabs = {R.id.fab_tf4, R.id.fab_tf5, R.id.fab_ev4, R.id.fab_ev5};
        int[] titles = {R.string.nearmissincidentTF4, R.string.unsafeconditionTF5, R.string.undesiredeventEV4,
                R.string.dangerousactEV5};
        for (int i = 0; i < fabs.length; i++) {
            dashboard.findViewById(fabs[i]).performClick();
            Intent report = nextStarted();
            assertEquals(ActivityObserveSafetyNew.class.getName(), report.getComponent().getClassName());
            assertEquals(dashboard.getString(titles[i]), report.getStringExtra("Title"));
            // The report screen is opened with the started intent, to check that lbTitle shows the
            // Title extra.
            ActivityObserveSafetyNew screen = open(ActivityObserveSafetyNew.class, report);
            assertEquals(dashboard.getString(titles[i]), ((TextView) screen.findViewById(R.id.lbTitle)).getText().toString());
        }
    }

    private static ActivityDashboard signedIn(String sgid, String password) {
        ActivityDashboard dashboard = open(ActivityDashboard.class, signIn(sgid, password));
        // Waits until the first page fragment is attached, which means the tabs have been built
        // after sign-in.
        waitFor(() -> dashboard.getSupportFragmentManager().getFragments().size() > 0);
        return dashboard;
    }

    private static ActivityDashboard signedInAgain() {
        ActivityDashboard dashboard = open(ActivityDashboard.class, new Intent());
        // Waits for more than one fragment, so both tab pages exist.
        waitFor(() -> dashboard.getSupportFragmentManager().getFragments().size() > 1);
        return dashboard;
    }

    private static List<String> tabs(ActivityDashboard dashboard) {
        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        assertTrue(tabs.isShown());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tab names come from each tab's custom view, not from the tab's own text.
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tag_text)).getText().toString());
        }
        return names;
    }

    /** The view of the page at this position, laid out. */
    private static View page(ActivityDashboard dashboard, int position) {
        // Fragments are taken in fragment-manager order as page positions.
        waitFor(() -> dashboard.getSupportFragmentManager().getFragments().size() > position);
        Fragment fragment = dashboard.getSupportFragmentManager().getFragments().get(position);
        // Also waits for at least one row child, so the page is laid out before it is read.
        waitFor(() -> ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getChildCount() > 0);
        return fragment.getView();
    }

    private static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row child is itself a TextView.
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static Intent clickRow(View page, int position) {
        ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(position).performClick();
        return nextStarted();
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items become strings with String.valueOf, for example "Chennai Plant".
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    @Test
    public void theTf5EntryAfterTheSessionExpiredAsksToLogOut() {
        ActivityDashboard dashboard = signedIn("SUB001", "Review@1");
        // The expiry is set one second in the past. A TF5 click must then start nothing and show
        // the sessionexpired text.
        SharedPrefManager.setExpirationTime(System.currentTimeMillis() - 1000);
        dashboard.findViewById(R.id.fab_tf5).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(dashboard.getString(R.string.sessionexpired),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView5)).getText().toString());
    }

    @Test
    public void pickingALanguageSavesIt() {
        ActivityDashboard dashboard = signedIn("SUB001", "Review@1");
        click(dashboard, "Language");
        try {
            dashboard.findViewById(R.id.loGerman).performClick();
            // German is saved as the language code "de".
            assertEquals("de", SharedPrefManager.getLanguageSession());
        } finally {
            Locale.setDefault(Locale.ENGLISH);
            ActivityDashboard.mLocale = new Locale(ActivityDashboard.LOCALE_ENGLISH);
        }
    }

    @Test
    public void anEmptyOrUnreadableSyncReplyIsReportedAsAFailure() throws Exception {
        ActivityDashboard dashboard = signedIn("SUB001", "Review@1");
        String url = GeneralMethods.url;
        try {
            // Two replies are tried: an empty body, and a body whose Plant array is empty. Both
            // must report ServicenotreachableTryAgain and leave no dialog showing.
            for (String reply : new String[]{"", "{\"Plant\":[]}"}) {
                // GeneralMethods.url is static and shared by other tests, so it is pointed at the
                // address answering returns and restored in finally.
                GeneralMethods.url = answering(200, reply);
                click(dashboard, "Sync");
                assertEquals(dashboard.getString(R.string.ServicenotreachableTryAgain), awaitSnackbar(dashboard));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            GeneralMethods.url = url;
        }
    }

    @Test
    public void tabsComeBackWhenTheSystemRecreatesTheDashboard() {
        ActivityController<ActivityDashboard> controller = Robolectric.buildActivity(ActivityDashboard.class,
                signIn("SUB001", "Review@1")).setup();
        // Page 1 is laid out first, so both fragments exist before the recreation.
        page(controller.get(), 1);
        // After recreate the tabs, the picker visibility and the tabType extra of the tags rows
        // must all match a first start.
        ActivityDashboard dashboard = controller.recreate().get();
        assertEquals(Arrays.asList("For Review", "My Tags"), tabs(dashboard));
        assertEquals(View.GONE, page(dashboard, 0).findViewById(R.id.spinnerPlant).getVisibility());
        assertEquals("Near Miss Incident (TF4)", rows(page(dashboard, 0)).get(0));
        assertTrue(page(dashboard, 1).findViewById(R.id.spinnerPlant).isShown());
        assertEquals("My Tags", clickRow(page(dashboard, 1), 0).getStringExtra("tabType"));
    }
}
