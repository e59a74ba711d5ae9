/*
 * Reads the user role from the "user" preferences and the RefNo extra, sets the title, and then
 * hands control to Utility.updateTokenValidator. When the token check calls back, getTagDetails
 * posts the reference number to GetEnvironmentEventDetailsreport with the stored access token. Its
 * callback copies fields of the first TagDetails element into the val* strings. The three click
 * handlers forward those strings as extras to three read-only detail screens. The
 * TokenSessionManager methods send token refresh and session expiry to helper classes.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
 * Shows one environment event tag, identified by the "RefNo" string extra, and lets
 * the user open its event data and the two review reports. The tag data arrives only after the
 * token check calls back into callTargetAsyncTask.
 */
public class ActivityEV4EV5_History extends BaseActivity implements TokenSessionManager {
    private TextView txtTitle;
    private Button btnReportByFunctionalHead = null;
    private Button btnReportBySubFunctionalHead, btnEventDetail;
    /**
     * Each click handler builds a fresh Intent into this field just before startActivity, so it
     * carries nothing from one tap to the next.
     */
    private Intent objIntent = null;
    private JSONObject objJsonInput = null;
    private JSONObject objJsonData = null;
    private JSONArray objJsonArray = null;
    /**
     * The val* strings start empty and only the getTagDetails callback fills them, so they stay
     * empty if the reply is empty or the request fails; valFunctionalReviewDate alone starts as
     * null.
     */
    private String valFunction = "";
    private String valSubFunction = "";
    private String valEventDate = "";
    private String valDescOfEvent = "";
    private String valCategoryOfEvent = "";
    private String valSubFunctionalStatus = "";
    private String valSubFunctionalRemarks = "";
    private String valProbability = "";
    private String valSeverity = "";
    private String valCorrection = "";
    private String valPermanentAction = "";
    private String valSubFunctionalReviewDate = "";
    private String valResourceType = "";
    private String valRootCause = "";
    private String valFunctionalStatus = "";
    private String valFunctionalRemarks = "";
    private String valFunctionalReviewDate;
    private View view;

