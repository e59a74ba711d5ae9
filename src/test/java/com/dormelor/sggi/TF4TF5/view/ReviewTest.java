/*
 * Runs the review workflow against the test server. A report is inserted by posting straight to
 * its API. Then a sub-functional head and a functional head sign in in turn, find the row by
 * reference number in a review list, open the review screens, and submit forms whose stored fields
 * are read back from the server. History tests post the review updates directly and check what the
 * My Tags screens show. The rest cover the order of form checks, rejections, list filtering and
 * recreation. Helpers poll with waitFor because list loads, dialogs and submits finish on the main
 * looper after the server replies.
 */
package com.dormelor.sggi.TF4TF5.view;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.AppTest;
import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs 15-18: For Review and My Tags, TF4/TF5 and EV4/EV5, with the review forms' rules. */
public class ReviewTest extends AppTest {

    /**
     * OBS001's TF4 report goes through the sub-head's form, drops off that user's review list,
     * then is accepted by the functional head.
     */
    @Test
    public void nearMissIsReviewedBySubHeadThenFunctionalHead() throws Exception {
        String refno = report("TF4", "Oil on the floor");
        as("SUB001", "Review@1");
        Activity list = open(ActivityTFReviewList.class, list("Near Miss Incident (TF4)", "Review", null));
        // tap clicks the row and returns the intent the list started.
        ActivityTF4TF5_Review review = open(ActivityTF4TF5_Review.class, tap(row(list, refno)));
        View sfButton = review.findViewById(R.id.btnReportBySubFunctionalHead);
        // The button shows only after the review screen has loaded, so the test waits for it.
        waitFor(sfButton::isShown);
        review.findViewById(R.id.btnIncidentDetail).performClick();
        Activity incident = open(ActivityTF4TF5_History_IncidentDetail.class, nextStarted());
        assertEquals("Oil on the floor", text(incident, R.id.txtDescription));
        incident.findViewById(R.id.imgIcon).performClick();
        seePhoto();

        sfButton.performClick();
        Activity form = open(ActivityTF4TF5_Review_ReportBySubFunctionalHeadDetail.class, nextStarted());
        select(form, R.id.spnSubFunctonalHeadStatus, "Accepted");
        type(form, R.id.edtActionTaken, "Floor cleaned");
        // One button each for probability, severity and HIRA; they become the stored High, Low and
        // Y checked below.
        for (int button : new int[]{R.id.btnHighProbabilityOfOccurence, R.id.btnLowSeverity, R.id.btnReviewedHIRA}) {
            form.findViewById(button).performClick();
        }
        select(form, R.id.spnActivity, "Housekeeping");
        select(form, R.id.spnDetActivity, "Routine");
        select(form, R.id.spnRootCause, "Method");
        select(form, R.id.spnDetRootCause, "Poor Housekeeping");
        type(form, R.id.edtSubfunctionalHeadRemarkTF4, "Handled");
        assertEquals(ActivityDashboard.class.getName(), submit(form, R.id.btnSubmit).getComponent().getClassName());
        JSONObject stored = server.report(refno);
        // The stored fields are joined with spaces so that one comparison covers all of them.
        assertEquals("Accepted High Low Y Housekeeping Handled", stored.getString("SFStatus") + " " + stored.getString("Probability")
                + " " + stored.getString("Severity") + " " + stored.getString("HIRA") + " " + stored.getString("Activity")
                + " " + stored.getString("SFComment"));
        // Once reviewed, the report is no longer in the sub-head's list; row returns null after
        // the list loads without it.
        assertNull(row(open(ActivityTFReviewList.class, list("Near Miss Incident (TF4)", "Review", null)), refno));

        // as logs out first, so the functional head's session replaces the sub-head's.
        as("FUN001", "Approve@1");
        list = open(ActivityTFReviewList.class, list("Near Miss Incident (TF4)", "Review", null));
        review = open(ActivityTF4TF5_Review.class, tap(row(list, refno)));
        waitFor(review.findViewById(R.id.btnReportBySubFunctionalHead)::isShown);
        review.findViewById(R.id.btnReportBySubFunctionalHead).performClick();
        // The functional head sees the sub-head's Accepted status on the history detail screen.
        assertEquals("Accepted", text(open(ActivityTF4TF5_History_ReportBySubFunctionalHeadDetail.class, nextStarted()),
                R.id.txtSubFunctionalHeadStatus));
        review.findViewById(R.id.btnReviewFunctionalHead).performClick();
        form = open(ActivityTF4TF5_Review_ReportByFunctionalHeadDetail.class, nextStarted());
        select(form, R.id.spnFunctonalHeadStatus, "Accepted");
        type(form, R.id.edtfunctionalHeadremark, "Agreed");
        assertEquals(ActivityDashboard.class.getName(), submit(form, R.id.btnSubmit).getComponent().getClassName());
        assertEquals("Accepted Agreed", server.report(refno).getString("FHStatus") + " " + server.report(refno).getString("FHComment"));
        assertNull(row(open(ActivityTFReviewList.class, list("Near Miss Incident (TF4)", "Review", null)), refno));
    }

