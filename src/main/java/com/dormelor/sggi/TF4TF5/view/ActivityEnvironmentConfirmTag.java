/*
 * Shows a read-only summary of an environment incident passed in through Intent extras and submits
 * it to the server once the user confirms. After the server returns a non-zero incident number, a
 * popup asks for three 1-to-5 star ratings and an optional comment, then sends them and opens the
 * dashboard. Every user action first checks how long the stored session token has left and shows
 * the logout popup when none is left. The network steps go through Utility.updateTokenValidator
 * with an action name, and callTargetAsyncTask maps those same names to saveEVESafetyReporting or
 * SaveRatingDetails. The alertDialog field and the rating strings are shared between the popups
 * and the save calls.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.GeneralMethods;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPost;
import com.dormelor.sggi.TF4TF5.misc.Helper.NewAccessTokenAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.TokenSessionManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenSessionManager so the token helpers can hand control back to this screen: to
 * refresh the token, to show the expiry dialog, or to run a named network action.
 */
public class ActivityEnvironmentConfirmTag extends BaseActivity implements TokenSessionManager {

    private Toolbar toolbar = null;
    private TextView toolbarTitle = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Label and value views of the summary. Most are only looked up in onCreate; the txt views and
     * a few labels get their text from the Intent extras, the stored user name or the current
     * time.
     */
    private TextView lbIncidentTitle = null,lbName = null,txtName = null,lbPlant = null,txtPlant = null,lbFunctionalArea = null,
            txtFunctionalArea = null,lbSubfunctionalArea = null,txtSubfunctionalArea = null,lbCategory = null,
            txtCategory = null,txtDate = null,lbCriticalityLow = null,lbDescription = null,txtDescription = null,lbSubmit = null,lbDate = null;
    /**
     * Holds the last bitmap decoded in click_Image; showImagePopup reads it, so it must be set
     * before that popup is built.
     */
    private Bitmap image = null;
    private TextView lbCriticality = null,lbCriticalityHigh = null,lbCriticalityMedium = null;

    // request and response JSON
    private JSONObject objJsonInput = null, objJsonData = null;
    /**
     * objJsonInput is rebuilt by each request method and objJsonData and objJsonArray are
     * overwritten by each parsed response. They keep only the latest request or reply, not a
     * history.
     */
    private JSONArray objJsonArray = null;

    /**
     * Three groups of five stars in the rating popup: 1 to 5 set ratingPerformance, 6 to 10 set
     * ratingNavigation and 11 to 15 set ratingOverall. They are bound again each time showSuccess
     * inflates a new popup.
     */
    ImageView imgStar1 = null, imgStar2 = null, imgStar3 = null, imgStar4 = null, imgStar5 = null,imgStar6 = null,imgStar7 = null,
            imgStar8 = null,imgStar9 = null,imgStar10 = null,imgStar11 = null,imgStar12 = null,imgStar13 = null,imgStar14 = null,imgStar15 = null;
    /**
     * Ratings are kept as the strings "1" to "5", which go straight into the Q1 to Q3 request
     * keys. An empty string means the rating is not yet given, and the done button checks for
     * exactly that. showSuccess resets all three to empty.
     */
    String ratingPerformance = "";
    String ratingNavigation = "";
    String ratingOverall = "";
    String comment = "";

    /**
     * Points first to the submit confirmation dialog and later to the rating popup, because
     * showSuccess replaces it. callTargetAsyncTask passes whatever it holds to SaveRatingDetails,
     * so it must be the rating popup by the time ratings are saved.
     */
    private AlertDialog alertDialog = null;
    /**
     * Read when the rating popup is built and again when done is pressed, so the text typed last
     * is what gets sent.
     */
    EditText edtComment ;

