/*
 * Lets a user with role "S" review one TF4 or TF5 report, chosen by the "Type" and "RefNo" extras,
 * by picking a status and, for "Accepted", filling in priority, probability, severity, HIRA,
 * action taken and the type-specific choices. Button handlers and one spinner listener write each
 * choice into string fields, which validateInput checks and UpdateTF4AndTF5 turns into a JSON
 * body. Submitting runs submit_ButtonClick, then the click_Confirm dialog, then the token check
 * through this activity's TokenSessionManager callbacks, whose callTargetAsyncTask posts to the
 * endpoint named in strWebapi. Accepted-only views are bound lazily the first time that status is
 * picked, so methods touching them rely on that call having happened. A success reply opens the
 * dashboard and closes this screen.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPost;
import com.dormelor.sggi.TF4TF5.misc.Helper.NewAccessTokenAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.TokenSessionManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields: view references, the str* selections and strWebapi, written by the
 * handlers and read later by validation and upload.
 */
public class ActivityTF4TF5_Review_ReportBySubFunctionalHeadDetail extends BaseActivity implements TokenSessionManager {
    /**
     * Toggle buttons bound lazily in setDataFieldForAcceptedTag, so they stay null until the
     * status spinner first reports "Accepted".
     */
    private Button btnHighPriority, btnMediumPriority, btnLowPriority;
    /**
     * Bound only on the TF5 path of setDataFieldForAcceptedTag.
     */
    private Button btnDone, btnNotDone;
    private Button btnReviewedHIRA, btnNotReviewedHIRA;
    private Button btnHighProbabilityOfOccurence, btnMediumProbabilityOfOccurence, btnLowProbabilityOfOccurence;
    private Button btnExtremSeverity, btnHighSeverity, btnMediumSeverity, btnLowSeverity;
    private EditText edtSubfunctionalHeadRemark, edtActionTaken;
    /**
     * Only the status spinner is bound in onCreate; the others are bound, given listeners and
     * filled once, per type, when Accepted is first chosen.
     */
    private Spinner spnSubFunctonalHeadStatus, spnActivity, spnDetActivity, spnRootCause, spnDetRootCause, spnHazard, spnHazardDetail;
    private ImageView back = null;
    private TextView lbTitle;
    private Group groupTagAccepted, grpTF4, grpTF5;
    private TextView lbHazardDetail;
    private View line_view_HazardDetail;
    private TextView lbSubfunctionalHeadRemark = null;
    /**
     * Current choices, each written by a click handler or the spinner listener; null until the
     * matching control is used, except strPriority, which is seeded from the "Priority" extra.
     */
    private String strStatus, strActivity, strDetActivity, strRootCause, strDetRootCause, strInteracted, strHazard, strHazardDetail, strPriority, strProbabilityOfOccurence, strSeverity, strHIRA;
    private SharedPreferences sharedPreferences = null;
    /**
     * strWebapi is the endpoint name passed first to HttpAsyncTaskPost; set in onCreate and
     * overwritten whenever the status changes to Accepted or Rejected.
     */
    private String strUserRole = "", errorMessage = "", strWebapi = "", strTF_Type = "", strRefNo = "";
    /**
     * objJsonInput is rebuilt on each upload; objJsonData holds the last parsed reply.
     */
    private JSONObject objJsonInput = null, objJsonData = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tf4tf5_review_report_by_subfunctional_head_;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        back = (ImageView) findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        lbTitle = (TextView) findViewById(R.id.lbTitle);
        lbTitle.setText(R.string.report_by_subfunctional_head);

        // Role comes from the "user" preferences file; only "S" together with a TF4 or TF5 type
        // picks a remark field below.
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        strUserRole = sharedPreferences.getString("role", "");
        strTF_Type = getIntent().getStringExtra("Type");
        strRefNo = getIntent().getStringExtra("RefNo");
        // The incoming priority pre-fills the priority toggle once the Accepted fields are bound,
        // and already satisfies the priority check in validateInput without a tap.
        strPriority = getIntent().getStringExtra("Priority");

        // Type is matched by substring, so any value containing "TF4" takes this branch, and TF4
        // wins if a value contains both.
        if (strTF_Type != null && strTF_Type.contains("TF4") && "S".equals(strUserRole)) {
            strWebapi = "UpdateNearMissIncident";
            lbSubfunctionalHeadRemark = (TextView) findViewById(R.id.lbSubfunctionalHeadRemarkTF4);
            edtSubfunctionalHeadRemark = (EditText) findViewById(R.id.edtSubfunctionalHeadRemarkTF4);
        } else if (strTF_Type != null && strTF_Type.contains("TF5") && "S".equals(strUserRole)) {
            strWebapi = "UpdateUnsafeCondition";
            lbSubfunctionalHeadRemark = (TextView) findViewById(R.id.lbSubfunctionalHeadRemarkTF5);
            edtSubfunctionalHeadRemark = (EditText) findViewById(R.id.edtSubfunctionalHeadRemarkTF5);
        }