    @Test
    public void environmentEventIsReviewedBySubHeadThenFunctionalHead() throws Exception {
        // "EVE4" is the type report() stores; its list is titled "Environment Event".
        String refno = report("EVE4", "Smoke from the stack");
        as("SUB001", "Review@1");
        Activity review = open(ActivityEV4EV5_Review.class, tap(row(open(ActivityEVReviewList.class,
                list("Environment Event", "Review", null)), refno)));
        // settle waits until the screen's own progress dialog is gone before its buttons are used.
        settle(review);
        review.findViewById(R.id.btnEnvironmentEventDetail).performClick();
        Activity event = open(ActivityEV4EV5_Review_EventDetails.class, nextStarted());
        // "Air emission" is the category report() sets for every EV type.
        assertEquals("Smoke from the stack Air emission", text(event, R.id.txtDescription) + " " + text(event, R.id.txtCategory));

        review.findViewById(R.id.btnReportBySubFunctionalHead).performClick();
        Activity form = open(ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail.class, nextStarted());
        select(form, R.id.spnStatus, "Accepted");
        // The medium button becomes the stored Priority Medium.
        form.findViewById(R.id.medium).performClick();
        fillEvSubHeadForm(form);
        submit(form, R.id.btnSubmit);
        JSONObject stored = server.report(refno);
        // Occurance, Resource, Serverity and Analysis take fillEvSubHeadForm's High, Internal, Low
        // and Filter.
        assertEquals("Accepted Medium High Internal Low Filter", stored.getString("SFStatus") + " " + stored.getString("Priority")
                + " " + stored.getString("Occurance") + " " + stored.getString("Resource") + " " + stored.getString("Serverity")
                + " " + stored.getString("Analysis"));

        as("FUN001", "Approve@1");
        review = open(ActivityEV4EV5_Review.class, tap(row(open(ActivityEVReviewList.class,
                list("Environment Event", "Review", null)), refno)));
        settle(review);
        review.findViewById(R.id.btnReportBySubFunctionalHead).performClick();
        assertEquals("Accepted", text(open(ActivityEV4EV5_History_ReportBySubFunctionalHeadDetail.class, nextStarted()),
                R.id.txtSubFunctionalHeadStatus));
        review.findViewById(R.id.btnReportByFunctionalHead).performClick();
        form = open(ActivityEV4EV5_Review_ReportByFunctionalHeadDetail.class, nextStarted());
        select(form, R.id.spnFunctonalHeadStatus, "Accepted");
        type(form, R.id.edtfunctionalHeadremark, "Agreed");
        submit(form, R.id.btnSubmit);
        assertEquals("Accepted Agreed", server.report(refno).getString("FHStatus") + " " + server.report(refno).getString("FHComment"));
    }

