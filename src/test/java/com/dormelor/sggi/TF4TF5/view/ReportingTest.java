/*
 * Drives the incident-reporting screens from end to end under Robolectric and checks what reaches
 * the test server. Most tests sign in, open the observation form with its title as an extra, fill
 * its spinners and text, supply a photo through a camera or gallery intent, and submit through a
 * confirm screen. The server's stored reports, photos and ratings are then read back and compared.
 * Child screens for linking, user search and categories are opened from the intent the parent
 * started. Their result intents are returned with receiveResult. The helpers share Robolectric's
 * latest-dialog and main-looper state, so each click is followed by reading the dialog it raised
 * or by idling the looper.
 */
package com.dormelor.sggi.TF4TF5.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.AppTest;
import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Helper.WebService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Inherits signIn, open, type, click, waitFor, nextStarted, snackbar and the server field from
 * AppTest.
 */
public class ReportingTest extends AppTest {

    /**
     * Files a TF4 report by the camera route with one person found through the server's user
     * search, then checks the cancel path of the confirmation, the stored fields and photo, and
     * the posted rating.
     */
    @Test
    public void nearMissWithCameraPhotoAndLinkedPersonIsStoredAndRated() throws Exception {
        signIn("OBS001", "Observe@1");
        ActivityObserveSafetyNew form = form(R.string.nearmissincidentTF4);
        fill(form, "Chennai Plant", "Production", "Furnace", R.id.high, "Hot slag near the door");
        type(form, R.id.txtAction, "Cordoned off");

        // The photo: the camera writes the file the app names through its FileProvider.
        Intent camera = choosePhoto(form, R.id.btnCapture);
        // EXTRA_OUTPUT holds the content Uri the form created; writing a JPEG to it through the
        // resolver plays the camera's part.
        try (OutputStream out = form.getContentResolver().openOutputStream(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            jpeg(out);
        }
        // The result data is null, so the form can only find the photo through the output location
        // it chose before starting the camera.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        closePreview();

        // Link and communicate: a person found by the server's search, then the screen reopened
        // and confirmed again, which must keep its sub-function code.
        assertTrue(form.findViewById(R.id.layoutLC).isShown());
        form.findViewById(R.id.layoutLC).performClick();
        // Robolectric keeps the request code with this intent, and passing the same intent object
        // to receiveResult later lets it match the result to that request.
        Intent toLink = shadowOf(form).getNextStartedActivityForResult().intent;
        ActivityLinkCommunicateNew link = open(ActivityLinkCommunicateNew.class, toLink);
        pick(link, R.id.spnPlant, "Chennai Plant");
        pick(link, R.id.spnFunction, "Maintenance");
        pick(link, R.id.spnSubfunction, "Electrical");
        link.findViewById(R.id.lbPerson).performClick();
        Intent toUser = shadowOf(link).getNextStartedActivityForResult().intent;
        ActivitySelectUser select = open(ActivitySelectUser.class, toUser);
        type(select, R.id.txtSearch, "samuel");
        RecyclerView users = select.findViewById(R.id.rvUserList);
        // The search results arrive later than the typing, so the adapter is polled until it holds
        // exactly one match for "samuel".
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 1);
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chosen user goes back to the link screen as the select screen's result intent.
        shadowOf(link).receiveResult(toUser, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        click(link, "Submit");
        shadowOf(form).receiveResult(toLink, Activity.RESULT_OK, shadowOf(link).getResultIntent());
        // imgSuccess shows once the form has received a link result.
        assertTrue(form.findViewById(R.id.imgSuccess).isShown());
        form.findViewById(R.id.layoutLC).performClick();
        // The second pass submits the reopened screen unchanged; the LCSubFunctionCode P01F2S1
        // asserted below shows the sub-function came back from the form's extras.
        toLink = shadowOf(form).getNextStartedActivityForResult().intent;
        link = open(ActivityLinkCommunicateNew.class, toLink);
        click(link, "Submit");
        shadowOf(form).receiveResult(toLink, Activity.RESULT_OK, shadowOf(link).getResultIntent());

        form.findViewById(R.id.submit).performClick();
        ActivitySafetyConfirmTag confirm = open(ActivitySafetyConfirmTag.class, nextStarted());
        // The observed-person line ends with a newline after the single linked user.
        assertEquals("Samuel Subhead (SUB001)\n", text(confirm, R.id.txtPersonObserved));
        // Reports are held as a JSON array, so the report this submit adds will sit at index
        // before.
        int before = server.reports.length();
        confirm.findViewById(R.id.btnSubmit).performClick();
        // Cancel must close the confirmation without sending; the unchanged count below proves
        // nothing was stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, server.reports.length());

        confirm.findViewById(R.id.btnSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        Dialog rating = awaitRating(before);
        JSONObject report = server.reports.getJSONObject(before);
        String refno = report.getString("Refno");
        // The popup shows the server-assigned Refno after the tag-number label, joined by ". ".
        assertEquals(confirm.getString(R.string.tagnumber) + ". " + refno, text(rating, R.id.lbTagNumber));
        // The fields are joined with | so that one comparison covers all of them. HasImage Y shows
        // the photo went with the report. The LC codes P01, P01F2 and P01F2S1 match the link
        // screen's Chennai Plant, Maintenance and Electrical choices. ObservedPersons ends in a
        // semicolon.
        assertEquals("TF4|P01|P01F1|P01F1S1|Hot slag near the door|Cordoned off|Y|P01|P01F2|P01F2S1|E1002;",
                String.join("|", report.getString("IncidentType"), report.getString("PlantCode"),
                        report.getString("FunctionCode"), report.getString("SubFunctionCode"), report.getString("Incident"),
                        report.getString("Action"), report.getString("HasImage"), report.getString("LCPlantCode"),
                        report.getString("LCFunctionCode"), report.getString("LCSubFunctionCode"),
                        report.getString("ObservedPersons")));
        // The priority field holds the localized string of the chosen criticality, not a code.
        assertEquals(confirm.getString(R.string.High), report.getString("Prority"));
        // The server keeps the photo under Refno plus "I.jpg"; fetching getImageUrl over HTTP must
        // return the same bytes.
        byte[] stored = server.photos.get(refno + "I.jpg");
        try (InputStream served = new URL(WebService.getImageUrl(refno)).openStream()) {
            assertArrayEquals(stored, served.readAllBytes());
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the stored bytes are raw JPEG.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);

        rate(rating, confirm, "Quick and clear");
        // rate clicks imgStar3, imgStar9 and imgStar15, which become Q1 3, Q2 9-5=4 and Q3
        // 15-10=5, so each question has five consecutively numbered stars.
        assertEquals("{\"SGID\":\"OBS001\",\"Q1\":\"3\",\"Q2\":\"4\",\"Q3\":\"5\",\"comment\":\"Quick and clear\"}",
                server.ratings.getJSONObject(server.ratings.length() - 1).toString());
    }

    /**
     * Files an EV5 report with a gallery photo and a category picked on its own screen. A partly
     * rated popup is then refused before a full rating is saved.
     */
    @Test
    public void dangerousActWithCategoryIsStoredAndRatedOnceEveryGroupIsFilled() throws Exception {
        signIn("OBS001", "Observe@1");
        ActivityObserveSafetyNew form = form(R.string.dangerousactEV5);
        fill(form, "Pune Plant", "Quality", "Laboratory", R.id.low, "Acid bottles without caps");
        type(form, R.id.txtTitle, "Open acid");
        // The photo: picked in the gallery, whose media store gives the file's path.
        Intent gallery = choosePhoto(form, R.id.btnGallery);
        File picture = new File(form.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            jpeg(out);
        }
        // This static is read when the form queries the provider, so it is set before the result
        // is delivered.
        MediaStoreRow.path = picture.getPath();
        // Registering under MediaStore.AUTHORITY routes the form's queries on media Uris to
        // MediaStoreRow.
        Robolectric.setupContentProvider(MediaStoreRow.class, MediaStore.AUTHORITY);
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)));
        closePreview();
        // A touch-up on the category spinner starts the selection screen for a result instead of
        // opening a dropdown.
        form.findViewById(R.id.spnCategory).dispatchTouchEvent(up());
        Intent toCategory = shadowOf(form).getNextStartedActivityForResult().intent;
        // The form passes its report type so that the list offers that type's categories, three in
        // the test data.
        assertEquals("EV5", toCategory.getStringExtra("IncidentType"));
        ActivitySelectCategory categories = open(ActivitySelectCategory.class, toCategory);
        ListView list = categories.findViewById(R.id.lvCategory);
        assertEquals(3, list.getAdapter().getCount());
        // The row is found by its text rather than by a fixed index, so the data's order does not
        // matter.
        int oil = position(list, "Oil leakage");
        list.performItemClick(null, oil, oil);
        shadowOf(form).receiveResult(toCategory, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        // The spinner now shows the category returned in the result intent.
        assertEquals("Oil leakage", ((Spinner) form.findViewById(R.id.spnCategory)).getSelectedItem());

        form.findViewById(R.id.submit).performClick();
        ActivityEnvironmentConfirmTag confirm = open(ActivityEnvironmentConfirmTag.class, nextStarted());
        int before = server.reports.length();
        confirm.findViewById(R.id.lbSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        Dialog rating = awaitRating(before);
        JSONObject report = server.reports.getJSONObject(before);
        assertEquals(confirm.getString(R.string.tagnumber) + ". " + report.getString("Refno"), text(rating, R.id.lbTagNumber));
        // The empty field between "Oil leakage" and the description is OtherCategory.
        assertEquals("EV5|Open acid|P02|P02F2|P02F2S1|Oil leakage||Acid bottles without caps|Y",
                String.join("|", report.getString("Type"), report.getString("IncidentTitle"), report.getString("PlantCode"),
                        report.getString("FunctionCode"), report.getString("SubFunctionCode"), report.getString("Category"),
                        report.getString("OtherCategory"), report.getString("Incident"), report.getString("HasImage")));
        assertEquals(confirm.getString(R.string.Low), report.getString("Prority"));
        assertTrue(server.photos.containsKey(report.getString("Refno") + "I.jpg"));

        // A rating left incomplete is refused with its message and nothing is saved.
        int ratings = server.ratings.length();
        // Star 2 rates the first question and star 7 rates the second (7-5=2). The third question
        // is left unset, so Done must be refused.
        rating.findViewById(R.id.imgStar2).performClick();
        rating.findViewById(R.id.imgStar7).performClick();
        rating.findViewById(R.id.btnDone).performClick();
        // Idling lets the refusal message be posted before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        // The message is searched for in the popup's own view tree, not in the activity's.
        assertNotNull(withText(rating.getWindow().getDecorView(), confirm.getString(R.string.pleasefillratings)));
        assertEquals(ratings, server.ratings.length());
        // Once all three questions are rated, an empty comment is still accepted.
        rate(rating, confirm, "");
        assertEquals(ratings + 1, server.ratings.length());
    }

    /**
     * Submits incomplete TF5 and EV4 forms one step at a time; each refusal names one missing
     * part, and no screen may be started by any of them.
     */
    @Test
    public void anIncompleteFormIsRefusedWithItsLastMissingPartAndLinkAndCommunicateIsForSgiplOnly() {
        // OBS002's SIF is not SGIPL: no link and communicate.
        signIn("OBS002", "Observe@2");
        ActivityObserveSafetyNew tf = form(R.string.unsafeconditionTF5);
        assertFalse(tf.findViewById(R.id.layoutLC).isShown());
        tf.findViewById(R.id.submit).performClick();
        // With everything empty, action is reported; with action typed, criticality; then
        // description. So the later failing check's message is the one shown.
        assertEquals(tf.getString(R.string.enteraction), snackbar(tf));
        pick(tf, R.id.spnPlant, "Chennai Plant");
        pick(tf, R.id.spnFunction, "Stores");
        pick(tf, R.id.spnSubfunction, "Raw Material");
        type(tf, R.id.txtAction, "Stacked again");
        tf.findViewById(R.id.submit).performClick();
        assertEquals(tf.getString(R.string.selectcriticality), snackbar(tf));
        tf.findViewById(R.id.medium).performClick();
        tf.findViewById(R.id.submit).performClick();
        assertEquals(tf.getString(R.string.enterdescription), snackbar(tf));

        ActivityObserveSafetyNew ev = form(R.string.undesiredeventEV4);
        fill(ev, "Pune Plant", "Production", "Moulding", R.id.high, "Smoke from the stack");
        ev.findViewById(R.id.submit).performClick();
        // An EV form with every other field filled still fails on its category.
        assertEquals(ev.getString(R.string.entercategory), snackbar(ev));
        // No started activity across both forms means that no refused submit reached a confirm
        // screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the photo chooser, grants the permissions its buttons ask for, and takes one. */
    private static Intent choosePhoto(Activity form, int button) throws ReflectiveOperationException {
        // FileProvider keeps the first test's storage folder for the process; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Granting both permissions up front lets the dialog's button start the camera or the
        // gallery without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(form, "Photo");
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The returned intent is the one the form started for a result, for use with
        // receiveResult.
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    /**
     * A 40×30 solid red bitmap at quality 90 gives a small, valid JPEG for every photo path.
     */
    private static void jpeg(OutputStream out) {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** The preview shows the photo; Done closes it. */
    private static void closePreview() {
        Dialog preview = ShadowDialog.getLatestDialog();
        // The cast chain fails the test unless the preview holds a bitmap drawable with a bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imgAnomaly)).getDrawable()).getBitmap());
        preview.findViewById(R.id.btnDone).performClick();
    }

    /** The device's media store, holding one picture: its DATA column names the file. */
    public static class MediaStoreRow extends ContentProvider {
        /**
         * Every query returns this as its single cell; a null value gives a row with no file path.
         */
        static String path;
        /** The picture read through the item's content address. */
        static File content;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, selection and order. Builds a one-row cursor with the caller's
         * projection, and MatrixCursor rejects a row whose length differs from its column count,
         * so a one-column projection is assumed.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(projection);
            row.addRow(new Object[]{path});
            return row;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves content read-only whatever the Uri, for callers that open the item's stream
            // instead of using a path.
            return ParcelFileDescriptor.open(content, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Inserts, deletes and updates do nothing; the form only reads.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ActivityObserveSafetyNew form(int title) {
        // The Title extra carries the resolved string, and the form must show that same text in
        // lbTitle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityObserveSafetyNew.class)
                .putExtra("Title", RuntimeEnvironment.getApplication().getString(title));
        ActivityObserveSafetyNew form = open(ActivityObserveSafetyNew.class, intent);
        assertEquals(form.getString(title), text(form, R.id.lbTitle));
        return form;
    }

    /**
     * Picks plant, function and sub-function in that order, then the criticality button and the
     * description.
     */
    private static void fill(Activity form, String plant, String function, String sub, int criticality, String description) {
        pick(form, R.id.spnPlant, plant);
        pick(form, R.id.spnFunction, function);
        pick(form, R.id.spnSubfunction, sub);
        form.findViewById(criticality).performClick();
        type(form, R.id.txtDescription, description);
    }

    /** Touches the spinner, which loads its list from the local database, and picks the entry. */
    private static void pick(Activity activity, int id, String entry) {
        Spinner spinner = activity.findViewById(id);
        // A touch-up triggers the list load that the entries below depend on.
        spinner.dispatchTouchEvent(up());
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(spinner.getAdapter().getItem(i))) {
                // Selects without animation, then idles so the selection listener runs before the
                // next spinner is touched.
                spinner.setSelection(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An entry missing from the loaded list fails with its name.
        throw new AssertionError(entry + " not offered");
    }

    private static MotionEvent up() {
        // A bare ACTION_UP at the view's origin, with zero down and event times.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
    }

    /**
     * Inflates each row with getView and searches its view tree, so matching does not depend on
     * what the adapter's items are.
     */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (withText(list.getAdapter().getView(i, null, list), text) != null) return i;
        }
        throw new AssertionError(text + " not listed");
    }

    /** Waits for the report after the first before to be stored and the rating popup to show. */
    private static Dialog awaitRating(int before) {
        // Three things must hold: a report stored beyond index before, a latest dialog showing,
        // and that dialog has lbTagNumber, so it is the rating popup and not the confirmation.
        waitFor(() -> server.reports.length() > before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lbTagNumber) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Rates 3, 4 and 5 stars with the comment and waits for the dashboard. */
    private static void rate(Dialog rating, Activity confirm, String comment) {
        rating.findViewById(R.id.imgStar3).performClick();
        rating.findViewById(R.id.imgStar9).performClick();
        rating.findViewById(R.id.imgStar15).performClick();
        ((TextView) rating.findViewById(R.id.edtComment)).setText(comment);
        // Clearing earlier starts makes nextStarted return the dashboard launched by this Done.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        rating.findViewById(R.id.btnDone).performClick();
        assertEquals(ActivityDashboard.class.getName(), nextStarted().getComponent().getClassName());
        // Finishing the confirm screen along with the dashboard start shows the flow leaves it.
        assertTrue(confirm.isFinishing());
    }

    /**
     * Accepts an Activity or a Dialog; any other type fails the cast.
     */
    private static String text(Object screen, int id) {
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly;
     * contentEquals lets styled text match.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Two searches are typed back to back. Only the second search's single user may be listed, so
     * a later reply for the first search must not replace it.
     */
    @Test
    public void aSearchReplacedByQuickTypingListsOnlyTheLatestSearchsUsers() {
        signIn("OBS001", "Observe@1");
        ActivitySelectUser select = open(ActivitySelectUser.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitySelectUser.class).putStringArrayListExtra("SelectedUsers", new ArrayList<>()));
        type(select, R.id.txtSearch, "samuel");
        type(select, R.id.txtSearch, "fatima");
        RecyclerView users = select.findViewById(R.id.rvUserList);
        // Waits for the second search's user, then requires that user to be the only row.
        waitFor(() -> shown(users).contains("Fatima Funchead (FUN001)"));
        assertEquals(Arrays.asList("Fatima Funchead (FUN001)"), shown(users));
    }

    /**
     * Three persons are given, two of them with the same name. Removing the third must drop index
     * 2 from all four lists, not the first entry with the matching name.
     */
    @Test
    public void removingAPersonKeepsEachRemainingPersonsDetailsTogether() {
        signIn("OBS001", "Observe@1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLinkCommunicateNew.class)
                .putExtra("LCPlantCode", "P01").putExtra("LCFunctionCode", "P01F2").putExtra("LCSubFunctionCode", "P01F2S1")
                .putExtra("LCPlant", "Chennai Plant").putExtra("LCFunction", "Maintenance").putExtra("LCSubFunction", "Electrical")
                .putStringArrayListExtra("LCPersonsSGID", new ArrayList<>(Arrays.asList("MNT001", "QLT001", "MNT002")))
                .putStringArrayListExtra("LCPersonsEmployeeID", new ArrayList<>(Arrays.asList("E2001", "E2002", "E2003")))
                .putStringArrayListExtra("LCPersonsUserName", new ArrayList<>(Arrays.asList("Asha Rao", "Ravi Kumar", "Asha Rao")))
                .putStringArrayListExtra("LCPersonsUserFunction", new ArrayList<>(Arrays.asList("Maintenance", "Quality", "Maintenance")));
        ActivityLinkCommunicateNew link = open(ActivityLinkCommunicateNew.class, intent);
        RecyclerView persons = link.findViewById(R.id.rvUserList);
        // Scrolling binds a holder for position 2 so that its delete checkbox can be clicked.
        persons.scrollToPosition(2);
        waitFor(() -> persons.findViewHolderForAdapterPosition(2) != null);
        persons.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkBoxDelete).performClick();
        click(link, "Submit");
        Intent chosen = shadowOf(link).getResultIntent();
        assertEquals(Arrays.asList("MNT001", "QLT001"), chosen.getStringArrayListExtra("LCPersonsSGID"));
        assertEquals(Arrays.asList("E2001", "E2002"), chosen.getStringArrayListExtra("LCPersonsEmployeeID"));
        assertEquals(Arrays.asList("Asha Rao", "Ravi Kumar"), chosen.getStringArrayListExtra("LCPersonsUserName"));
        assertEquals(Arrays.asList("Maintenance", "Quality"), chosen.getStringArrayListExtra("LCPersonsUserFunction"));
    }

    /**
     * Submitting the link screen before a plant is chosen must show the literal "Select Plant".
     */
    @Test
    public void linkAndCommunicateSubmittedBeforeAPlantIsChosenAsksForIt() {
        signIn("OBS001", "Observe@1");
        ActivityObserveSafetyNew form = form(R.string.nearmissincidentTF4);
        form.findViewById(R.id.layoutLC).performClick();
        ActivityLinkCommunicateNew link = open(ActivityLinkCommunicateNew.class,
                shadowOf(form).getNextStartedActivityForResult().intent);
        click(link, "Submit");
        assertEquals("Select Plant", snackbar(link));
    }

    /** The users a search list shows, as "name (SGID)". */
    private static List<String> shown(RecyclerView users) {
        // Idling applies any pending adapter updates before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so the list holds the rows currently on screen.
        for (int i = 0; i < users.getChildCount(); i++) {
            names.add(((TextView) users.getChildAt(i).findViewById(R.id.lbUserName)).getText().toString());
        }
        return names;
    }

    /**
     * Covers three photo paths: a request when a rationale is due, a restore after the process
     * ended with the camera open, and a gallery row with no DATA.
     */
    @Test
    public void photoIsAskedForAfterADenialKeptAfterTheProcessEndedAndPickedWithoutAFilePath() throws Exception {
        signIn("OBS001", "Observe@1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityObserveSafetyNew.class)
                .putExtra("Title", RuntimeEnvironment.getApplication().getString(R.string.nearmissincidentTF4));
        ActivityController<ActivityObserveSafetyNew> controller = Robolectric.buildActivity(ActivityObserveSafetyNew.class, intent).setup();
        ActivityObserveSafetyNew form = controller.get();
        // Denied once before: a rationale is due, and the permissions are still asked for.
        shadowOf(form.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(form, "Photo");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCapture).performClick();
        // The permission request is still made although a rationale is due.
        assertNotNull(shadowOf(form).getLastRequestedPermission());
        shadowOf(form.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);

        // The process ends while the camera is open (its statics go); the screen comes back from its state.
        Intent camera = choosePhoto(form, R.id.btnCapture);
        try (OutputStream out = form.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            jpeg(out);
        }
        Bundle state = new Bundle();
        // The state is saved as the system would save it before ending the process.
        controller.pause().stop().saveInstanceState(state);
        Field photoPath = ActivityObserveSafetyNew.class.getDeclaredField("mCurrentPhotoPath");
        photoPath.setAccessible(true);
        // Nulling the static mCurrentPhotoPath takes away the kept path, so the recreated form
        // must take it from the saved Bundle.
        photoPath.set(null, null);
        form = Robolectric.buildActivity(ActivityObserveSafetyNew.class, intent).setup(state).get();
        // The result goes to the restored instance with the intent the old one started.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        closePreview();

        // A gallery item whose media store row has no file path is read through its content address.
        form = form(R.string.nearmissincidentTF4);
        Intent gallery = choosePhoto(form, R.id.btnGallery);
        // A null path makes the media row carry no file path.
        MediaStoreRow.path = null;
        // The provider's openFile serves this file for the item's content address.
        MediaStoreRow.content = new File(form.getCacheDir(), "in-gallery.jpg");
        try (OutputStream out = new FileOutputStream(MediaStoreRow.content)) {
            jpeg(out);
        }
        Robolectric.setupContentProvider(MediaStoreRow.class, MediaStore.AUTHORITY);
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 8)));
        closePreview();
    }
}