    /**
     * The findViewById calls below need the content view to exist once super.onCreate returns.
     * This class sets no content view itself and only supplies getLayoutResourceId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "user" preferences supply UserName for display here, and EmployeeID and SGID for the
        // two request bodies.
        sharedPreferences = getSharedPreferences("user",MODE_PRIVATE);
        // Slide-in animation when the screen opens; the back handler plays the opposite slide when
        // leaving.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        //tool bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // Back arrow closes only this screen, so the previous screen in the task becomes visible
        // again.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition is called after finish so the exit slide applies to
                // this closing transition.
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        //initialize
        toolbarTitle = (TextView) findViewById(R.id.lbTitle);
        lbSubmit = (TextView) findViewById(R.id.lbSubmit);
        lbIncidentTitle = (TextView) findViewById(R.id.lbIncidentTitle);
        lbName = (TextView) findViewById(R.id.lbName);
        txtName = (TextView) findViewById(R.id.txtName);
        lbPlant = (TextView) findViewById(R.id.lbPlant);
        txtPlant = (TextView) findViewById(R.id.txtPlant);
        lbFunctionalArea = (TextView) findViewById(R.id.lbFunctionalArea);
        txtFunctionalArea = (TextView) findViewById(R.id.txtFunctionalArea);
        lbSubfunctionalArea = (TextView) findViewById(R.id.lbSubfunctionalArea);
        txtSubfunctionalArea = (TextView) findViewById(R.id.txtSubfunctionalArea);
        lbCategory = (TextView) findViewById(R.id.lbCategory);
        txtCategory = (TextView) findViewById(R.id.txtCategory);
        lbDate = (TextView) findViewById(R.id.lbDate);
        txtDate = (TextView) findViewById(R.id.txtDate);
        lbCriticality = (TextView) findViewById(R.id.lbCriticality);
        lbCriticalityHigh = (TextView) findViewById(R.id.lbCriticalityHigh);
        lbCriticalityMedium = (TextView) findViewById(R.id.lbCriticalityMedium);
        lbCriticalityLow = (TextView) findViewById(R.id.lbCriticalityLow);
        lbDescription = (TextView) findViewById(R.id.lbDescription);
        txtDescription = (TextView) findViewById(R.id.txtDescription);


        //assign data
        toolbarTitle.setText(getIntent().getExtras().getString("Title"));
        // getExtras() is used without a null check, so the caller must start this screen with
        // extras. Extras that are not set come back null, and setText then shows an empty field.
        lbIncidentTitle.setText(getIntent().getExtras().getString("IncidentTitle"));
        txtName.setText(sharedPreferences.getString("UserName",""));
        txtDate.setText(getCurrentDate());
        // Must run after the three criticality labels are found above, because it styles one of
        // them.
        showCriticality();
        // Plant, function and subfunction show their display names here, while
        // saveEVESafetyReporting sends the separate code extras (PlantCode, FunctionCode,
        // SubfunctionCode).
        txtPlant.setText(getIntent().getExtras().getString("Plant"));
        txtFunctionalArea.setText(getIntent().getExtras().getString("Function"));
        txtSubfunctionalArea.setText(getIntent().getExtras().getString("Subfunction"));
        txtCategory.setText(getIntent().getExtras().getString("Category"));
        lbDescription.setText(getIntent().getExtras().getString("DescriptionHint"));
        txtDescription.setText(getIntent().getExtras().getString("Description"));

    }

    //show criticality
    private void showCriticality(){
        // The Criticality extra is compared case-insensitively with the localized High, Medium and
        // Low strings. The matching label is drawn in white on a pressed background. A value that
        // matches none leaves all three labels as they are. A missing extra reaches
        // equalsIgnoreCase as null and throws.
        if (getIntent().getExtras().getString("Criticality").equalsIgnoreCase(getString(R.string.High))){
            lbCriticalityHigh.setTextColor(Color.parseColor("#FFFFFF"));
            lbCriticalityHigh.setBackgroundResource(R.drawable.gradient_btn_pressed_low);
        }else if (getIntent().getExtras().getString("Criticality").equalsIgnoreCase(getString(R.string.Medium))){
            lbCriticalityMedium.setTextColor(Color.parseColor("#FFFFFF"));
            lbCriticalityMedium.setBackgroundResource(R.drawable.gradient_btn_pressed);
        }else if (getIntent().getExtras().getString("Criticality").equalsIgnoreCase(getString(R.string.Low))){
            lbCriticalityLow.setTextColor(Color.parseColor("#FFFFFF"));
            lbCriticalityLow.setBackgroundResource(R.drawable.gradient_btn_pressed_high);
        }
    }

    //get current date
    private String getCurrentDate(){
        //current date
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        // The format uses a 12-hour clock with an AM/PM marker and a short month name in the
        // default locale. toUpperCase makes both the month and the marker appear in capitals. This
        // value is only shown on screen and is not part of the request body.
        return simpleDateFormat.format(new Date()).toUpperCase();
    }

    //confirm
    public void click_Confirm(View view){
        // public with a single View parameter, the shape a layout onClick attribute needs.
        // getExpiryTime turns the stored expiration into time left; zero or less means the session
        // is over, and the popup is never built.
        long expiryTime = Utility.getExpiryTime(SharedPrefManager.getExpirationTime());

        // Same expiry check used before every action on this screen: on expiry show the logout
        // popup, otherwise continue.
        if(expiryTime <= 0){
            logoutPopup();
        }
        else {
            //open confirmation popup
            alertDialog = new AlertDialog.Builder(ActivityEnvironmentConfirmTag.this,android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
            // The dialog is stored in the field so the Yes and No handlers can dismiss it.
            // showSuccess later replaces that reference with the rating popup.
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.layout_confirm, null);
            TextView title = (TextView) dialogLayout.findViewById(R.id.title);
            TextView msg = (TextView) dialogLayout.findViewById(R.id.textView5);
            Button buttonYes = (Button) dialogLayout.findViewById(R.id.btnDone);
            Button buttonNo = (Button) dialogLayout.findViewById(R.id.btnCancel);

            //set text
            title.setText(getString(R.string.confirmation));
            msg.setText(getString(R.string.Areyousuretosubmit));
            buttonYes.setText(getString(R.string.Yes));
            buttonNo.setText(getString(R.string.No));

            //onclick listener
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first and the expiry is checked again, because time
                    // may have passed while the dialog was open.
                    alertDialog.dismiss();
                    long expiryTime = Utility.getExpiryTime(SharedPrefManager.getExpirationTime());

                    if(expiryTime <= 0){
                        logoutPopup();
                    }
                    else {
                        //EVE4
                        if (getIntent().getExtras().getString("DescriptionHint").equalsIgnoreCase(getString(R.string.descriptionofundesiredevent))) {
                            // The DescriptionHint extra decides the incident type. The
                            // undesired-event hint gives EVE4 and the dangerous act/condition hint
                            // gives EVE5. If it matches neither, no request is made. The clicked
                            // view travels along so the later messages have a view to attach to.
                            Utility.updateTokenValidator(ActivityEnvironmentConfirmTag.this, ActivityEnvironmentConfirmTag.this, view, "InsertEVEReportingEVE4");
                        }
                        //EVE5
                        else if (getIntent().getExtras().getString("DescriptionHint").equalsIgnoreCase(getString(R.string.descriptionofdangerousactcondiions))) {
                            Utility.updateTokenValidator(ActivityEnvironmentConfirmTag.this, ActivityEnvironmentConfirmTag.this, view, "InsertEVEReportingEVE5");
                        }
                    }
                }
            });

            // No only closes the dialog. It still re-checks expiry so an expired session leads to
            // logout rather than back to the form.
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    long expiryTime = Utility.getExpiryTime(SharedPrefManager.getExpirationTime());

                    if(expiryTime <= 0){
                        logoutPopup();
                    }
                }
            });

            //show
            dialogLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Fullscreen flag is set on the dialog's own root view before it is attached and
            // shown.
            alertDialog.setView(dialogLayout);
            alertDialog.show();
        }
    }

    //save EVE safety reporting to server
    private void saveEVESafetyReporting(final View view, String incidentType){
        // A progress indicator is shown before the request. Each path that ends in this method,
        // the callback's two outcomes and the catch below, dismisses it.
        Utility.showProgress(ActivityEnvironmentConfirmTag.this);

        try{
            //called to get json
            objJsonInput = new JSONObject();
            // Body fields come from stored preferences and Intent extras. getString returns null
            // for missing extras, and put with a null value leaves that key out of the JSON
            // object.
            objJsonInput.put("userCode",sharedPreferences.getString("EmployeeID",""));
            // incidentType is "EVE4" or "EVE5", chosen by callTargetAsyncTask from the action
            // name.
            objJsonInput.put("IncidentType",incidentType);
            objJsonInput.put("IncidentTitle",getIntent().getExtras().getString("IncidentTitle"));
            objJsonInput.put("PlantCode",getIntent().getExtras().getString("PlantCode"));
            objJsonInput.put("FunctionCode",getIntent().getExtras().getString("FunctionCode"));
            objJsonInput.put("SubFunctionCode",getIntent().getExtras().getString("SubfunctionCode"));
            objJsonInput.put("Category",getIntent().getExtras().getString("Category"));
            objJsonInput.put("OtherCategory",getIntent().getExtras().getString("OtherCategory"));
            objJsonInput.put("Incident",getIntent().getExtras().getString("Description"));
            objJsonInput.put("Prority",getIntent().getExtras().getString("Criticality"));
            // The tagged image goes to the server as it was received in the extras. HasImage is
            // forwarded as a string, not a boolean.
            objJsonInput.put("TaggedImage",getIntent().getExtras().getString("TaggedImage"));
            objJsonInput.put("HasImage",getIntent().getExtras().getString("HasImage"));

            //API call
            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                // Runs with the raw response text. An empty string is treated as no response.
                // Otherwise the reply must be an object with an EVEReporting array whose first
                // element has IncidentNo.
                @Override
                public void processFinish(String result) throws JSONException {
                    //if service is reachable
                    if(result.length() > 0){
                        // Malformed JSON, a missing EVEReporting array or an empty array throws
                        // JSONException out of processFinish before the progress dismissal below
                        // is reached.
                        objJsonData = new JSONObject(result);
                        objJsonArray = objJsonData.getJSONArray("EVEReporting");

                        // IncidentNo "0" (compared case-insensitively) is taken as a failed
                        // insert; any other value is the new tag number shown in the rating popup.
                        String incidentTag = objJsonArray.getJSONObject(0).getString("IncidentNo");
                        //success
                        if(!incidentTag.equalsIgnoreCase("0")){
                            // The rating flow starts only after a successful insert, with the same
                            // view passed on for later messages.
                            showSuccess(incidentTag,view);
                        }
                        else {
                            Utility.displayMessage(view,"error occurred during add incident");
                        }
                    }
                    //service not reachable
                    else {
                        Utility.displayMessage(view,"Service not reachable,Try Again.");
                    }
                    // Dismisses progress for both the success and the error outcomes handled
                    // above.
                    Utility.dismissProgress();
                }
            }).execute(GeneralMethods.url+"/InsertEVEReporting",objJsonInput.toString(),SharedPrefManager.getJWTAccessToken());
        }
        catch (Exception ex){
            // Catches JSON building or task start failures so the progress indicator does not stay
            // on screen; the user sees no message here.
            Utility.dismissProgress();
        }
    }

    //show success message
    private void showSuccess(String tagNumber,final View view){
        try {
            //initialize
            ratingPerformance = "";
            // All ratings and the comment are cleared so a reused activity does not carry earlier
            // choices into a new popup.
            ratingNavigation = "";
            ratingOverall = "";
            comment = "";

            //create dialog
            // Kept in the field too, so the save call can close it.
            alertDialog = new AlertDialog.Builder(ActivityEnvironmentConfirmTag.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
            // The popup cannot be dismissed by back or by tapping outside; it closes only through
            // its done or cancel paths.
            alertDialog.setCancelable(false);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.content_success_popup_rating, null);
            alertDialog.setView(dialogLayout);
            TextView msg = (TextView) dialogLayout.findViewById(R.id.lblSuccessMsg);
            TextView incNo = (TextView) dialogLayout.findViewById(R.id.lbTagNumber);
            Button buttonNo = (Button) dialogLayout.findViewById(R.id.btnCancel);
            Button buttonYes = (Button) dialogLayout.findViewById(R.id.btnDone);
            TextView lbTitle = (TextView)dialogLayout.findViewById(R.id.title);

            //rating status image
            imgStar1 = (ImageView) dialogLayout.findViewById(R.id.imgStar1);
            // Star views are found in the freshly inflated layout. The fields are replaced each
            // time, so the listeners below act on this popup's stars.
            imgStar2 = (ImageView) dialogLayout.findViewById(R.id.imgStar2);
            imgStar3 = (ImageView) dialogLayout.findViewById(R.id.imgStar3);
            imgStar4 = (ImageView) dialogLayout.findViewById(R.id.imgStar4);
            imgStar5 = (ImageView) dialogLayout.findViewById(R.id.imgStar5);

            //rating status image
            imgStar6 = (ImageView) dialogLayout.findViewById(R.id.imgStar6);
            imgStar7 = (ImageView) dialogLayout.findViewById(R.id.imgStar7);
            imgStar8 = (ImageView) dialogLayout.findViewById(R.id.imgStar8);
            imgStar9 = (ImageView) dialogLayout.findViewById(R.id.imgStar9);
            imgStar10 = (ImageView) dialogLayout.findViewById(R.id.imgStar10);

            //rating status image
            imgStar11 = (ImageView) dialogLayout.findViewById(R.id.imgStar11);
            imgStar12 = (ImageView) dialogLayout.findViewById(R.id.imgStar12);
            imgStar13 = (ImageView) dialogLayout.findViewById(R.id.imgStar13);
            imgStar14 = (ImageView) dialogLayout.findViewById(R.id.imgStar14);
            imgStar15 = (ImageView) dialogLayout.findViewById(R.id.imgStar15);

            //done button
            Button buttonYesRating = (Button) dialogLayout.findViewById(R.id.btnDone);
            // Same btnDone and btnCancel views as buttonYes and buttonNo above. The listeners are
            // attached through these rating-named references.
            Button buttonNoRating = (Button) dialogLayout.findViewById(R.id.btnCancel);

            //comments
            edtComment = (EditText) dialogLayout.findViewById(R.id.edtComment);
            // Reads the new EditText right after inflation, before the user can type. The done
            // handler reads it again before saving.
            comment = edtComment.getText().toString().trim();


            // Shows the server's incident number after the localized tag-number label, for example
            // label + ". " + the returned IncidentNo.
            incNo.setText(getString(R.string.tagnumber)+". "+tagNumber);

            //onclick listener
            imgStar1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar1.setImageResource(R.drawable.ic_star);
                    imgStar2.setImageResource(R.drawable.ic_star);
                    imgStar3.setImageResource(R.drawable.ic_star);
                    imgStar4.setImageResource(R.drawable.ic_star);
                    imgStar5.setImageResource(R.drawable.ic_star);
                    // Each star in a group first clears all five stars of that group, then fills
                    // stars 1 to N and stores N. For example, tapping star 3 fills stars 1, 2 and
                    // 3 and sets the rating to "3". Tapping a lower star after a higher one
                    // shrinks the selection the same way.
                    ratingPerformance = "1";
                    if(ratingPerformance.equalsIgnoreCase("1")) {
                        imgStar1.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar1.setImageResource(R.drawable.ic_star);
                    imgStar2.setImageResource(R.drawable.ic_star);
                    imgStar3.setImageResource(R.drawable.ic_star);
                    imgStar4.setImageResource(R.drawable.ic_star);
                    imgStar5.setImageResource(R.drawable.ic_star);
                    ratingPerformance = "2";
                    if(ratingPerformance.equalsIgnoreCase("2")) {
                        imgStar1.setImageResource(R.drawable.ic_star_filled);
                        imgStar2.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar1.setImageResource(R.drawable.ic_star);
                    imgStar2.setImageResource(R.drawable.ic_star);
                    imgStar3.setImageResource(R.drawable.ic_star);
                    imgStar4.setImageResource(R.drawable.ic_star);
                    imgStar5.setImageResource(R.drawable.ic_star);
                    ratingPerformance = "3";
                    if(ratingPerformance.equalsIgnoreCase("3")) {
                        imgStar1.setImageResource(R.drawable.ic_star_filled);
                        imgStar2.setImageResource(R.drawable.ic_star_filled);
                        imgStar3.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar1.setImageResource(R.drawable.ic_star);
                    imgStar2.setImageResource(R.drawable.ic_star);
                    imgStar3.setImageResource(R.drawable.ic_star);
                    imgStar4.setImageResource(R.drawable.ic_star);
                    imgStar5.setImageResource(R.drawable.ic_star);
                    ratingPerformance = "4";
                    if(ratingPerformance.equalsIgnoreCase("4")) {
                        imgStar1.setImageResource(R.drawable.ic_star_filled);
                        imgStar2.setImageResource(R.drawable.ic_star_filled);
                        imgStar3.setImageResource(R.drawable.ic_star_filled);
                        imgStar4.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar1.setImageResource(R.drawable.ic_star);
                    imgStar2.setImageResource(R.drawable.ic_star);
                    imgStar3.setImageResource(R.drawable.ic_star);
                    imgStar4.setImageResource(R.drawable.ic_star);
                    imgStar5.setImageResource(R.drawable.ic_star);
                    ratingPerformance = "5";
                    if(ratingPerformance.equalsIgnoreCase("5")) {
                        imgStar1.setImageResource(R.drawable.ic_star_filled);
                        imgStar2.setImageResource(R.drawable.ic_star_filled);
                        imgStar3.setImageResource(R.drawable.ic_star_filled);
                        imgStar4.setImageResource(R.drawable.ic_star_filled);
                        imgStar5.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            /////IMAGE 6 STARTS///////////////////

            //onclick listener
            imgStar6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar6.setImageResource(R.drawable.ic_star);
                    imgStar7.setImageResource(R.drawable.ic_star);
                    imgStar8.setImageResource(R.drawable.ic_star);
                    imgStar9.setImageResource(R.drawable.ic_star);
                    imgStar10.setImageResource(R.drawable.ic_star);
                    // Navigation group: stars 6 to 10 stand for ratings 1 to 5. Tapping star 6
                    // stores "1" and fills only star 6.
                    ratingNavigation = "1";
                    if(ratingNavigation.equalsIgnoreCase("1")) {
                        imgStar6.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar6.setImageResource(R.drawable.ic_star);
                    imgStar7.setImageResource(R.drawable.ic_star);
                    imgStar8.setImageResource(R.drawable.ic_star);
                    imgStar9.setImageResource(R.drawable.ic_star);
                    imgStar10.setImageResource(R.drawable.ic_star);
                    ratingNavigation = "2";
                    if(ratingNavigation.equalsIgnoreCase("2")) {
                        imgStar6.setImageResource(R.drawable.ic_star_filled);
                        imgStar7.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar6.setImageResource(R.drawable.ic_star);
                    imgStar7.setImageResource(R.drawable.ic_star);
                    imgStar8.setImageResource(R.drawable.ic_star);
                    imgStar9.setImageResource(R.drawable.ic_star);
                    imgStar10.setImageResource(R.drawable.ic_star);
                    ratingNavigation = "3";
                    if(ratingNavigation.equalsIgnoreCase("3")) {
                        imgStar6.setImageResource(R.drawable.ic_star_filled);
                        imgStar7.setImageResource(R.drawable.ic_star_filled);
                        imgStar8.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar6.setImageResource(R.drawable.ic_star);
                    imgStar7.setImageResource(R.drawable.ic_star);
                    imgStar8.setImageResource(R.drawable.ic_star);
                    imgStar9.setImageResource(R.drawable.ic_star);
                    imgStar10.setImageResource(R.drawable.ic_star);
                    ratingNavigation = "4";
                    if(ratingNavigation.equalsIgnoreCase("4")) {
                        imgStar6.setImageResource(R.drawable.ic_star_filled);
                        imgStar7.setImageResource(R.drawable.ic_star_filled);
                        imgStar8.setImageResource(R.drawable.ic_star_filled);
                        imgStar9.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar6.setImageResource(R.drawable.ic_star);
                    imgStar7.setImageResource(R.drawable.ic_star);
                    imgStar8.setImageResource(R.drawable.ic_star);
                    imgStar9.setImageResource(R.drawable.ic_star);
                    imgStar10.setImageResource(R.drawable.ic_star);
                    ratingNavigation = "5";
                    if(ratingNavigation.equalsIgnoreCase("5")) {
                        imgStar6.setImageResource(R.drawable.ic_star_filled);
                        imgStar7.setImageResource(R.drawable.ic_star_filled);
                        imgStar8.setImageResource(R.drawable.ic_star_filled);
                        imgStar9.setImageResource(R.drawable.ic_star_filled);
                        imgStar10.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            //////////////////////////IMAGE 6 ENDS//////////////////////////////////////

            //////////////////////////IMAGE 11 STARTS//////////////////////////////////////

            //onclick listener
            imgStar11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar11.setImageResource(R.drawable.ic_star);
                    imgStar12.setImageResource(R.drawable.ic_star);
                    imgStar13.setImageResource(R.drawable.ic_star);
                    imgStar14.setImageResource(R.drawable.ic_star);
                    imgStar15.setImageResource(R.drawable.ic_star);
                    // Overall group: stars 11 to 15 stand for ratings 1 to 5, with the same
                    // clear-then-fill steps as the other two groups.
                    ratingOverall = "1";
                    if(ratingOverall.equalsIgnoreCase("1")) {
                        imgStar11.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar11.setImageResource(R.drawable.ic_star);
                    imgStar12.setImageResource(R.drawable.ic_star);
                    imgStar13.setImageResource(R.drawable.ic_star);
                    imgStar14.setImageResource(R.drawable.ic_star);
                    imgStar15.setImageResource(R.drawable.ic_star);
                    ratingOverall = "2";
                    if(ratingOverall.equalsIgnoreCase("2")) {
                        imgStar11.setImageResource(R.drawable.ic_star_filled);
                        imgStar12.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar13.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar11.setImageResource(R.drawable.ic_star);
                    imgStar12.setImageResource(R.drawable.ic_star);
                    imgStar13.setImageResource(R.drawable.ic_star);
                    imgStar14.setImageResource(R.drawable.ic_star);
                    imgStar15.setImageResource(R.drawable.ic_star);
                    ratingOverall = "3";
                    if(ratingOverall.equalsIgnoreCase("3")) {
                        imgStar11.setImageResource(R.drawable.ic_star_filled);
                        imgStar12.setImageResource(R.drawable.ic_star_filled);
                        imgStar13.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar14.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar11.setImageResource(R.drawable.ic_star);
                    imgStar12.setImageResource(R.drawable.ic_star);
                    imgStar13.setImageResource(R.drawable.ic_star);
                    imgStar14.setImageResource(R.drawable.ic_star);
                    imgStar15.setImageResource(R.drawable.ic_star);
                    ratingOverall = "4";
                    if(ratingOverall.equalsIgnoreCase("4")) {
                        imgStar11.setImageResource(R.drawable.ic_star_filled);
                        imgStar12.setImageResource(R.drawable.ic_star_filled);
                        imgStar13.setImageResource(R.drawable.ic_star_filled);
                        imgStar14.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            imgStar15.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgStar11.setImageResource(R.drawable.ic_star);
                    imgStar12.setImageResource(R.drawable.ic_star);
                    imgStar13.setImageResource(R.drawable.ic_star);
                    imgStar14.setImageResource(R.drawable.ic_star);
                    imgStar15.setImageResource(R.drawable.ic_star);
                    ratingOverall = "5";
                    if(ratingOverall.equalsIgnoreCase("5")) {
                        imgStar11.setImageResource(R.drawable.ic_star_filled);
                        imgStar12.setImageResource(R.drawable.ic_star_filled);
                        imgStar13.setImageResource(R.drawable.ic_star_filled);
                        imgStar14.setImageResource(R.drawable.ic_star_filled);
                        imgStar15.setImageResource(R.drawable.ic_star_filled);
                    }
                }
            });

            //////////////////////////IMAGE 11 ENDS//////////////////////////////////////

            //click button done
            buttonYesRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup stays open on expiry too; logoutPopup is shown over it.
                    long expiryTime = Utility.getExpiryTime(SharedPrefManager.getExpirationTime());

                    if(expiryTime <= 0){
                        logoutPopup();
                    }
                    else {
                        //set text
                        comment = edtComment.getText().toString().trim();

                        //if rating performance not given
                        if (ratingPerformance.equalsIgnoreCase("")) {
                            // The three checks run in order, and the first missing rating stops
                            // the save with one shared message. The comment may stay empty.
                            Utility.displayMessage(v, getString(R.string.pleasefillratings));
                        }
                        //if rating navigation not given
                        else if (ratingNavigation.equalsIgnoreCase("")) {
                            Utility.displayMessage(v, getString(R.string.pleasefillratings));
                        }
                        //if rating overall not given
                        else if (ratingOverall.equalsIgnoreCase("")) {
                            Utility.displayMessage(v, getString(R.string.pleasefillratings));
                        } else {
                            // Passes the outer view from showSuccess, not the clicked button, so
                            // SaveRatingDetails shows its messages on the main screen's view. The
                            // action name must match the branch in callTargetAsyncTask.
                            Utility.updateTokenValidator(ActivityEnvironmentConfirmTag.this, ActivityEnvironmentConfirmTag.this, view, "SaveRatingDetails");
                        }
                    }
                }
            });

            //click button cancel
            buttonNoRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel skips the ratings entirely but still needs a live session before
                    // going on to the dashboard.
                    long expiryTime = Utility.getExpiryTime(SharedPrefManager.getExpirationTime());

                    if(expiryTime <= 0){
                        logoutPopup();
                    }
                    else {
                        //close popup
                        alertDialog.dismiss();

                        //open page
                        Intent intent = new Intent(ActivityEnvironmentConfirmTag.this, ActivityDashboard.class);
                        // NEW_TASK with CLEAR_TASK starts the dashboard in a fresh task, so back
                        // does not return to this screen or the form before it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            //show
            alertDialog.show();
        }
        catch (Exception ex){
            Log.e("Error",ex.getLocalizedMessage());
        }
    }

    //Save rating details
    private void SaveRatingDetails(final View view, final AlertDialog alertDialog){
        // alertDialog is the parameter passed from callTargetAsyncTask, which hides the field of
        // the same name. The body uses the three ratings and the comment that the done handler
        // checked and read just before.
        try {
            Utility.showProgress(ActivityEnvironmentConfirmTag.this);
            //called to get json
            objJsonInput = new JSONObject();
            // SGID comes from the stored user preferences; a missing value is sent as an empty
            // string.
            objJsonInput.put("SGID",sharedPreferences.getString("SGID",""));
            // Q1, Q2 and Q3 carry performance, navigation and overall in that order, each as "1"
            // to "5".
            objJsonInput.put("Q1",ratingPerformance);
            objJsonInput.put("Q2",ratingNavigation);
            objJsonInput.put("Q3",ratingOverall);
            objJsonInput.put("comment",comment);

            //API call
            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                @Override
                public void processFinish(String result) throws JSONException {
                    // Empty text means no response. Otherwise the reply needs a Rating array whose
                    // first element has a Success field.
                    if (result.length() > 0) {
                        objJsonData = new JSONObject(result);
                        objJsonArray = objJsonData.getJSONArray("Rating");

                        // Only an exact, case-sensitive "S" counts as saved. Then the popup closes
                        // and the dashboard opens in a cleared task, as the cancel button also
                        // does.
                        if (objJsonArray.getJSONObject(0).getString("Success").equals("S")) {
                            alertDialog.dismiss();
                            //open page
                            Intent intent = new Intent(ActivityEnvironmentConfirmTag.this, ActivityDashboard.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            // On failure the rating popup stays open, so the user can press done
                            // again.
                            Utility.displayMessage(view,getString(R.string.Erroroccurred));
                        }
                    } else {
                        Utility.displayMessage(view,"Service not reachable,Try Again.");
                    }
                    Utility.dismissProgress();
                }
            }).execute(GeneralMethods.url + "/SaveRatingDetails", objJsonInput.toString(),SharedPrefManager.getJWTAccessToken());

        } catch (Exception ex) {
            // Dismisses progress if building the body or starting the task throws; nothing is
            // shown to the user.
            Utility.dismissProgress();
        }
    }

    //open image
    public void click_Image(View view){
        // public with a single View parameter, the shape a layout onClick attribute needs. Shows
        // the tagged image from the extras if there is one.
        long expiryTime = Utility.getExpiryTime(SharedPrefManager.getExpirationTime());

        if(expiryTime <= 0){
            logoutPopup();
        }
        else {
            // Both an empty string and the literal text "null" count as no image. A missing extra
            // reaches equalsIgnoreCase as null and throws.
            if (getIntent().getExtras().getString("TaggedImage").equalsIgnoreCase("") || getIntent().getExtras().getString("TaggedImage").equalsIgnoreCase("null")) {
                Utility.displayMessage(view, getString(R.string.imagenotfound));
            } else {
                //decode base64 image
                image = decodeSampledBitmapFromResource(Base64.decode(getIntent().getExtras().getString("TaggedImage").getBytes(), Base64.DEFAULT), 1024, 768);
                // Reads the image field just set above, so the decode must finish before the popup
                // is built.
                showImagePopup();
            }
        }
    }

    //decode a downsampled bitmap
    public static Bitmap decodeSampledBitmapFromResource(byte[] imagebytes,
                                                         int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: with inJustDecodeBounds set, decodeByteArray returns no bitmap and only
        // fills outWidth and outHeight in options.
        options.inJustDecodeBounds = true;
        // Both passes read the same byte array, so the caller's bytes must not change between
        // them.
        BitmapFactory.decodeByteArray(imagebytes, 0, imagebytes.length, options);

        // Calculate inSampleSize

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set

        options.inJustDecodeBounds = false;
        // Second pass with bounds-only turned off actually decodes, shrinking each side by
        // inSampleSize. The result can be null if the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(imagebytes, 0, imagebytes.length,
                options);
    }

    //calculate inSampleSize
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image

        final int height = options.outHeight;

        // Uses the size filled in by the bounds-only decode; options must come from that first
        // pass.
        final int width = options.outWidth;

        // 1 means full size. The value only grows if the image exceeds the request in height or in
        // width.
        int inSampleSize = 1;

        // Worked example with a 4000 by 3000 image and a 1024 by 768 request: halfWidth is 2000
        // and halfHeight is 1500. With 1, 1500 > 768 and 2000 > 1024, so it becomes 2. With 2, 750
        // is not above 768, so it stops at 2 and the decode gives 2000 by 1500. An 800 by 600
        // image skips the loop and stays at 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;

            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of
            // 2 and keeps both

            // height and width larger than the requested height and width.

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {

                // Doubling keeps the value a power of two. Both halved sides must still be above
                // the request, so the decoded image stays at least the requested size in each
                // dimension.
                inSampleSize *= 2;
            }
        }

        // Returns 1 when no downsampling is needed; the result is never below 1.
        return inSampleSize;

    }

    //show tag image
    private void showImagePopup(){
        //open confirmation popup
        final AlertDialog alertDialog = new AlertDialog.Builder(ActivityEnvironmentConfirmTag.this,android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
        // The dialog is a local final variable, so the image popup never replaces the alertDialog
        // field that the rating save relies on.
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.layout_anomaly_observe, null);
        ImageView imgAnomaly = (ImageView)dialogLayout.findViewById(R.id.imgAnomaly);
        Button buttonDone = (Button) dialogLayout.findViewById(R.id.btnDone);

        //image
        imgAnomaly.setImageBitmap(image);

        //show
        dialogLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Fullscreen flag is set on the root view before it is attached, as the confirmation
        // dialog does.
        alertDialog.setView(dialogLayout);
        alertDialog.show();

        //onclick listener
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the popup; the decoded bitmap stays in the image field
                // until the next click_Image.
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Layout resource for this screen; onCreate's lookups need the ids below to exist in it.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_environment_confirm_tag;
    }

    //request a new access token, then continue with the given action
    @Override
    public void updateAccessToken(View view, Context context, String action) {
        //update access token
        NewAccessTokenAsyncTask.getNewAccessToken(view, context, this, action);
    }

    /**
     * Ignores the given view and context and shows the expiry dialog on this activity.
     */
    @Override
    public void showDialogueOnSessionExpire(View view, Context context) {
        // The same dialog appears for every action that reaches this callback.
        Utility.sessionExpiredDialogue(this);
    }

    /**
     * Maps action names to network calls, compared case-insensitively. The names are the ones
     * passed to Utility.updateTokenValidator by the confirm and rating handlers. An unknown name
     * does nothing.
     */
    @Override
    public void callTargetAsyncTask(View view, String actionName) {

        if(actionName.equalsIgnoreCase("SaveRatingDetails")){
            // Passes the alertDialog field, which showSuccess has set to the rating popup by the
            // time this action can be requested, so that popup is the one dismissed on success.
            SaveRatingDetails(view,alertDialog);
        }
        else if(actionName.equalsIgnoreCase("InsertEVEReportingEVE4")){
            // EVE4 and EVE5 share one save method; only the IncidentType value in the body
            // differs.
            saveEVESafetyReporting(view,"EVE4");
        }
        else if(actionName.equalsIgnoreCase("InsertEVEReportingEVE5")){
            saveEVESafetyReporting(view,"EVE5");
        }
    }
}