    @Test
    public void myTagsShowTheHistoryOfAnUnsafeCondition() throws Exception {
        // Both review updates are posted straight to the API, so only the observer's view of them
        // is tested.
        String refno = report("TF5", "Open panel");
        post("UpdateUnsafeCondition", new JSONObject().put("refno", refno).put("comment", "Panel closed")
                .put("Hazard", "Electrical").put("HazardDetail", "Open Panel"));
        post("UpdateUnsafeConditionFH", new JSONObject().put("refno", refno).put("comment", "Good").put("status", "Accepted"));
        as("OBS001", "Observe@1");
        // Filtered by plant P02, the list leaves out this P01 report; the P01 list below shows it.
        assertNull(row(open(ActivityTFReviewList.class, list("TF5 Report", "My Tags", "P02")), refno));
        Activity history = open(ActivityTF4TF5_History.class, tap(row(open(ActivityTFReviewList.class,
                list("TF5 Report", "My Tags", "P01")), refno)));
        waitFor(history.findViewById(R.id.btnReviewFunctionalHead)::isShown);
        history.findViewById(R.id.btnIncidentDetail).performClick();
        assertEquals("Open panel", text(open(ActivityTF4TF5_History_IncidentDetail.class, nextStarted()), R.id.txtDescription));
        history.findViewById(R.id.btnReportBySubFunctionalHead).performClick();
        Activity subHead = open(ActivityTF4TF5_History_ReportBySubFunctionalHeadDetail.class, nextStarted());
        assertEquals("Accepted Panel closed Open Panel", text(subHead, R.id.txtSubFunctionalHeadStatus) + " "
                + text(subHead, R.id.txtSubFunctionalRemarks) + " " + text(subHead, R.id.txtHazardDetail));
        // The photo icon on the sub-head detail opens the report's photo.
        subHead.findViewById(R.id.imgIcon).performClick();
        seePhoto();
        history.findViewById(R.id.btnReviewFunctionalHead).performClick();
        Activity head = open(ActivityTF4TF5_History_ReportByFunctionalHeadDetail.class, nextStarted());
        assertEquals("Accepted Good", text(head, R.id.txtfunctionalHeadStatus) + " " + text(head, R.id.txtfunctionalHeadRemark));
    }

    @Test
    public void myTagsShowTheHistoryOfAnEnvironmentEvent() throws Exception {
        String refno = report("EVE5", "Drum leaking");
        // The sub-head fields posted here are what the history detail is expected to show.
        post("UpdateEnvironmentEvent", new JSONObject().put("refno", refno).put("comment", "Drum replaced")
                .put("Occurance", "Low").put("Analysis", "Old drum"));
        post("UpdateEnvironmentEventFH", new JSONObject().put("refno", refno).put("comment", "Good").put("status", "Accepted"));
        as("OBS001", "Observe@1");
        Activity history = open(ActivityEV4EV5_History.class, tap(row(open(ActivityEVReviewList.class,
                list("EV5 Report", "My Tags", "P01")), refno)));
        settle(history);
        history.findViewById(R.id.btnEventDetail).performClick();
        assertEquals("Drum leaking", text(open(ActivityEV4EV5_History_EventDetails.class, nextStarted()), R.id.txtDescription));
        history.findViewById(R.id.btnReportBySubFunctionalHead).performClick();
        Activity subHead = open(ActivityEV4EV5_History_ReportBySubFunctionalHeadDetail.class, nextStarted());
        assertEquals("Accepted Drum replaced Low Old drum", text(subHead, R.id.txtSubFunctionalHeadStatus) + " "
                + text(subHead, R.id.txtSubFunctionalRemarks) + " " + text(subHead, R.id.txtProbabilityOfOccurence) + " "
                + text(subHead, R.id.txtAnalysisOrRootCause));
        history.findViewById(R.id.btnReportByFunctionalHead).performClick();
        Activity head = open(ActivityEV4EV5_History_ReportByFunctionalHeadDetail.class, nextStarted());
        assertEquals("Accepted Good", text(head, R.id.txtFunctionalHeadStatus) + " " + text(head, R.id.txtFunctionalRemarks));
    }

