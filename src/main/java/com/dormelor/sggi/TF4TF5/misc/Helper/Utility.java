/*
 * Provides shared UI and network helpers that activities call statically: messages, the keyboard,
 * dialogs, permissions, connectivity and token-expiry routing. One progress dialog is kept in a
 * static field shared by showProgress and dismissProgress. Picker selections go to the static
 * delegate that the latest Utility constructor stored. updateTokenValidator reads the expiry saved
 * through SharedPrefManager and hands off to one TokenSessionManager method. The session methods
 * read preferences, so SharedPrefManager.getSharedPrefInstance must have run before them.
 */
package com.dormelor.sggi.TF4TF5.misc.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Adapter.AdapterPopup;
import com.dormelor.sggi.TF4TF5.model.Dialog;
import com.dormelor.sggi.TF4TF5.view.ActivityLogin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

public class Utility {

    /**
     * Shared by showProgress and dismissProgress. dismissProgress throws if showProgress has never
     * run; a second showProgress dismisses the first dialog before replacing the reference.
     */
    static AlertDialog progressDialog;

    //region Global variable declaration
    public static final String GET_TF4_RECORDS = "GetTF4RecordsDetailsreport";
    public static final String GET_TF5_RECORDS = "GetTF5RecordsDetailsreport";
    public static final String GET_EV4_RECORDS = "GetEV4RecordsDetailsreport";
    public static final String GET_EV5_RECORDS = "GetEV5RecordsDetailsreport";
    public static final String GET_NEAR_MISS_INCIDENTS_SFH = "GetNearMissIncidents";
    public static final String GET_NEAR_MISS_INCIDENTS_FH = "GetNearMissIncidentsreview";
    public static final String GET_UNSAFE_CONDITION_SFH = "GetUnsafeCondition";
    public static final String GET_UNSAFE_CONDITION_FH = "GetUnsafeConditionFH";
    public static final String GET_ENVIRONMENT_EVENT_SFH = "GetEnvironmentEvent";
    public static final String GET_ENVIRONMENT_EVENT_FH = "GetEnvironmentEventFH";
    /**
     * checkPermission passes this request code to requestPermissions, so the activity can
     * recognise the reply in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public static final String PLANT_CODE="plantCode";
    public final static String REVIEW_TAB="Review";
    public final static String TAGS_TAB="My Tags";
    public static final String TF4_REPORT="TF4 Report";
    public static final String TF5_REPORT="TF5 Report";
    public static final String EV4_REPORT="EV4 Report";
    public static final String EV5_REPORT="EV5 Report";
    public final static String TITLE = "title";
    public final static String TAB_TYPE = "tabType";
    public static final String ENVIRONMENT_EVENT = "Environment Event";
    public static final String NEAR_MISS_INCIDENT = "Near Miss Incident (TF4)";
    public static final String UNSAFE_CONDITION = "Unsafe Condition (TF5)";

    public interface DialogResponse{
        /**
         * Receives the tapped row's position as a decimal string, for example "2" for the third
         * item, not the Dialog code. Callers look the entry up in their own list.
         */
        void didDialogSelected(String position) throws JSONException;
    }
    /**
     * Static, so the most recently constructed Utility decides who receives the selection of the
     * next showDialog; each dialog keeps the one set when it was shown.
     */
    public static DialogResponse delegate;
    //endregion

    public Utility(DialogResponse dialogResponse){
        // Replaces the shared delegate, so every later showDialog reports to this callback.
        delegate = dialogResponse;
    }

    //region Display snackBar message
    public static void displayMessage(View view,String message)
    {
        // setDuration overrides the LENGTH_SHORT given to make, so the bar stays for LENGTH_LONG.
        // Snackbar hides the "Action" button because its listener is null.
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
    }
    //endregion

    //region Hide soft keyboard
    public  static void hideKeyboard(Activity activity){
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    //endregion

    //region Show progress bar
    public static void showProgress(Activity activity){
        // A dialog left from an earlier call is dismissed before the reference is replaced, so
        // only one loader is on screen.
        if (progressDialog != null) {
            dismissProgress();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        progressDialog = alertDialogBuilder.create();
        View view = activity.getLayoutInflater().inflate(R.layout.content_loader, null);
        progressDialog.setView(view);
        // Back presses and outside taps cannot close it; only dismissProgress does.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView loaderImage = view.findViewById(R.id.imageview_animation_list_filling);
        // The cast requires the image's background in content_loader to be an animation-list
        // drawable; any other drawable throws ClassCastException.
        AnimationDrawable loaderAnimation = (AnimationDrawable)loaderImage.getBackground();
        loaderAnimation.start();
        progressDialog.show();
    }
    //endregion

    //region Dismissing progress bar
    public static void dismissProgress(){
        // Dismisses only while the dialog is showing. The reference is kept afterwards, so a
        // repeat call does nothing.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    //endregion

    //region Commom Dialog creation
    public static void showDialog(final Activity activity, View view, ArrayList<Dialog> dialogArray, String title, Typeface typeface){

        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.content_picker, null);
            alertDialog.setView(dialogView);
            setDialogTitle(title, dialogView, alertDialog);

            ListView list = dialogView.findViewById(R.id.list_view);
            AdapterPopup adapter = new AdapterPopup(activity, dialogArray, typeface);
            final DialogResponse response = delegate;
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> av, View arg1, int pos, long id) {
                    // The picker closes before the callback runs. A JSONException from the
                    // callback is logged, and the dialog stays closed.
                    alertDialog.dismiss();
                    try {
                        response.didDialogSelected(String.valueOf(pos));
                    } catch (JSONException e) {
                        Log.e("Error", "The picked item was not handled", e);
                    }
                }
            });
            alertDialog.show();

        }catch (Exception ex){
            Log.e("Error",ex.getLocalizedMessage());
        }
    }
    //endregion

    //region Dialog Title Assigning
    public static void setDialogTitle(String content, View view, final AlertDialog dialog)
    {
        // Every layout passed here must contain txtHeader and txtCancel; otherwise the calls below
        // fail on null.
        TextView txtHeader = (TextView)view.findViewById(R.id.txtHeader);
        txtHeader.setText(content);

        TextView txtCancel = (TextView)view.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and sends nothing to the delegate.
                dialog.dismiss();
            }
        });
    }
    //endregion

    //region Check read write external storage permission
    public static boolean checkPermission(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // Runtime permission checks exist only from API 23; on older versions the method reports
        // the permission as granted.
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The casts require context to be an Activity. The rationale prompt shows only
                // when the platform asks for it, typically after an earlier denial.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("External storage permission is necessary");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

                        }
                    });
                    android.app.AlertDialog alert = alertBuilder.create();
                    alert.show();


                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // Returns false while the permission is missing, even when a request has just been
                // started; the user's answer arrives later under
                // MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
    //endregion

    //region Session expired dialog
    public static void sessionExpiredDialogue(final Context context){
        new android.app.AlertDialog.Builder(context)
                .setMessage("Session expired")
                .setPositiveButton(context.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentObj = new Intent(context, ActivityLogin.class);
                        // Together these flags start login as the only activity in a fresh task,
                        // which drops the back stack.
                        intentObj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intentObj.putExtra("EXIT", false);
                        context.startActivity(intentObj);
                        if (context instanceof Activity) {
                            // The login flag is cleared only when context is an Activity; with any
                            // other context, login opens but isLoggedIn keeps its value.
                            SharedPrefManager.setLoginSession(false);
                            ((Activity)context).finish();
                        }
                    }
                })
                .show();
    }
    //endregion

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cManager.getActiveNetworkInfo();
        // Returns false when there is no active network, or when one exists but is not connected.
        return nInfo != null && nInfo.isConnected();
    }

    public static long getExpiryTime(Long expiryTime)
    {
        long timeNow = System.currentTimeMillis();
        // Converts a millisecond expiry into whole seconds left, negative once it has passed. For
        // example, an expiry 90,500 ms ahead gives 90, because integer division truncates.
        long timeDiff =expiryTime - timeNow;
        return timeDiff/1000;
    }

    public static void updateTokenValidator(Context context, TokenSessionManager auth,View view, String callbackValue) {
        Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30")).getTime();
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("HH:mm:ss");
        simpleDateformat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        String timeText = simpleDateformat.format(date);
        String[] splitTime = timeText.split(":");
        int hr24 = Integer.parseInt(splitTime[0]);
        int min = Integer.parseInt(splitTime[1]);
        int sec = Integer.parseInt(splitTime[2]);
        long systemTime=System.currentTimeMillis();
        // A missing expiry reads as 0, which is already past, so the session-expired branch runs.
        Long expiryTime=SharedPrefManager.getExpirationTime();
        // Expiry is stored in milliseconds, so the renewal window of 15 minutes is 15 * 60 * 1000.
        if (systemTime >= expiryTime - 15 * 60 * 1000 && systemTime <= expiryTime) {
            // Runs when 15 minutes or less are left, including the exact expiry instant. For
            // example, with 10 minutes remaining the token is renewed before the call goes ahead.
            auth.updateAccessToken(view,context,callbackValue);
        }
        else if (systemTime > expiryTime) {
            // Once the expiry has passed, the user is told the session ended instead of making the
            // call.
            auth.showDialogueOnSessionExpire(view,context);
        }
        else {
            // With more than 15 minutes left, the pending call goes ahead without renewal.
            auth.callTargetAsyncTask(view,callbackValue);
        }

    }

}