    private SharedPreferences sharedPreferences = null;
    private String strEV_Type = "";
    private String strUserRole = "";
    private String strRefNo = "";

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_ev4_ev5_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content root is the anchor for Utility.displayMessage and is also handed to the
        // token validator and the session callbacks.
        view = getWindow().getDecorView().findViewById(android.R.id.content);
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        strUserRole = sharedPreferences.getString("role", "");
        // getStringExtra returns null when the caller sets no RefNo; that null then shows in the
        // title as the text null and goes into the request.
        strRefNo = getIntent().getStringExtra("RefNo");
        txtTitle = findViewById(R.id.lbTitle);
        txtTitle.setText("Tag Details : " + strRefNo);
        btnEventDetail = findViewById(R.id.btnEventDetail);
        btnReportBySubFunctionalHead = findViewById(R.id.btnReportBySubFunctionalHead);
        btnReportByFunctionalHead = findViewById(R.id.btnReportByFunctionalHead);
        // Nothing is fetched directly here; an empty callback value is enough because
        // callTargetAsyncTask does not read it.
        Utility.updateTokenValidator(ActivityEV4EV5_History.this, ActivityEV4EV5_History.this, view, "");
    }

    /**
     * Forwards the five event fields under the keys that ActivityEV4EV5_History_EventDetails
     * reads. No check guards this button, so a tap before the reply arrives opens that screen with
     * empty values.
     */
    public void btnEventDetailClick(View view) {
        objIntent = new Intent(this, ActivityEV4EV5_History_EventDetails.class);
        objIntent.putExtra("Function", valFunction);
        objIntent.putExtra("SubFunction", valSubFunction);
        objIntent.putExtra("EventDate", valEventDate);
        objIntent.putExtra("DescOfEvent", valDescOfEvent);
        objIntent.putExtra("CategoryOfEvent", valCategoryOfEvent);
        startActivity(objIntent);
    }

    public void btnReportBySubFunctionalHeadClick(View view) {
        // The sub functional status stays empty until that head has reviewed the tag.
        if(valSubFunctionalStatus.length() > 0) {
            // The extra keys differ from the JSON keys: the value read from Occurance travels as
            // Probability and the one from Serverity as Severity.
            // ActivityEV4EV5_History_ReportBySubFunctionalHeadDetail must read the same nine keys.
            objIntent = new Intent(this, ActivityEV4EV5_History_ReportBySubFunctionalHeadDetail.class);
            objIntent.putExtra("SubFunctionalStatus", valSubFunctionalStatus);
            objIntent.putExtra("SubFunctionalRemarks", valSubFunctionalRemarks);
            objIntent.putExtra("Probability", valProbability);
            objIntent.putExtra("Severity", valSeverity);
            objIntent.putExtra("ImmediateCorrection", valCorrection);
            objIntent.putExtra("PermanentAction", valPermanentAction);
            objIntent.putExtra("SubFunctionalReviewDate", valSubFunctionalReviewDate);
            objIntent.putExtra("ResourceType", valResourceType);
            objIntent.putExtra("RootCause", valRootCause);
            startActivity(objIntent);
        }
        else
            Utility.displayMessage(view, "Review pending from sub functional head");
    }

    public void btnReportByFunctionalHeadClick(View view) {
        // The functional status stays empty until that head has reviewed the tag.
        if(valFunctionalStatus.length() > 0) {
            // These keys must match the three that
            // ActivityEV4EV5_History_ReportByFunctionalHeadDetail reads. The status check above
            // also keeps the initially null review date from being forwarded, since the callback
            // sets FHStatus and FHDate together.
            objIntent = new Intent(this, ActivityEV4EV5_History_ReportByFunctionalHeadDetail.class);
            objIntent.putExtra("FunctionalHeadStatus", valFunctionalStatus);
            objIntent.putExtra("FunctionalRemarks", valFunctionalRemarks);
            objIntent.putExtra("FunctionalReviewDate", valFunctionalReviewDate);
            startActivity(objIntent);
        }
        else
            Utility.displayMessage(view, "Review pending from functional head");
    }

    /**
     * Shows the progress indicator, posts {"refno": strRefNo} with the stored JWT access token,
     * and fills the val* fields from the reply. The indicator is closed either in the callback or
     * in the catch block below.
     */
    private void getTagDetails() {
        try {
            Utility.showProgress(this);
            objJsonInput = new JSONObject();
            objJsonInput.put("refno", strRefNo);

            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                @Override
                public void processFinish(String output) throws JSONException {
                    // An empty reply leaves every field unchanged and only closes the progress
                    // indicator.
                    if (output.length() > 0) {
                        objJsonData = new JSONObject(output);
                        // Only element 0 of TagDetails is read. org.json throws JSONException if
                        // the array is empty or any key below is missing, and then the remaining
                        // fields and dismissProgress are skipped.
                        objJsonArray = objJsonData.getJSONArray("TagDetails");

                        // The same keys as the review screen reads.
                        valFunction = objJsonArray.getJSONObject(0).getString("FunctionDesc");
                        valSubFunction = objJsonArray.getJSONObject(0).getString("SubFunctionDesc");
                        valEventDate = objJsonArray.getJSONObject(0).getString("IncidentDate");
                        valDescOfEvent = objJsonArray.getJSONObject(0).getString("Incident");
                        valCategoryOfEvent = objJsonArray.getJSONObject(0).getString("Category");

                        // Whether these statuses are non-empty decides if the two report buttons
                        // open their screens or show the pending message.
                        valSubFunctionalStatus = objJsonArray.getJSONObject(0).getString("SFStatus");
                        valSubFunctionalRemarks = objJsonArray.getJSONObject(0).getString("SFComment");
                        valProbability = objJsonArray.getJSONObject(0).getString("Occurance");
                        valSeverity = objJsonArray.getJSONObject(0).getString("Serverity");
                        valCorrection = objJsonArray.getJSONObject(0).getString("Correction");

                        valPermanentAction = objJsonArray.getJSONObject(0).getString("Action");
                        valSubFunctionalReviewDate = objJsonArray.getJSONObject(0).getString("SFReviewDate");
                        valResourceType = objJsonArray.getJSONObject(0).getString("Resource");
                        valRootCause = objJsonArray.getJSONObject(0).getString("Analysis");

                        valFunctionalStatus = objJsonArray.getJSONObject(0).getString("FHStatus");
                        valFunctionalRemarks = objJsonArray.getJSONObject(0).getString("FHComment");
                        valFunctionalReviewDate = objJsonArray.getJSONObject(0).getString("FHDate");
                    }
                    Utility.dismissProgress();
                }
            }).execute("GetEnvironmentEventDetailsreport", objJsonInput.toString(), SharedPrefManager.getJWTAccessToken());
        } catch (Exception e) {
            // Handles failures while building the request or starting the task, so the indicator
            // opened above does not stay on screen.
            Utility.dismissProgress();
        }
    }

    @Override
    public void updateAccessToken(View view, Context context, String callbackValue) {
        // callbackValue is handed on so the request can be retried once a new access token
        // has been obtained.
        NewAccessTokenAsyncTask.getNewAccessToken(view, context, ActivityEV4EV5_History.this, callbackValue);
    }

    @Override
    public void showDialogueOnSessionExpire(View view, Context context) {
        // Both parameters are unused; the expiry dialogue is shown on this activity.
        Utility.sessionExpiredDialogue(ActivityEV4EV5_History.this);
    }

    @Override
    public void callTargetAsyncTask(View view, String callbackValue) {
        // callbackValue is ignored, because this screen only ever issues the one tag-details request.
        getTagDetails();
    }

}