    /**
     * Each submit shows one message; filling that part moves on to the next, which pins the order
     * of the checks on each form.
     */
    @Test
    public void reviewFormsRefuseIncompleteInputInOrder() throws Exception {
        as("SUB001", "Review@1");
        // RefNo "x" needs no server report, because every submit here stops at a check.
        Activity tf = open(ActivityTF4TF5_Review_ReportBySubFunctionalHeadDetail.class, new Intent()
                .putExtra("RefNo", "x").putExtra("Type", "Near Miss Incident (TF4)").putExtra("Priority", ""));
        expect(tf, R.id.btnSubmit, tf.getString(R.string.Please_select_status));
        select(tf, R.id.spnSubFunctonalHeadStatus, "Accepted");
        expect(tf, R.id.btnSubmit, tf.getString(R.string.Please_select_priority));
        tf.findViewById(R.id.btnHighPriority).performClick();
        expect(tf, R.id.btnSubmit, tf.getString(R.string.Please_enter_action_taken));
        // Switching to Rejected replaces the action-taken check with a remark check.
        select(tf, R.id.spnSubFunctonalHeadStatus, "Rejected");
        expect(tf, R.id.btnSubmit, tf.getString(R.string.Please_enter_remark));

        Activity ev = open(ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail.class, new Intent().putExtra("refno", "x"));
        expect(ev, R.id.btnSubmit, ev.getString(R.string.Please_select_status));
        select(ev, R.id.spnStatus, "Accepted");
        expect(ev, R.id.btnSubmit, ev.getString(R.string.Please_select_probability));
        select(ev, R.id.spnProbability, "High");
        expect(ev, R.id.btnSubmit, ev.getString(R.string.Please_select_resource));
        select(ev, R.id.spnResource, "Internal");
        expect(ev, R.id.btnSubmit, ev.getString(R.string.Please_select_severity));
        select(ev, R.id.spnSeverity, "Low");
        // This message is a literal string, not a resource.
        expect(ev, R.id.btnSubmit, "Please enter analysis");

        as("FUN001", "Approve@1");
        for (Class<? extends Activity> screen : List.of(ActivityTF4TF5_Review_ReportByFunctionalHeadDetail.class,
                ActivityEV4EV5_Review_ReportByFunctionalHeadDetail.class)) {
            // Both functional-head screens get the same extras; the EV screen's remark message is
            // a literal string.
            Activity head = open(screen, new Intent().putExtra("RefNo", "x").putExtra("Type", "Near Miss Incident (TF4)"));
            expect(head, R.id.btnSubmit, head.getString(R.string.Please_select_status));
            select(head, R.id.spnFunctonalHeadStatus, "Rejected");
            expect(head, R.id.btnSubmit, screen == ActivityEV4EV5_Review_ReportByFunctionalHeadDetail.class
                    ? "Please enter functional remarks" : head.getString(R.string.Please_enter_remark));
        }
    }

    @Test
    public void rejectionsStopTheReportAndASecondReviewIsRefused() throws Exception {
        String unsafe = report("TF5", "Blocked exit");
        String event = report("EVE5", "Fumes in the yard");
        String nearMiss = report("TF4", "Falling box");
        String spill = report("EVE4", "Spill at the gate");
        // These posts give the near miss and the spill a sub-head update before the functional
        // head rejects them.
        post("UpdateNearMissIncident", new JSONObject().put("refno", nearMiss).put("comment", "Seen"));
        post("UpdateEnvironmentEvent", new JSONObject().put("refno", spill).put("comment", "Seen"));
        as("SUB001", "Review@1");
        Activity tf = open(ActivityTF4TF5_Review_ReportBySubFunctionalHeadDetail.class, new Intent()
                .putExtra("RefNo", unsafe).putExtra("Type", "Unsafe Condition (TF5)").putExtra("Priority", "High"));
        select(tf, R.id.spnSubFunctonalHeadStatus, "Rejected");
        type(tf, R.id.edtSubfunctionalHeadRemarkTF5, "Not unsafe");
        submit(tf, R.id.btnSubmit);
        Activity ev = open(ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail.class, new Intent().putExtra("refno", event));
        select(ev, R.id.spnStatus, "Rejected");
        // The rest of the EV form is filled although the status is Rejected.
        fillEvSubHeadForm(ev);
        submit(ev, R.id.btnSubmit);
        assertEquals("Rejected Rejected", server.report(unsafe).getString("SFStatus") + " " + server.report(event).getString("SFStatus"));
        // Submitting the same EV form a second time must be refused, and the screen shows
        // Erroroccurred.
        ev.findViewById(R.id.btnSubmit).performClick();
        inDialog(R.id.btnDone).performClick();
        assertEquals(ev.getString(R.string.Erroroccurred), awaitSnackbar(ev));

        as("FUN001", "Approve@1");
        // Reports rejected by the sub-head do not reach the functional head's review lists.
        assertNull(row(open(ActivityTFReviewList.class, list("Unsafe Condition (TF5)", "Review", null)), unsafe));
        assertNull(row(open(ActivityEVReviewList.class, list("Environment Event", "Review", null)), event));
        for (Activity head : new Activity[]{open(ActivityTF4TF5_Review_ReportByFunctionalHeadDetail.class, new Intent()
                .putExtra("RefNo", nearMiss).putExtra("Type", "Near Miss Incident (TF4)")),
                open(ActivityEV4EV5_Review_ReportByFunctionalHeadDetail.class, new Intent().putExtra("RefNo", spill))}) {
            select(head, R.id.spnFunctonalHeadStatus, "Rejected");
            type(head, R.id.edtfunctionalHeadremark, "Not so");
            submit(head, R.id.btnSubmit);
        }
        assertEquals("Rejected Rejected", server.report(nearMiss).getString("FHStatus") + " " + server.report(spill).getString("FHStatus"));
    }

