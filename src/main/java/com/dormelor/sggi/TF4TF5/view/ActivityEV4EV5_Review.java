/*
 * Shows the review hub for one environmental event tag, named by the RefNo and Type intent extras,
 * and routes the user to detail screens by role. On create it reads the stored role, hides the
 * functional-head button unless the role is F, and hands itself to Utility.updateTokenValidator as
 * the TokenSessionManager. The event data is fetched only through callTargetAsyncTask. Role F
 * loads the header plus the sub-functional review data, and any other role loads the header only.
 * The fetched values sit in the val fields, and the button handlers copy them into intent extras
 * when the user taps.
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
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPost;
import com.dormelor.sggi.TF4TF5.misc.Helper.NewAccessTokenAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.TokenSessionManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEV4EV5_Review extends BaseActivity implements TokenSessionManager {

    private Button btnEnvironmentEventDetail, btnReportBySubFunctionalHead;
    private Button btnReportByFunctionalHead = null;
    private Intent objIntent = null;
    private JSONObject objJsonInput = null, objJsonData = null;
    private JSONArray objJsonArray = null;
    /**
     * The val fields are filled from the first element of the fetched array and start as empty
     * strings. A screen opened before the fetch finishes, or after an empty response, therefore
     * receives empty extras.
     */
    private String valFunction = "", valPriority = "";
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
    private SharedPreferences sharedPreferences = null;
    private String strUserRole = "";
    private TextView txtTitle;
    private String strRefNo = "";
    private String strEVType = "";
    private String valFunctionalReviewDate;
    private View view;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_ev4ev5_review;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root content view is the view handed to Utility.updateTokenValidator below.
        view = getWindow().getDecorView().findViewById(android.R.id.content);
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // The role defaults to an empty string when none is stored. That takes the non-F path
        // below and matches neither branch of the click handlers.
        strUserRole = sharedPreferences.getString("role", "");
        strEVType = getIntent().getStringExtra("Type");
        strRefNo = getIntent().getStringExtra("RefNo");


        txtTitle = (TextView) findViewById(R.id.lbTitle);
        // Either extra may be null if the caller left it out. The title would then read "Tag
        // Number : null", because string concatenation renders null that way.
        txtTitle.setText("Tag Number : " + strRefNo);
        btnEnvironmentEventDetail = (Button) findViewById(R.id.btnEnvironmentEventDetail);
        btnReportBySubFunctionalHead = (Button) findViewById(R.id.btnReportBySubFunctionalHead);
        btnReportByFunctionalHead = (Button) findViewById(R.id.btnReportByFunctionalHead);


        // This check ignores case, so a stored "f" also shows the button, while the click handlers
        // below compare against "F" exactly.
        if (strUserRole.equalsIgnoreCase("F")) {

            btnReportByFunctionalHead.setVisibility(View.VISIBLE);
            // The "F" or empty string given here matches the values callTargetAsyncTask tests to
            // choose between the two fetches.
            Utility.updateTokenValidator(this, this, view,"F");

        } else {
            btnReportByFunctionalHead.setVisibility(View.GONE);
            Utility.updateTokenValidator(this, this, view,"");
        }
    }

    /**
     * Loads only the header fields. It posts the tag number under key "Refno" with the stored JWT
     * access token to GetEnvironmentEventDetails, then copies six fields from the first element of
     * EnviormentalEventDetails.
     */
    private void getEventDetailsSFH() {
        try {
            Utility.showProgress(this);
            objJsonInput = new JSONObject();
            objJsonInput.put("Refno", strRefNo);


            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                public void processFinish(String response) throws JSONException {
                    // An empty response leaves every field at its previous value. Only index 0 is
                    // read, so extra rows are ignored, and an empty array makes getJSONObject(0)
                    // throw a JSONException.
                    if (response.length() > 0) {
                        objJsonData = new JSONObject(response);
                        objJsonArray = objJsonData.getJSONArray("EnviormentalEventDetails");
                        //header details
                        valEventDate = objJsonArray.getJSONObject(0).getString("IncidentDate");
                        valFunction = objJsonArray.getJSONObject(0).getString("FunctionDesc");
                        valSubFunction = objJsonArray.getJSONObject(0).getString("SubFunctionDesc");
                        valDescOfEvent = objJsonArray.getJSONObject(0).getString("Incident");
                        valCategoryOfEvent = objJsonArray.getJSONObject(0).getString("Category");
                        valPriority = objJsonArray.getJSONObject(0).getString("Priority");


                    }
                    Utility.dismissProgress();
                }
            }).execute("GetEnvironmentEventDetails", objJsonInput.toString(), SharedPrefManager.getJWTAccessToken());
        } catch (Exception e) {
            // Reached when building the request or starting the task throws; without this the
            // progress shown above would stay up.
            Utility.dismissProgress();
        }
    }

    /**
     * Loads the header plus the sub-functional head review fields for role F. It sends the tag
     * under the lowercase key "refno" to GetEnvironmentEventDetailsFH through HttpAsyncTask,
     * which, unlike the header fetch, gets no access token argument. It reads fifteen fields from
     * the first array element.
     */
    private void getSubFunctionalDetailsFH() {
        try {
            Utility.showProgress(this);
            objJsonInput = new JSONObject();
            objJsonInput.put("refno", strRefNo);

            new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                public void processFinish(String response) throws JSONException {
                    if (response.length() > 0) {
                        objJsonData = new JSONObject(response);
                        objJsonArray = objJsonData.getJSONArray("GetEnvironmentEventDetailsFH");
                        //header details
                        valEventDate = objJsonArray.getJSONObject(0).getString("IncidentDate");
                        valFunction = objJsonArray.getJSONObject(0).getString("FunctionDesc");
                        valSubFunction = objJsonArray.getJSONObject(0).getString("SubFunctionDesc");
                        valDescOfEvent = objJsonArray.getJSONObject(0).getString("Incident");
                        valCategoryOfEvent = objJsonArray.getJSONObject(0).getString("Category");
                        valPriority = objJsonArray.getJSONObject(0).getString("Priority");

                        // These nine values feed only the role-F branch of
                        // btnReportBySubFunctionalHeadClick.
                        valSubFunctionalStatus = objJsonArray.getJSONObject(0).getString("SFStatus");
                        valSubFunctionalRemarks = objJsonArray.getJSONObject(0).getString("SFComment");
                        valProbability = objJsonArray.getJSONObject(0).getString("Occurance");
                        valSeverity = objJsonArray.getJSONObject(0).getString("Serverity");
                        valCorrection = objJsonArray.getJSONObject(0).getString("Correction");
                        valPermanentAction = objJsonArray.getJSONObject(0).getString("Action");
                        valSubFunctionalReviewDate = objJsonArray.getJSONObject(0).getString("SFReviewDate");
                        valResourceType = objJsonArray.getJSONObject(0).getString("Resource");
                        valRootCause = objJsonArray.getJSONObject(0).getString("Analysis");
                    }
                    Utility.dismissProgress();
                }
            }).execute("GetEnvironmentEventDetailsFH", objJsonInput.toString());
        } catch (Exception e) {
            Utility.dismissProgress();
        }
    }

    /**
     * Opens the event details screen with the five header values as they stand at tap time.
     * Priority is fetched but not passed on.
     */
    public void btnEnvironmentEventDetailClick(View v) {
        objIntent = new Intent(this, ActivityEV4EV5_Review_EventDetails.class);
        objIntent.putExtra("Function", valFunction);
        objIntent.putExtra("SubFunction", valSubFunction);
        objIntent.putExtra("EventDate", valEventDate);
        objIntent.putExtra("DescOfEvent", valDescOfEvent);
        objIntent.putExtra("CategoryOfEvent", valCategoryOfEvent);
        startActivity(objIntent);
    }

    /**
     * Routes by exact role. S opens the sub-functional review screen with the tag under the
     * lowercase key "refno" plus Type. F opens the history screen with "RefNo", Type and the nine
     * fetched sub-functional values. Any other role does nothing.
     */
    public void btnReportBySubFunctionalHeadClick(View v) {

        if (strUserRole.equals("S")) {

            Intent intent = new Intent(this, ActivityEV4EV5_Review_ReportBySubFunctionalHeadDetail.class);
            intent.putExtra("refno", strRefNo);
            intent.putExtra("Type", strEVType);
            startActivity(intent);

        } else if (strUserRole.equals("F")) {

            Intent intent = new Intent(this, ActivityEV4EV5_History_ReportBySubFunctionalHeadDetail.class);
            intent.putExtra("RefNo", strRefNo);
            intent.putExtra("Type", strEVType);
            intent.putExtra("SubFunctionalStatus", valSubFunctionalStatus);
            intent.putExtra("SubFunctionalRemarks", valSubFunctionalRemarks);
            intent.putExtra("Probability", valProbability);
            intent.putExtra("Severity", valSeverity);
            intent.putExtra("ImmediateCorrection", valCorrection);
            intent.putExtra("PermanentAction", valPermanentAction);
            intent.putExtra("SubFunctionalReviewDate", valSubFunctionalReviewDate);
            intent.putExtra("ResourceType", valResourceType);
            intent.putExtra("RootCause", valRootCause);
            startActivity(intent);
        }
    }

    public void btnReportByFunctionalHeadClick(View v) {
        // Runs only when the role is exactly F, since that test alone already excludes S. It
        // passes just the tag and type, and the target screen collects the status and remarks
        // itself.
        if (!strUserRole.equals("S") && strUserRole.equals("F")) {
            Intent intent = new Intent(this, ActivityEV4EV5_Review_ReportByFunctionalHeadDetail.class);
            intent.putExtra("RefNo", strRefNo);
            intent.putExtra("Type", strEVType);
            startActivity(intent);
        }
    }

    @Override
    public void updateAccessToken(View v, Context c, String role) {
        // Delegates token renewal to NewAccessTokenAsyncTask, passing this activity as the
        // TokenSessionManager together with the role.
        NewAccessTokenAsyncTask.getNewAccessToken(v, c, this, role);
    }

    @Override
    public void showDialogueOnSessionExpire(View v, Context c) {
        // Shows the session-expired dialogue on this activity; the view and context arguments are
        // not used.
        Utility.sessionExpiredDialogue(this);
    }

    @Override
    public void callTargetAsyncTask(View v, String role) {
        // Picks the fetch by role, ignoring case. F loads header and sub-functional data; anything
        // else, including an empty role, loads only the header.
        if (role.equalsIgnoreCase("F")) {
            getSubFunctionalDetailsFH();
        } else {
            getEventDetailsSFH();
        }
    }
}
