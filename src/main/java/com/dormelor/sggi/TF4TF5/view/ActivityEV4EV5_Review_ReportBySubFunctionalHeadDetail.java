/*
 * Collects a sub-functional head's review of one environment event and posts it to a web service.
 * A shared spinner listener copies each selection into a string field, three button handlers set
 * the criticality, and the remaining answers stay in the text fields until a save reads them.
 * clickSubmit validates those values, asks for confirmation, then hands the activity to
 * Utility.updateTokenValidator with either "Accepted" or an empty status. When callTargetAsyncTask
 * is invoked through TokenSessionManager, it routes that status to one of two saves. The accepted
 * save posts the full assessment with the JWT access token; the rejected save sends only the
 * reference number and remarks.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPost;
import com.dormelor.sggi.TF4TF5.misc.Helper.NewAccessTokenAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.TokenSessionManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail extends BaseActivity implements TokenSessionManager {
    private ImageView back;
    private Button btnSubmit,btnHigh,btnMedium, btnLow;
    private Spinner spnStatus, spnProbability, spnResource, spnSeverity = null;
    private EditText txtAnalysis, txtCorrection, txtPermanentAction, txtSubfunctionRemarks;
    /**
     * Empty means the last validation passed. validateInput rewrites it and clickSubmit reads it
     * straight afterwards.
     */
    private String errorMessage = "";
    private JSONObject objJsonInput = null;
    private JSONObject objJsonData = null;
    private JSONArray objJsonArray = null;
    /**
     * Text of the current spinner selections, empty until that spinner's listener first fires.
     * validateInput treats both "" and the "Select" placeholder as not chosen.
     */
    private String status = "", probability = "", resource = "", severity = "";
    private ArrayList<String> objSpinner = null;
    /**
     * Stays empty until one of the three criticality buttons is clicked. It holds the localized
     * resource string, so the value posted follows the device language.
     */
    private String criticality = "";
    private TextView lbTitle;
    private Group grpApprove;
    private SharedPreferences sharedPreferences = null;
    private String strEV_Type = "", strUserRole = "", strRefNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view lookups below assume the content view is already set by the time super.onCreate
        // returns; otherwise they would be null.
        back = findViewById(R.id.back_arrow);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lbTitle = findViewById(R.id.lbTitle);
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        strUserRole = sharedPreferences.getString("role", "");

        txtAnalysis = findViewById(R.id.txtAnalysis);
        txtCorrection = findViewById(R.id.txtCorrection);
        txtPermanentAction = findViewById(R.id.txtPermanentAction);
        txtSubfunctionRemarks = findViewById(R.id.txtSubfunctionRemarks);
        spnStatus = findViewById(R.id.spnStatus);
        spnProbability = findViewById(R.id.spnProbability);
        spnResource = findViewById(R.id.spnResource);
        spnSeverity = findViewById(R.id.spnSeverity);
        btnHigh = findViewById(R.id.high);
        btnMedium =findViewById(R.id.medium);
        btnLow = findViewById(R.id.low);
        grpApprove = findViewById(R.id.approve_group);
        btnSubmit = findViewById(R.id.btnSubmit);
        // Each spinner gets its own listener instance, but all of them dispatch on the parent's
        // id, so one class serves all four.
        spnStatus.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        spnProbability.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        spnResource.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        spnSeverity.setOnItemSelectedListener(new CustomOnItemSelectedListener());
    }

    /**
     * Marks High as chosen and resets the other two buttons' backgrounds and text colours, so only
     * one button looks pressed at a time.
     */
    public void click_criticalityHigh(View view) {

        btnHigh.setBackgroundResource(R.drawable.gradient_btn_pressed_low);
        btnHigh.setTextColor(Color.parseColor("#FFFFFF"));

        btnMedium.setBackgroundResource(R.drawable.gradient_btn_normal);
        btnMedium.setTextColor(Color.parseColor("#000000"));

        btnLow.setBackgroundResource(R.drawable.gradient_btn_high);
        btnLow.setTextColor(Color.parseColor("#000000"));

        criticality = getString(R.string.High);
    }

    public void click_criticalityMedium(View view) {
        btnHigh.setBackgroundResource(R.drawable.graient_btn_low);
        btnHigh.setTextColor(Color.parseColor("#000000"));

        btnMedium.setBackgroundResource(R.drawable.gradient_btn_pressed);
        btnMedium.setTextColor(Color.parseColor("#FFFFFF"));

        btnLow.setBackgroundResource(R.drawable.gradient_btn_high);
        btnLow.setTextColor(Color.parseColor("#000000"));

        criticality = getString(R.string.Medium);

    }

    public void click_criticalityLow(View view) {
        btnHigh.setBackgroundResource(R.drawable.graient_btn_low);
        btnHigh.setTextColor(Color.parseColor("#000000"));

        btnMedium.setBackgroundResource(R.drawable.gradient_btn_normal);
        btnMedium.setTextColor(Color.parseColor("#000000"));

        btnLow.setBackgroundResource(R.drawable.gradient_btn_pressed_high);
        btnLow.setTextColor(Color.parseColor("#FFFFFF"));

        criticality = getString(R.string.Low);

    }

    // get the selected dropdown list value
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (parent.getId() == R.id.spnStatus) {
                status = parent.getItemAtPosition(pos).toString();
                if (status != null) {
                    // Only the exact texts "Accepted" and "Rejected" change the approval group;
                    // any other selection, such as "Select", leaves its visibility as it was.
                    if (status != null && "Accepted".equals(status)) {
                        grpApprove.setVisibility(View.VISIBLE);
                    } else if (status != null && "Rejected".equals(status)) {
                        grpApprove.setVisibility(View.GONE);
                    }
                }
            } else if (parent.getId() == R.id.spnProbability) {
                probability = parent.getItemAtPosition(pos).toString();
            } else if (parent.getId() == R.id.spnResource) {
                resource = parent.getItemAtPosition(pos).toString();
            } else if (parent.getId() == R.id.spnSeverity) {
                severity = parent.getItemAtPosition(pos).toString();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    // validate and ask for confirmation before submitting the review
    public void clickSubmit(final View view) {
        // validateInput must run first because it fills errorMessage. A non-empty message is shown
        // and no confirmation dialog opens.
        validateInput();
        if (errorMessage.length() > 0) {
            Utility.displayMessage(view, errorMessage);
        } else {
            //status based alert dialog
            final AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar
            ).create();

            // inflating the alert dialog layout
            View dialogLayout = getLayoutInflater().inflate(R.layout.layout_confirm, null);

            // init the alert dialog views
            final TextView title = (TextView) dialogLayout.findViewById(R.id.title);
            final TextView txtMessage = (TextView) dialogLayout.findViewById(R.id.textView5);
            final Button btnDone = (Button) dialogLayout.findViewById(R.id.btnDone);
            final Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);

            // set text to the dynamic text view
            title.setText(getString(R.string.confirmation));
            txtMessage.setText(getString(R.string.Areyousuretosubmit));
            btnDone.setText(getString(R.string.Yes));
            btnCancel.setText(getString(R.string.No));
            //on positive button validate the token and save as per status value
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Only "Accepted" or an empty string is passed on. callTargetAsyncTask below
                    // treats every value other than "Accepted" as a rejection, so the empty string
                    // leads to the rejected save.
                    if (status.equalsIgnoreCase("Accepted")) {
                        Utility.updateTokenValidator(ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail.this, ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail.this, view, "Accepted");
                    } else {
                        Utility.updateTokenValidator(ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail.this, ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail.this, view, "");
                    }
                }
            });

            // dismiss alert dialog
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });


            // set the custom layout
            dialogLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            alertDialog.setView(dialogLayout);
            alertDialog.show();
        }
    }

    // Save sub functional review EV Data Accepted Status
    private void saveSubfunctionalDataAccepted(final View view) {
        // The progress indicator is dismissed on every shown path: after a reply is handled, or in
        // the catch if building the request throws. A missing extras bundle, for example, fails
        // here with a null pointer and lands in that catch.
        Utility.showProgress(this);
        try {
            objJsonInput = new JSONObject();
            objJsonInput.put("refno", getIntent().getExtras().getString("refno"));
            objJsonInput.put("Occurance", probability);
            objJsonInput.put("Resource", resource);
            objJsonInput.put("Serverity", severity);
            objJsonInput.put("Analysis", txtAnalysis.getText());
            objJsonInput.put("Correction", txtCorrection.getText());
            objJsonInput.put("Action", txtPermanentAction.getText());
            objJsonInput.put("comment", txtSubfunctionRemarks.getText());
            objJsonInput.put("criticality", criticality);
            Log.d("JSON", String.valueOf(objJsonInput));

            // Unlike the rejected save, this request also carries the JWT access token from
            // SharedPrefManager.
            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                @Override
                public void processFinish(String output) throws JSONException {
                    // An empty reply is treated as the service being unreachable rather than as a
                    // failure reported by the service.
                    if (output.length() > 0) {
                        objJsonData = new JSONObject(output);
                        objJsonArray = objJsonData.getJSONArray("UpdateEnvironmentEvent");
                        // Success requires the reply's UpdateEnvironmentEvent array to hold, as
                        // its first element, an object whose Success field is exactly "S". Any
                        // other value shows the generic error message.
                        if (objJsonArray.getJSONObject(0).getString("Success").equals("S")) {

                        } else {
                            Utility.displayMessage(view, getString(R.string.Erroroccurred));
                        }
                    } else {
                        Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
                    }
                    Utility.dismissProgress();
                }
            }).execute("UpdateEnvironmentEvent", objJsonInput.toString(), SharedPrefManager.getJWTAccessToken());
        } catch (Exception e) {
            Utility.dismissProgress();
        }

    }

    // Save sub functional review EV Data Rejected Status
    private void saveSubfunctionalDataRejected(final View view) {
        Utility.showProgress(this);
        try {
            objJsonInput = new JSONObject();
            // A rejection sends only the reference number and the remarks. This matches
            // validateInput, which asks only for remarks when the status is not Accepted.
            objJsonInput.put("refno", getIntent().getExtras().getString("refno"));
            objJsonInput.put("comment", txtSubfunctionRemarks.getText());
            Log.d("JSON", String.valueOf(objJsonInput));

            new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String output) throws JSONException {
                    if (output.length() > 0) {
                        objJsonData = new JSONObject(output);
                        objJsonArray = objJsonData.getJSONArray("UpdateEnvironmentEvent1");
                        if (objJsonArray.getJSONObject(0).getString("Success").equals("S")) {

                        } else {
                            Utility.displayMessage(view, getString(R.string.Erroroccurred));
                        }
                    } else {
                        Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
                    }
                    Utility.dismissProgress();
                }
            }).execute("UpdateEnvironmentEvent1", objJsonInput.toString());
        } catch (Exception e) {
            Utility.dismissProgress();
        }

    }

    // Validate input fields
    private void validateInput() {
        // Cleared on each call so that a message from an earlier failed attempt cannot block a
        // now-valid submit.
        errorMessage = "";
        // Checks run in a fixed order and stop at the first failure, so only one message is shown
        // at a time. A spinner still on its "Select" placeholder counts as empty. A rejection
        // sends only the remarks, so only they are asked for.
        if (status.length() == 0 || "Select".equals(status)) {
            errorMessage = getString(R.string.Please_select_status);
        } else if (!status.equalsIgnoreCase("Accepted")) {
            // For example, with status "Rejected" and empty remarks, the remarks message is set.
            // With remarks filled in, errorMessage stays empty and none of the later checks run.
            if (txtSubfunctionRemarks.length() == 0) {
                errorMessage = "Please enter Sub functional remarks";
            }
        } else if (probability.length() == 0 || "Select".equals(probability)) {
            errorMessage = getString(R.string.Please_select_probability);
        } else if (resource.length() == 0 || "Select".equals(resource)) {
            errorMessage = getString(R.string.Please_select_resource);
        } else if (severity.length() == 0 || "Select".equals(severity)) {
            errorMessage = getString(R.string.Please_select_severity);
        } else if (txtAnalysis.length() == 0) {
            errorMessage = "Please enter analysis";
        } else if (txtCorrection.length() == 0) {
            errorMessage = "Please enter immediate correction";
        } else if (txtPermanentAction.length() == 0) {
            errorMessage = "Please enter permanent action";
        } else if (txtSubfunctionRemarks.length() == 0) {
            errorMessage = "Please enter Sub functional remarks";
        } else if (criticality.length() == 0) {
            // Criticality is checked last, so it is only reported once every field above it has
            // passed.
            errorMessage = getString(R.string.selectcriticality);
        }
    }

    @Override
    public void updateAccessToken(View view, Context context, String reviewStatus) {
        // Passes this activity and the same review status along, so the status survives a token
        // refresh.
        NewAccessTokenAsyncTask.getNewAccessToken(view, context, ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail.this, reviewStatus);
    }

    @Override
    public void showDialogueOnSessionExpire(View view, Context context) {
        Utility.sessionExpiredDialogue(ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail.this);
    }

    @Override
    public void callTargetAsyncTask(View view, String reviewStatus) {
        // The case-insensitive match sends "Accepted" to the full save. Any other value, including
        // the empty string, takes the rejection path.
        if (reviewStatus.equalsIgnoreCase("Accepted")) {
            saveSubfunctionalDataAccepted(view);
        } else {
            saveSubfunctionalDataRejected(view);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_ev4ev5_review_report_by_subfunctionalhead;
    }
}