        // The remark is required for every status in validateInput, so its views are shown here
        // rather than with the Accepted group.
        lbSubfunctionalHeadRemark.setVisibility(View.VISIBLE);
        edtSubfunctionalHeadRemark.setVisibility(View.VISIBLE);

        edtActionTaken = (EditText) findViewById(R.id.edtActionTaken);
        // The action field takes focus on touch; every toggle and spinner handler clears that
        // focus again through hideKeyboardFocus.
        edtActionTaken.setFocusableInTouchMode(true);

        grpTF4 = (Group) findViewById(R.id.groupTF4SubFunctional);
        grpTF5 = (Group) findViewById(R.id.groupTF5SubFunctional);

        groupTagAccepted = (Group) findViewById(R.id.groupTagAccepted);
        // All Accepted-only groups start hidden and appear only when setDataFieldForAcceptedTag
        // runs.
        groupTagAccepted.setVisibility(View.GONE);

        grpTF4.setVisibility(View.GONE);
        grpTF5.setVisibility(View.GONE);

        spnSubFunctonalHeadStatus = (Spinner) findViewById(R.id.spnSubFunctonalHeadStatus);
        // The listener is attached before the adapter, so whatever selection the spinner reports,
        // including its initial one, flows through CustomOnItemSelectedListener.
        spnSubFunctonalHeadStatus.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        setSpinner(spnSubFunctonalHeadStatus, this.getResources().getStringArray(R.array.status));
    }

    /**
     * Binds the Accepted-only views on first use and shows the groups for the report type. Each
     * findViewById is guarded by a null check, so choosing Accepted again later keeps the same
     * views, listeners and adapters, and earlier spinner choices survive a trip through Rejected.
     */
    protected void setDataFieldForAcceptedTag() {
        if (btnHighPriority == null) {
            btnHighPriority = (Button) findViewById(R.id.btnHighPriority);
        }
        if (btnMediumPriority == null) {
            btnMediumPriority = (Button) findViewById(R.id.btnMediumPriority);
        }
        if (btnLowPriority == null) {
            btnLowPriority = (Button) findViewById(R.id.btnLowPriority);
        }
        if (btnHighProbabilityOfOccurence == null) {
            btnHighProbabilityOfOccurence = (Button) findViewById(R.id.btnHighProbabilityOfOccurence);
        }
        if (btnMediumProbabilityOfOccurence == null) {
            btnMediumProbabilityOfOccurence = (Button) findViewById(R.id.btnMediumProbabilityOfOccurence);
        }
        if (btnLowProbabilityOfOccurence == null) {
            btnLowProbabilityOfOccurence = (Button) findViewById(R.id.btnLowProbabilityOfOccurence);
        }
        if (btnExtremSeverity == null) {
            btnExtremSeverity = (Button) findViewById(R.id.btnExtremSeverity);
        }
        if (btnHighSeverity == null) {
            btnHighSeverity = (Button) findViewById(R.id.btnHighSeverity);
        }
        if (btnMediumSeverity == null) {
            btnMediumSeverity = (Button) findViewById(R.id.btnMediumSeverity);
        }
        if (btnLowSeverity == null) {
            btnLowSeverity = (Button) findViewById(R.id.btnLowSeverity);
        }
        if (btnReviewedHIRA == null) {
            btnReviewedHIRA = (Button) findViewById(R.id.btnReviewedHIRA);
        }
        if (btnNotReviewedHIRA == null) {
            btnNotReviewedHIRA = (Button) findViewById(R.id.btnNotReviewedHIRA);
        }

        // Pre-selects the incoming priority. Only exact High and Medium strings get their own
        // state; any other non-empty value falls through to setPriorityLow, which rewrites
        // strPriority to the Low string. Must run after the three priority buttons above are
        // bound.
        if (strPriority != null && !"".equals(strPriority)) {
            if (this.getString(R.string.High).equals(strPriority)) {
                setPriorityHigh();
            } else if (this.getString(R.string.Medium).equals(strPriority)) {
                setPriorityMedium();
            } else {
                setPriorityLow();
            }
        }

        groupTagAccepted.setVisibility(View.VISIBLE);
        // Only the group for the current type is shown; the other is forced hidden.
        if (strTF_Type.contains("TF4")) {
            grpTF4.setVisibility(View.VISIBLE);
            grpTF5.setVisibility(View.GONE);

            // Each TF4 spinner gets its adapter only once, so re-entering Accepted does not reset
            // the user's selection.
            if (spnActivity == null) {
                spnActivity = (Spinner) findViewById(R.id.spnActivity);
                spnActivity.setOnItemSelectedListener(new CustomOnItemSelectedListener());
                setSpinner(spnActivity, this.getResources().getStringArray(R.array.activities));
            }

            if (spnDetActivity == null) {
                spnDetActivity = (Spinner) findViewById(R.id.spnDetActivity);
                spnDetActivity.setOnItemSelectedListener(new CustomOnItemSelectedListener());
                setSpinner(spnDetActivity, this.getResources().getStringArray(R.array.det_activities));
            }
            if (spnRootCause == null) {
                spnRootCause = (Spinner) findViewById(R.id.spnRootCause);
                spnRootCause.setOnItemSelectedListener(new CustomOnItemSelectedListener());
                setSpinner(spnRootCause, this.getResources().getStringArray(R.array.rootCause));
            }
            if (spnDetRootCause == null) {
                spnDetRootCause = (Spinner) findViewById(R.id.spnDetRootCause);
                spnDetRootCause.setOnItemSelectedListener(new CustomOnItemSelectedListener());
                setSpinner(spnDetRootCause, this.getResources().getStringArray(R.array.det_rootCause));
            }

        } else if (strTF_Type.contains("TF5")) {
            grpTF5.setVisibility(View.VISIBLE);
            grpTF4.setVisibility(View.GONE);
            if (spnHazard == null) {
                spnHazard = (Spinner) findViewById(R.id.spnHazard);
                spnHazard.setOnItemSelectedListener(new CustomOnItemSelectedListener());
                setSpinner(spnHazard, this.getResources().getStringArray(R.array.hazard));
            }
            if (spnHazardDetail == null) {
                spnHazardDetail = (Spinner) findViewById(R.id.spnHazardDetail);
                spnHazardDetail.setOnItemSelectedListener(new CustomOnItemSelectedListener());
                // Hazard detail starts hidden and without an adapter; setSelectedHazard fills and
                // shows it once a known hazard category is picked.
                spnHazardDetail.setVisibility(View.GONE);
            }
            // Label and divider are bound together in one guard because setHazardDetailVisibility
            // toggles them with the detail spinner as a unit.
            if (lbHazardDetail == null) {
                lbHazardDetail = (TextView) findViewById(R.id.lbHazardDetail);
                lbHazardDetail.setVisibility(View.GONE);
                line_view_HazardDetail = (View) findViewById(R.id.line_view_HazardDetail);
                line_view_HazardDetail.setVisibility(View.GONE);
            }
            // The Interacted Done/Not Done pair exists only for TF5, so click_Interacted_* must
            // not run before this binding.
            if (btnDone == null) {
                btnDone = (Button) findViewById(R.id.btnDone);
            }
            if (btnNotDone == null) {
                btnNotDone = (Button) findViewById(R.id.btnNotDone);
            }
        }
    }

    /**
     * Writes the first failing check's message into errorMessage, leaving it empty when the form
     * can be sent. For Accepted, the common fields are checked in on-screen order and the
     * type-specific block may then replace that message: with action taken blank and activity
     * unset on TF4, the user sees the activity message.
     */
    private void validateInput() {
        errorMessage = "";

        // An empty string or the literal "Select" counts as no status chosen.
        if (strStatus.length() == 0 || "Select".equals(strStatus)) {
            errorMessage = this.getString(R.string.Please_select_status);
        } else if ("Accepted".equals(strStatus)) {
            // strPriority may already hold the "Priority" extra, so this check passes without a
            // tap when the caller supplied one.
            if (strPriority == null || strPriority.length() == 0) {
                errorMessage = this.getString(R.string.Please_select_priority);
            } else if (edtActionTaken.getText().toString().trim().equals("")) {
                errorMessage = this.getString(R.string.Please_enter_action_taken);
            } else if (strProbabilityOfOccurence == null || strProbabilityOfOccurence.length() == 0) {
                errorMessage = this.getString(R.string.Please_select_probabilityOfOccurances);
            } else if (strSeverity == null || strSeverity.length() == 0) {
                errorMessage = this.getString(R.string.Please_select_severity);
            } else if (strHIRA == null || strHIRA.length() == 0) {
                errorMessage = this.getString(R.string.Please_select_HIRA);
            } else if (edtSubfunctionalHeadRemark.getText().toString().trim().equals("")) {
                errorMessage = this.getString(R.string.Please_enter_remark);
            }

            // type-specific checks run regardless and override the common message
            if (strTF_Type.contains("TF4")) {
                if (strActivity == null || strActivity.length() == 0) {
                    errorMessage = this.getString(R.string.Please_select_activity);
                } else if (strDetActivity == null || strDetActivity.length() == 0) {
                    errorMessage = this.getString(R.string.Please_select_detActivity);
                } else if (strRootCause == null || strRootCause.length() == 0) {
                    errorMessage = this.getString(R.string.Please_select_rootCause);
                } else if (strDetRootCause == null || strDetRootCause.length() == 0) {
                    errorMessage = this.getString(R.string.Please_select_detRootCause);
                }
            } else if (strTF_Type.contains("TF5")) {
                // TF5 requires all three: Interacted from the Done/Not Done pair, then the hazard
                // category and its detail from the two spinners.
                if (strInteracted == null || strInteracted.length() == 0) {
                    errorMessage = this.getString(R.string.Please_select_intracted);
                } else if (strHazard == null || strHazard.length() == 0) {
                    errorMessage = this.getString(R.string.Please_select_Hazard);
                } else if (strHazardDetail == null || strHazardDetail.length() == 0) {
                    errorMessage = this.getString(R.string.Please_select_HazardDetail);
                }
            }
        } else if (edtSubfunctionalHeadRemark.getText().toString().trim().equals("")) {
            errorMessage = this.getString(R.string.Please_enter_remark);
        }
    }

    /**
     * Nothing is sent from here; a clean validation only opens the confirmation dialog, otherwise
     * the message is shown against the clicked view.
     */
    public void submit_ButtonClick(View view) {
        validateInput();

        if (errorMessage.length() > 0) {
            Utility.displayMessage(view, errorMessage);
        } else {
            click_Confirm(view);
        }
    }

    /**
     * Builds the request body from the current fields and posts it to strWebapi with the JWT
     * access token. Non-Accepted statuses send only refno and comment, so values left in the
     * Accepted fields after switching to Rejected are not transmitted. The progress indicator
     * shown here is dismissed at the end of processFinish or in the catch block.
     */
    private void UpdateTF4AndTF5(final View view) {
        Utility.showProgress(this);

        try {
            Log.d("abc", "WebApi: " + strWebapi);
            Log.d("abc", "refno: " + strRefNo);

            // set json body
            objJsonInput = new JSONObject();
            // refno and comment go out for every status; the comment comes from whichever remark
            // field onCreate bound for the type.
            objJsonInput.put("refno", strRefNo);
            objJsonInput.put("comment", edtSubfunctionalHeadRemark.getText().toString().trim());

            if ("Accepted".equals(strStatus)) {
                objJsonInput.put("criticality", strPriority);
                objJsonInput.put("action", edtActionTaken.getText().toString().trim());
                objJsonInput.put("probability", strProbabilityOfOccurence);
                objJsonInput.put("severity", strSeverity);
                objJsonInput.put("HIRA", strHIRA);

                // Field names differ by type: TF4 adds the activity and root-cause pairs, TF5 adds
                // Interacted, Hazard and HazardDetail, and a type matching neither sends only the
                // common Accepted fields.
                if (strTF_Type.contains("TF4")) {
                    objJsonInput.put("activity", strActivity);
                    objJsonInput.put("detactivity", strDetActivity);
                    objJsonInput.put("rootcause", strRootCause);
                    objJsonInput.put("detailrootcause", strDetRootCause);
                } else if (strTF_Type.contains("TF5")) {
                    objJsonInput.put("Interacted", strInteracted);
                    objJsonInput.put("Hazard", strHazard);
                    objJsonInput.put("HazardDetail", strHazardDetail);
                }
            }

            // The callback runs when the post completes; HttpAsyncTaskPost receives the endpoint,
            // the JSON text and the access token in that order.
            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                @Override
                public void processFinish(String output) throws JSONException {
                    JSONArray arr;

                    // An empty reply skips parsing and shows no message; only the progress
                    // indicator is dismissed.
                    if (output.length() > 0) {
                        Log.d("abc", "Response: " + output);
                        Log.d("abc", "WebApi: " + strWebapi);
                        Log.d("abc", "refno: " + strRefNo);
                        objJsonData = new JSONObject(output);

                        Log.d("abc", "Response: " + output);
                        // The reply array key mirrors the endpoint: Accepted reads the plain name,
                        // any other status the "1"-suffixed name. The else branches cover every
                        // type without "TF4", so a TF5 report reads the UnsafeCondition keys.
                        if ("Accepted".equals(strStatus)) {
                            if (strTF_Type.contains("TF4")) {
                                arr = objJsonData.getJSONArray("UpdateNearMissIncident");
                            } else {
                                arr = objJsonData.getJSONArray(("UpdateUnsafeCondition"));
                            }
                        } else {
                            if (strTF_Type.contains("TF4")) {
                                arr = objJsonData.getJSONArray("UpdateNearMissIncident1");
                            } else {
                                arr = objJsonData.getJSONArray("UpdateUnsafeCondition1");
                            }
                        }

                        // Only the first element's Success field decides the outcome, and "S" in
                        // any case counts as success. An empty array shows nothing and leaves the
                        // user on this screen.
                        if (arr.length() > 0) {

                            if ("S".equalsIgnoreCase(arr.getJSONObject(0).getString("Success"))) {
                                // The dashboard opens and finish() removes this screen, so Back
                                // does not return to the submitted form.
                                Intent intent = new Intent(ActivityTF4TF5_Review_ReportBySubFunctionalHeadDetail.this, ActivityDashboard.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Utility.displayMessage(view, getString(R.string.Erroroccurred));
                            }
                        }
                    }
                    Utility.dismissProgress();
                }
            }).execute(strWebapi, objJsonInput.toString(), SharedPrefManager.getJWTAccessToken());
        } catch (Exception ex) {
            // Any exception while building or starting the request only hides the progress
            // indicator; no message is shown.
            Utility.dismissProgress();
        }
    }

    /**
     * Shows a Yes/No confirmation built from layout_confirm. Yes dismisses it and hands this
     * activity, as both Context and TokenSessionManager, to Utility.updateTokenValidator; the
     * upload itself starts only through callTargetAsyncTask. No just dismisses and leaves the form
     * intact.
     */
    public void click_Confirm(final View view) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();

        View dialogLayout = getLayoutInflater().inflate(R.layout.layout_confirm, null);

        TextView title = dialogLayout.findViewById(R.id.title);
        TextView txtMessage = dialogLayout.findViewById(R.id.textView5);

        // This local btnDone is the dialog's button and shadows the Interacted field of the same
        // name.
        final Button btnDone = dialogLayout.findViewById(R.id.btnDone);
        Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);

        title.setText(this.getString(R.string.confirmation));
        txtMessage.setText(this.getString(R.string.Areyousuretosubmit));
        btnDone.setText(this.getString(R.string.Yes));
        btnCancel.setText(this.getString(R.string.No));

        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                // The submit view is passed along; callTargetAsyncTask hands it to
                // UpdateTF4AndTF5, which uses it for Utility.displayMessage on failure.
                Utility.updateTokenValidator(ActivityTF4TF5_Review_ReportBySubFunctionalHeadDetail.this, ActivityTF4TF5_Review_ReportBySubFunctionalHeadDetail.this, view, "");
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Set View
        dialogLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        alertDialog.setView(dialogLayout);
        alertDialog.show();
    }

    /**
     * Maps the chosen hazard category to its detail list. A value outside the five listed, such as
     * the placeholder at position 0, leaves the detail spinner, its adapter and its visibility as
     * they were.
     */
    public void setSelectedHazard() {
        if ("Electrical".equals(strHazard)) {
            setSelectedHazardSpinner(this.getResources().getStringArray(R.array.electrical));
        } else if ("Mechanical".equals(strHazard)) {
            setSelectedHazardSpinner(this.getResources().getStringArray(R.array.mechanical));
        } else if ("Physical".equals(strHazard)) {
            setSelectedHazardSpinner(this.getResources().getStringArray(R.array.physical));
        } else if ("Chemical".equals(strHazard)) {
            setSelectedHazardSpinner(this.getResources().getStringArray(R.array.chemical));
        } else if ("Fire".equals(strHazard)) {
            setSelectedHazardSpinner(this.getResources().getStringArray(R.array.fire));
        }
    }

    /**
     * Replaces the detail adapter and shows the detail row; spnHazardDetail, lbHazardDetail and
     * line_view_HazardDetail must already be bound by setDataFieldForAcceptedTag.
     */
    public void setSelectedHazardSpinner(String[] arraySpinner) {
        setSpinner(spnHazardDetail, arraySpinner);
        setHazardDetailVisibility(View.VISIBLE);
    }

    public void setHazardDetailVisibility(int visibility) {
        spnHazardDetail.setVisibility(visibility);
        lbHazardDetail.setVisibility(visibility);
        line_view_HazardDetail.setVisibility(visibility);
    }

    /**
     * Called by every toggle and spinner handler with edtActionTaken, so choosing any option
     * closes a keyboard left open by typing.
     */
    public void hideKeyboardFocus(EditText edt) {
        edt.clearFocus();
        Utility.hideKeyboard(this);
    }

    public void click_criticalityHigh(View view) {
        setPriorityHigh();
    }

    /**
     * Shared by the button handler and the incoming-priority path. Each toggle method repaints
     * every button in its group, white text on the pressed one and black on the rest, so one looks
     * selected, then stores the choice.
     */
    public void setPriorityHigh() {
        btnHighPriority.setBackgroundResource(R.drawable.gradient_btn_pressed_low);
        btnHighPriority.setTextColor(Color.parseColor("#FFFFFF"));
        btnMediumPriority.setBackgroundResource(R.drawable.gradient_btn_normal);
        btnMediumPriority.setTextColor(Color.parseColor("#000000"));
        btnLowPriority.setBackgroundResource(R.drawable.gradient_btn_high);
        btnLowPriority.setTextColor(Color.parseColor("#000000"));
        strPriority = this.getString(R.string.High);
        hideKeyboardFocus(edtActionTaken);
    }

    public void click_criticalityMedium(View view) {
        setPriorityMedium();
    }

    public void setPriorityMedium() {
        btnHighPriority.setBackgroundResource(R.drawable.graient_btn_low);
        btnHighPriority.setTextColor(Color.parseColor("#000000"));
        btnMediumPriority.setBackgroundResource(R.drawable.gradient_btn_pressed);
        btnMediumPriority.setTextColor(Color.parseColor("#FFFFFF"));
        btnLowPriority.setBackgroundResource(R.drawable.gradient_btn_high);
        btnLowPriority.setTextColor(Color.parseColor("#000000"));
        strPriority = this.getString(R.string.Medium);
        hideKeyboardFocus(edtActionTaken);
    }

    public void click_criticalityLow(View view) {
        setPriorityLow();
    }

    /**
     * Also the fallback for any unrecognised incoming priority in setDataFieldForAcceptedTag.
     */
    public void setPriorityLow() {
        btnHighPriority.setBackgroundResource(R.drawable.graient_btn_low);
        btnHighPriority.setTextColor(Color.parseColor("#000000"));
        btnMediumPriority.setBackgroundResource(R.drawable.gradient_btn_normal);
        btnMediumPriority.setTextColor(Color.parseColor("#000000"));
        btnLowPriority.setBackgroundResource(R.drawable.gradient_btn_pressed_high);
        btnLowPriority.setTextColor(Color.parseColor("#FFFFFF"));
        strPriority = this.getString(R.string.Low);
        hideKeyboardFocus(edtActionTaken);
    }

    /**
     * Probability uses the same High/Medium/Low string resources as priority, so the server
     * receives matching values for both fields.
     */
    public void click_ProbabilityOfOccuranceHigh(View view) {
        btnHighProbabilityOfOccurence.setBackgroundResource(R.drawable.gradient_btn_pressed_low);
        btnHighProbabilityOfOccurence.setTextColor(Color.parseColor("#FFFFFF"));
        btnMediumProbabilityOfOccurence.setBackgroundResource(R.drawable.gradient_btn_normal);
        btnMediumProbabilityOfOccurence.setTextColor(Color.parseColor("#000000"));
        btnLowProbabilityOfOccurence.setBackgroundResource(R.drawable.gradient_btn_high);
        btnLowProbabilityOfOccurence.setTextColor(Color.parseColor("#000000"));
        strProbabilityOfOccurence = this.getString(R.string.High);
        hideKeyboardFocus(edtActionTaken);
    }

    public void click_ProbabilityOfOccuranceMedium(View view) {
        btnHighProbabilityOfOccurence.setBackgroundResource(R.drawable.graient_btn_low);
        btnHighProbabilityOfOccurence.setTextColor(Color.parseColor("#000000"));
        btnMediumProbabilityOfOccurence.setBackgroundResource(R.drawable.gradient_btn_pressed);
        btnMediumProbabilityOfOccurence.setTextColor(Color.parseColor("#FFFFFF"));
        btnLowProbabilityOfOccurence.setBackgroundResource(R.drawable.gradient_btn_high);
        btnLowProbabilityOfOccurence.setTextColor(Color.parseColor("#000000"));
        strProbabilityOfOccurence = this.getString(R.string.Medium);
        hideKeyboardFocus(edtActionTaken);
    }

    public void click_ProbabilityOfOccuranceLow(View view) {
        btnHighProbabilityOfOccurence.setBackgroundResource(R.drawable.graient_btn_low);
        btnHighProbabilityOfOccurence.setTextColor(Color.parseColor("#000000"));
        btnMediumProbabilityOfOccurence.setBackgroundResource(R.drawable.gradient_btn_normal);
        btnMediumProbabilityOfOccurence.setTextColor(Color.parseColor("#000000"));
        btnLowProbabilityOfOccurence.setBackgroundResource(R.drawable.gradient_btn_pressed_high);
        btnLowProbabilityOfOccurence.setTextColor(Color.parseColor("#FFFFFF"));
        strProbabilityOfOccurence = this.getString(R.string.Low);
        hideKeyboardFocus(edtActionTaken);
    }

    /**
     * Four-way group; the Extrem choice stores a fixed literal while the other three read string
     * resources.
     */
    public void click_severityExtrem(View view) {
        btnExtremSeverity.setBackgroundResource(R.drawable.gradient_btn_pressed_low);
        btnExtremSeverity.setTextColor(Color.parseColor("#FFFFFF"));
        btnHighSeverity.setBackgroundResource(R.drawable.gradient_btn_normal);
        btnHighSeverity.setTextColor(Color.parseColor("#000000"));
        btnMediumSeverity.setBackgroundResource(R.drawable.gradient_btn_normal_c);
        btnMediumSeverity.setTextColor(Color.parseColor("#000000"));
        btnLowSeverity.setBackgroundResource(R.drawable.gradient_btn_high);
        btnLowSeverity.setTextColor(Color.parseColor("#000000"));
        strSeverity = "Extrem";
        hideKeyboardFocus(edtActionTaken);
    }

    public void click_severityHigh(View view) {
        btnExtremSeverity.setBackgroundResource(R.drawable.graient_btn_low);
        btnExtremSeverity.setTextColor(Color.parseColor("#000000"));
        btnHighSeverity.setBackgroundResource(R.drawable.gradient_btn_pressed);
        btnHighSeverity.setTextColor(Color.parseColor("#FFFFFF"));
        btnMediumSeverity.setBackgroundResource(R.drawable.gradient_btn_normal_c);
        btnMediumSeverity.setTextColor(Color.parseColor("#000000"));
        btnLowSeverity.setBackgroundResource(R.drawable.gradient_btn_high);
        btnLowSeverity.setTextColor(Color.parseColor("#000000"));
        strSeverity = this.getString(R.string.High);
        hideKeyboardFocus(edtActionTaken);
    }

    public void click_severityMedium(View view) {
        btnExtremSeverity.setBackgroundResource(R.drawable.graient_btn_low);
        btnExtremSeverity.setTextColor(Color.parseColor("#000000"));
        btnHighSeverity.setBackgroundResource(R.drawable.gradient_btn_normal);
        btnHighSeverity.setTextColor(Color.parseColor("#000000"));
        btnMediumSeverity.setBackgroundResource(R.drawable.gradient_btn_pressed);
        btnMediumSeverity.setTextColor(Color.parseColor("#FFFFFF"));
        btnLowSeverity.setBackgroundResource(R.drawable.gradient_btn_high);
        btnLowSeverity.setTextColor(Color.parseColor("#000000"));
        strSeverity = this.getString(R.string.Medium);
        hideKeyboardFocus(edtActionTaken);
    }

    public void click_severityLow(View view) {
        btnExtremSeverity.setBackgroundResource(R.drawable.graient_btn_low);
        btnExtremSeverity.setTextColor(Color.parseColor("#000000"));
        btnHighSeverity.setBackgroundResource(R.drawable.gradient_btn_normal);
        btnHighSeverity.setTextColor(Color.parseColor("#000000"));
        btnMediumSeverity.setBackgroundResource(R.drawable.gradient_btn_normal_c);
        btnMediumSeverity.setTextColor(Color.parseColor("#000000"));
        btnLowSeverity.setBackgroundResource(R.drawable.gradient_btn_pressed_high);
        btnLowSeverity.setTextColor(Color.parseColor("#FFFFFF"));
        strSeverity = this.getString(R.string.Low);
        hideKeyboardFocus(edtActionTaken);
    }

    /**
     * HIRA is sent as "Y" or "N"; validateInput only checks that one of them was chosen.
     */
    public void click_HIRA_Reviewed(View view) {
        btnReviewedHIRA.setBackgroundResource(R.drawable.gradient_btn_pressed_low);
        btnReviewedHIRA.setTextColor(Color.parseColor("#FFFFFF"));
        btnNotReviewedHIRA.setBackgroundResource(R.drawable.gradient_btn_high);
        btnNotReviewedHIRA.setTextColor(Color.parseColor("#000000"));
        strHIRA = "Y";
        hideKeyboardFocus(edtActionTaken);
    }

    public void click_HIRA_NotReviewed(View view) {
        btnReviewedHIRA.setBackgroundResource(R.drawable.graient_btn_low);
        btnReviewedHIRA.setTextColor(Color.parseColor("#000000"));
        btnNotReviewedHIRA.setBackgroundResource(R.drawable.gradient_btn_pressed_high);
        btnNotReviewedHIRA.setTextColor(Color.parseColor("#FFFFFF"));
        strHIRA = "N";
        hideKeyboardFocus(edtActionTaken);
    }

    /**
     * Interacted is TF5-only; btnDone and btnNotDone are bound only on the TF5 path of
     * setDataFieldForAcceptedTag.
     */
    public void click_Interacted_Done(View view) {
        btnDone.setBackgroundResource(R.drawable.gradient_btn_pressed_low);
        btnDone.setTextColor(Color.parseColor("#FFFFFF"));
        btnNotDone.setBackgroundResource(R.drawable.gradient_btn_high);
        btnNotDone.setTextColor(Color.parseColor("#000000"));
        strInteracted = "Y";
        hideKeyboardFocus(edtActionTaken);
    }

    public void click_Interacted_NotDone(View view) {
        btnDone.setBackgroundResource(R.drawable.graient_btn_low);
        btnDone.setTextColor(Color.parseColor("#000000"));
        btnNotDone.setBackgroundResource(R.drawable.gradient_btn_pressed_high);
        btnNotDone.setTextColor(Color.parseColor("#FFFFFF"));
        strInteracted = "N";
        hideKeyboardFocus(edtActionTaken);
    }

    /**
     * Installs a string adapter whose dropdown hides position 0 and stripes the rest. Position 0
     * still shows in the closed spinner as its initial selection but cannot be picked from the
     * list.
     */
    public void setSpinner(Spinner spinner, String[] array) {
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = null;
                // Position 0 becomes a zero-height, gone TextView so it takes no space in the
                // dropdown.
                if (position == 0) {
                    TextView tv = new TextView(getContext());
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                    view = tv;
                } else {
                    // convertView is passed as null so the zero-height row made for position 0 is
                    // never recycled for a real item.
                    view = super.getDropDownView(position, null, parent);
                }

                // Even positions are grey and odd ones white; with position 0 hidden, the visible
                // rows run white, grey, white from position 1.
                if ((position % 2) == 0) {
                    view.setBackgroundColor(Color.parseColor("#f3f3f4"));
                } else {
                    view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }

                // The dropdown's vertical scrollbar is turned off each time a row is built.
                parent.setVerticalScrollBarEnabled(false);
                return view;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * This activity is passed as the manager to NewAccessTokenAsyncTask, so the refresh can call
     * back into the methods below.
     */
    @Override
    public void updateAccessToken(View view, Context ctx, String callbackValue) {
        NewAccessTokenAsyncTask.getNewAccessToken(view, ctx, this, callbackValue);
    }

    /**
     * Shows the shared session-expired dialogue; this method does not start the upload.
     */
    @Override
    public void showDialogueOnSessionExpire(View view, Context ctx) {
        Utility.sessionExpiredDialogue(this);
    }

    /**
     * The only call into UpdateTF4AndTF5 in this class; callbackValue is ignored.
     */
    @Override
    public void callTargetAsyncTask(View view, String callbackValue) {
        UpdateTF4AndTF5(view);
    }

    /**
     * One listener class serves every spinner and dispatches on the parent's view id, storing the
     * chosen item's text in the matching str* field.
     */
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            hideKeyboardFocus(edtActionTaken);
            // Status changes also reassign strWebapi because the endpoint differs between Accepted
            // and Rejected; any other status value changes neither the endpoint nor the
            // visibility.
            if (parent.getId() == R.id.spnSubFunctonalHeadStatus) {
                strStatus = parent.getItemAtPosition(pos).toString();
                if (strStatus != null && "Accepted".equals(strStatus)) {
                    setDataFieldForAcceptedTag();
                    if (strTF_Type != null && strTF_Type.contains("TF4")) {
                        strWebapi = "UpdateNearMissIncident";
                    } else if (strTF_Type != null && strTF_Type.contains("TF5")) {
                        strWebapi = "UpdateUnsafeCondition";

                        // Compares against the empty string only, so the detail row is shown
                        // whenever strHazard is not exactly empty, null included.
                        if (!"".equals(strHazard)) {
                            setHazardDetailVisibility(View.VISIBLE);
                        } else {
                            setHazardDetailVisibility(View.GONE);
                        }
                    }
                } else if (strStatus != null && "Rejected".equals(strStatus)) {
                    if (strTF_Type != null && strTF_Type.contains("TF4")) {
                        strWebapi = "UpdateNearMissIncident1";
                    } else if (strTF_Type != null && strTF_Type.contains("TF5")) {
                        strWebapi = "UpdateUnsafeCondition1";
                        // Unbound until "Accepted" was chosen once; the layout starts them hidden.
                        if (spnHazardDetail != null) setHazardDetailVisibility(View.GONE);
                    }
                    // Hiding the groups keeps the stored choices; choosing Accepted again shows
                    // them with the same selections.
                    grpTF4.setVisibility(View.GONE);
                    grpTF5.setVisibility(View.GONE);
                    groupTagAccepted.setVisibility(View.GONE);
                }
            } else if (parent.getId() == R.id.spnActivity) {
                strActivity = parent.getItemAtPosition(pos).toString();
            } else if (parent.getId() == R.id.spnDetActivity) {
                strDetActivity = parent.getItemAtPosition(pos).toString();
            } else if (parent.getId() == R.id.spnRootCause) {
                strRootCause = parent.getItemAtPosition(pos).toString();
            } else if (parent.getId() == R.id.spnDetRootCause) {
                strDetRootCause = parent.getItemAtPosition(pos).toString();
            } else if (parent.getId() == R.id.spnHazard) {
                // Picking a category rebuilds the detail list through setSelectedHazard;
                // strHazardDetail keeps its last value until the detail spinner reports a
                // selection.
                strHazard = parent.getItemAtPosition(pos).toString();
                setSelectedHazard();
            } else if (parent.getId() == R.id.spnHazardDetail) {
                strHazardDetail = parent.getItemAtPosition(pos).toString();
            }
        }

        /**
         * Nothing happens when the selection is cleared; the last stored value remains.
         */
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