    /** Signs in afresh as this user. */
    private static void as(String sgid, String password) {
        // Creates the shared instance before the static logout call uses it.
        SharedPrefManager.getSharedPrefInstance(RuntimeEnvironment.getApplication());
        SharedPrefManager.logout();
        signIn(sgid, password);
    }

    /** The extras ReviewFragment starts a list with. */
    private static Intent list(String title, String tabType, String plantCode) {
        // plantCode is null for Review lists and a plant code for My Tags.
        return new Intent().putExtra("title", title).putExtra("tabType", tabType).putExtra("plantCode", plantCode);
    }

    /** The list row showing this reference number once the list has loaded, or null. */
    private static View row(Activity list, String refno) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // A list counts as loaded once an adapter is set or the empty view shows; with no adapter
        // the loop is skipped and null is returned.
        waitFor(() -> rows.getAdapter() != null || list.findViewById(R.id.ll_no_data).isShown());
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
            // Scrolling and idling bind the holder at i, which is null for a row that is not
            // bound.
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (refno.equals(text(row, R.id.tv_ref_no))) {
                return row;
            }
        }
        return null;
    }

    private static Intent tap(View view) {
        view.performClick();
        return nextStarted();
    }

    private static void select(Activity activity, int spinner, String item) {
        Spinner view = activity.findViewById(spinner);
        // No touch comes first, since these spinners already hold their items; an item that is
        // absent selects nothing, and the form's own check then reports it.
        for (int i = 0; i < view.getCount(); i++) {
            if (item.equals(view.getItemAtPosition(i).toString())) {
                view.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fillEvSubHeadForm(Activity form) {
        select(form, R.id.spnProbability, "High");
        select(form, R.id.spnResource, "Internal");
        select(form, R.id.spnSeverity, "Low");
        type(form, R.id.txtAnalysis, "Filter");
        type(form, R.id.txtCorrection, "Stopped");
        type(form, R.id.txtPermanentAction, "New filter");
        type(form, R.id.txtSubfunctionRemarks, "Checked");
    }

    /** Clicks the button and checks the message shown, then lets it go. */
    private static void expect(Activity form, int button, String message) {
        form.findViewById(button).performClick();
        assertEquals(message, awaitSnackbar(form));
        // Advances the main looper five seconds so this message is gone before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Clicks submit, then Yes, and waits for the reply; returns the screen started, if any. */
    private Intent submit(Activity form, int button) {
        form.findViewById(button).performClick();
        // btnDone is the Yes button of the confirmation dialog.
        inDialog(R.id.btnDone).performClick();
        settle(form);
        // Returns null when the submit started no screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the screen shows no dialog (its progress one included). */
    private static void settle(Activity screen) {
        // Only dialogs owned by this screen count, so dialogs left by other screens do not keep
        // the wait going.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && ownedBy(d, screen)));
    }

    private static boolean ownedBy(Dialog dialog, Activity screen) {
        Context context = dialog.getContext();
        // Unwraps ContextWrapper layers until it reaches the activity or a context that is not a
        // wrapper.
        while (context != screen && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == screen;
    }

    /** Checks the photo popup shows a picture, and closes it. */
    private void seePhoto() {
        // The explicit type argument makes inDialog return an ImageView here.
        assertNotNull(((BitmapDrawable) this.<ImageView>inDialog(R.id.imgAnomaly).getDrawable()).getBitmap());
        inDialog(R.id.btnDone).performClick();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T inDialog(int id) {
        View[] found = new View[1];
        // Searches every shown dialog, not only the latest. The one-element array carries the
        // match out of the lambda, and anyMatch stops at the first showing dialog that holds the
        // id.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && (found[0] = d.findViewById(id)) != null));
        return (T) found[0];
    }

    private static String text(Activity activity, int id) {
        // Reading through the decor view finds views in the whole window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A report by OBS001 (E1001) at plant P01 with a photo, as the confirm screens send it; returns its Refno. */
    private static String report(String type, String text) throws Exception {
        // An 8×8 black image written by ImageIO as JPEG, then sent Base64-encoded in TaggedImage.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // EV types get a title and a category and no action; TF types get the reverse. put with a
        // null value leaves the key out.
        boolean ev = type.startsWith("EV");
        JSONObject body = new JSONObject().put("userCode", "E1001").put("IncidentType", type).put("PlantCode", "P01")
                .put("FunctionCode", "P01F1").put("SubFunctionCode", "P01F1S1").put("Incident", text).put("Action", ev ? null : "Fence it")
                .put("Prority", "High").put("TaggedImage", Base64.getEncoder().encodeToString(jpeg.toByteArray())).put("HasImage", "Y")
                .put("IncidentTitle", ev ? text : null).put("Category", ev ? "Air emission" : null);
        // The method and its reply's array share a name: InsertEVEReporting returns an
        // EVEReporting array whose first object carries IncidentNo.
        String reply = ev ? "EVEReporting" : "TFSafetyReporting";
        return post("Insert" + reply, body).getJSONArray(reply).getJSONObject(0).getString("IncidentNo");
    }

    private static JSONObject post(String method, JSONObject body) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + method).openConnection();
        // setDoOutput makes the connection send the body as a POST.
        call.setDoOutput(true);
        call.getOutputStream().write(body.toString().getBytes(UTF_8));
        // The reply is parsed as one JSON object.
        return new JSONObject(new String(call.getInputStream().readAllBytes(), UTF_8));
    }

    @Test
    public void filteringTheReviewListChangesItsRowsOnlyWhenTheResultIsShown() throws Exception {
        String refno = report("TF4", "Loose cable");
        as("SUB001", "Review@1");
        Activity list = open(ActivityTFReviewList.class, list("Near Miss Incident (TF4)", "Review", null));
        assertNotNull(row(list, refno));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        int shown = rows.getAdapter().getItemCount();
        Filter filter = ((Filterable) rows.getAdapter()).getFilter();
        // Robolectric runs a filter on the calling thread; this is the part the filter thread runs.
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "Nobody Of That Name"));
        // performFiltering alone must leave the rows unchanged.
        assertEquals(shown, rows.getAdapter().getItemCount());
        filter.filter("Nobody Of That Name");
        shadowOf(Looper.getMainLooper()).idle();
        // Through filter and idle, the publish step runs and no row matches the name.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void environmentEventIsRejectedWithRemarksAlone() throws Exception {
        String event = report("EVE4", "Dust at the gate");
        as("SUB001", "Review@1");
        Activity ev = open(ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail.class, new Intent().putExtra("refno", event));
        select(ev, R.id.spnStatus, "Rejected");
        type(ev, R.id.txtSubfunctionRemarks, "Not an event");
        submit(ev, R.id.btnSubmit);
        assertEquals("Rejected Not an event", server.report(event).getString("SFStatus") + " " + server.report(event).getString("SFComment"));
    }

    @Test
    public void reviewListsLoadAgainWhenRecreatedByARotation() throws Exception {
        String event = report("EVE5", "Ash on the road");
        String nearMiss = report("TF4", "Loose rail");
        as("SUB001", "Review@1");
        ActivityController<ActivityEVReviewList> evList = Robolectric.buildActivity(ActivityEVReviewList.class,
                list("Environment Event", "Review", null)).setup();
        // The first row call waits for the load before the screen is recreated; the new instance
        // must load its list again.
        row(evList.get(), event);
        assertNotNull(row(evList.recreate().get(), event));
        ActivityController<ActivityTFReviewList> tfList = Robolectric.buildActivity(ActivityTFReviewList.class,
                list("Near Miss Incident (TF4)", "Review", null)).setup();
        row(tfList.get(), nearMiss);
        assertNotNull(row(tfList.recreate().get(), nearMiss));
    }
}
