/*
 * Shows the history of one TF4 or TF5 tag, opened with Type, RefNo and TabType extras. onCreate
 * chooses the report endpoint from Type, wires three buttons and passes this activity to
 * Utility.updateTokenValidator as its TokenSessionManager. Through callTargetAsyncTask,
 * getTagDetails posts the RefNo with the JWT access token, splits the first record of the reply
 * into incident, sub-functional and functional JSON objects, and shows a button for each one it
 * built. Each button starts a detail activity with its object as a JSON string; token refresh and
 * session expiry are handed to NewAccessTokenAsyncTask and Utility.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class ActivityTF4TF5_History extends BaseActivity implements TokenSessionManager {

    private ImageView back;
    private TextView lbTitle = null;
    private JSONObject objJsonInput = null;
    private SharedPreferences sharedPreferences = null;
    private JSONObject objJsonData = null;
    /**
     * These stay null until a reply has been parsed; the buttons serialize them when clicked.
     */
    private JSONObject objJsonIncident = null;
    private JSONObject objJsonSubFunctionalReport = null;
    private JSONObject objJsonFunctionalReport = null;
    private String strUserRole = "";
    /**
     * Service name chosen in onCreate from Type and used for the details request.
     */
    private String strWebapi = "";
    private String strImage = "";
    private String strIncidentDetail = "";
    private String strRefNo = "";
    private String strTF_Type = "";
    /**
     * Copied from the incoming intent and passed on to the incident and sub-functional detail
     * screens.
     */
    private String strTabType = "";

    /**
     * Content root of the window, passed to the token validator.
     */
    private View view;

    //button

    private Button btnIncidentDetail;
    private Button btnReportBySubFunctionalHead;
    private Button btnReviewFunctionalHead;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tf4tf5_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = this.getWindow().getDecorView().findViewById(android.R.id.content);

        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        strUserRole = sharedPreferences.getString("role", "");
        strTF_Type = getIntent().getStringExtra("Type");
        strRefNo = getIntent().getStringExtra("RefNo");
        strTabType = getIntent().getStringExtra("TabType");

        Log.d("abc", "Tab: History");

        // TF4 is checked first, so a Type containing both markers gets the near-miss endpoint; if
        // it contains neither, strWebapi stays "".
        if (strTF_Type.contains("TF4")) {
            strWebapi = "GetNearMissIncidentDetailsreport";
        } else if (strTF_Type.contains("TF5")) {
            strWebapi = "GetUnsafeConditionDetailsreport";
        }

        back = (ImageView) findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lbTitle = (TextView) findViewById(R.id.lbTitle);
        // The title is the tag_no string followed directly by the reference number.
        lbTitle.setText(getResources().getString(R.string.tag_no) + strRefNo);

        btnIncidentDetail = findViewById(R.id.btnIncidentDetail);
        btnReportBySubFunctionalHead = findViewById(R.id.btnReportBySubFunctionalHead);
        btnReviewFunctionalHead = findViewById(R.id.btnReviewFunctionalHead);

        btnIncidentDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The incident screen receives the incident JSON as a string, plus TabType and
                // RefNo.
                Intent intentIncidentDetail = new Intent(ActivityTF4TF5_History.this, ActivityTF4TF5_History_IncidentDetail.class);
                intentIncidentDetail.putExtra("incidentDetail", objJsonIncident.toString());
                intentIncidentDetail.putExtra("TabType", strTabType);
                intentIncidentDetail.putExtra("RefNo", strRefNo);
                startActivity(intentIncidentDetail);


            }
        });

        btnReportBySubFunctionalHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentSubFunctional = new Intent(ActivityTF4TF5_History.this, ActivityTF4TF5_History_ReportBySubFunctionalHeadDetail.class);
                // Unlike the incident screen, this one also receives Type, since the
                // sub-functional object holds different fields for TF4 and TF5.
                intentSubFunctional.putExtra("subfunctionalReportDetail", objJsonSubFunctionalReport.toString());
                intentSubFunctional.putExtra("RefNo", strRefNo);
                intentSubFunctional.putExtra("Type", strTF_Type);
                intentSubFunctional.putExtra("TabType", strTabType);
                startActivity(intentSubFunctional);

            }
        });

        btnReviewFunctionalHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFunctional = new Intent(ActivityTF4TF5_History.this, ActivityTF4TF5_History_ReportByFunctionalHeadDetail.class);
                Bundle bundle=new Bundle();
                // This report travels inside a nested Bundle stored under "detail", so the
                // receiving screen has to read that bundle before it can reach
                // "functionalReportDetail".
                bundle.putString("functionalReportDetail", objJsonFunctionalReport.toString());
                intentFunctional.putExtra("detail",bundle);
                startActivity(intentFunctional);

            }
        });

        // The empty string is the callback value; callTargetAsyncTask below ignores it.
        Utility.updateTokenValidator(this, this,view, "");


    }

    /**
     * The dialog shown here is closed at the end of the callback or in the catch below.
     */
    private void getTagDetails() {

        Utility.showProgress(this);
        try {
            objJsonInput = new JSONObject();
            // The request body holds only the reference number, under the key "Refno".
            objJsonInput.put("Refno", strRefNo);
            HttpAsyncTaskPost httpAsyncTask = new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                @Override
                public void processFinish(String result) throws JSONException {
                    Log.d("abc", "ResponsE: " + result);
                    Log.d("abc", "webapi: " + strWebapi);
                    Log.d("abc", "RefNo: " + strRefNo);
                    Log.d("abc", "Response: " + result);
                    // An empty reply skips parsing, so the buttons keep their current visibility.
                    if (result.length() > 0) {

                        objJsonData = new JSONObject(result);

                        Log.d("abc", "webapi: " + strWebapi);
                        Log.d("abc", "RefNo: " + strRefNo);
                        Log.d("abc", "Response: " + result);

                        // The array is named after the endpoint: TF4 or TF5. Only the first
                        // element is used.
                        JSONArray jsonArrIncident = objJsonData.getJSONArray(strTF_Type.contains("TF4") ? "NearMissIncidentDetailsreport" : "UnsafeConditionDetailsreport");
                        // When the array is empty, none of the three objects is built; on a first
                        // load they stay null and the checks below hide all three buttons.
                        if (jsonArrIncident.length() > 0) {
                            JSONObject jsonObjIncident = jsonArrIncident.getJSONObject(0);

                            objJsonIncident = new JSONObject();
                            objJsonIncident.put("IncidentDate", jsonObjIncident.getString("IncidentDate"));
                            objJsonIncident.put("FunctionDesc", jsonObjIncident.getString("FunctionDesc"));
                            objJsonIncident.put("SubFunctionDesc", jsonObjIncident.getString("SubFunctionDesc"));
                            objJsonIncident.put("Incident", jsonObjIncident.getString("Incident"));
                            objJsonIncident.put("Action", jsonObjIncident.getString("Action"));

                            objJsonSubFunctionalReport = new JSONObject();
                            // Status, comment, review date, action, probability, severity and HIRA
                            // are read for both types; the fields added next depend on whether
                            // Type contains TF4 or TF5.
                            objJsonSubFunctionalReport.put("SFStatus", jsonObjIncident.getString("SFStatus"));
                            objJsonSubFunctionalReport.put("SFComment", jsonObjIncident.getString("SFComment"));
                            objJsonSubFunctionalReport.put("SFReviewDate", jsonObjIncident.getString("SFReviewDate"));
                            objJsonSubFunctionalReport.put("ActionTaken", jsonObjIncident.getString("ActionTaken"));
                            objJsonSubFunctionalReport.put("Probability", jsonObjIncident.getString("Probability"));
                            objJsonSubFunctionalReport.put("Severity", jsonObjIncident.getString("Severity"));
                            objJsonSubFunctionalReport.put("HIRA", jsonObjIncident.getString("HIRA"));
                            // Uses the same contains test as the endpoint choice, so the fields
                            // read here match the array selected above.
                            if (strTF_Type.contains("TF4")) {
                                objJsonSubFunctionalReport.put("Activity", jsonObjIncident.getString("Activity"));
                                objJsonSubFunctionalReport.put("DetailActivity", jsonObjIncident.getString("DetailActivity"));
                                objJsonSubFunctionalReport.put("RootCause", jsonObjIncident.getString("RootCause"));
                                objJsonSubFunctionalReport.put("DetailRootCause", jsonObjIncident.getString("DetailRootCause"));


                            } else if (strTF_Type.contains("TF5")) {
                                objJsonSubFunctionalReport.put("Interacted", jsonObjIncident.getString("Interacted"));
                                objJsonSubFunctionalReport.put("Hazard", jsonObjIncident.getString("Hazard"));
                                objJsonSubFunctionalReport.put("HazardDetail", jsonObjIncident.getString("HazardDetail"));


                            }
                            objJsonFunctionalReport = new JSONObject();
                            // The functional head status, comment and date form the third object.
                            objJsonFunctionalReport.put("FHStatus", jsonObjIncident.getString("FHStatus"));
                            objJsonFunctionalReport.put("FHComment", jsonObjIncident.getString("FHComment"));
                            objJsonFunctionalReport.put("FHDate", jsonObjIncident.getString("FHDate"));


                        }

                        // Each button is shown only once its object exists.
                        if (objJsonIncident != null) {

                            btnIncidentDetail.setVisibility(View.VISIBLE);

                        } else {

                            btnIncidentDetail.setVisibility(View.GONE);
                        }


                        if (objJsonSubFunctionalReport != null) {
                            btnReportBySubFunctionalHead.setVisibility(View.VISIBLE);
                        } else {
                            btnReportBySubFunctionalHead.setVisibility(View.GONE);
                        }
                        if (objJsonFunctionalReport != null) {
                            btnReviewFunctionalHead.setVisibility(View.VISIBLE);
                        } else {
                            btnReviewFunctionalHead.setVisibility(View.GONE);
                        }

                    }

                    Utility.dismissProgress();

                }
            });
            // Sent as endpoint name, JSON body and the current JWT access token, in that order.
            httpAsyncTask.execute(strWebapi, objJsonInput.toString(), SharedPrefManager.getJWTAccessToken());
        } catch (Exception ex) {
            Utility.dismissProgress();
        }
    }


    @Override
    public void updateAccessToken(View view, Context context, String callbackValue) {
        // Passes this activity on as the manager, together with the callback value, to the token
        // refresh task.
        NewAccessTokenAsyncTask.getNewAccessToken(view, context, this, callbackValue);
    }

    @Override
    public void showDialogueOnSessionExpire(View view, Context context) {
        // The view and context parameters are not used; the expiry dialog is shown on this
        // activity.
        Utility.sessionExpiredDialogue(this);
    }

    @Override
    public void callTargetAsyncTask(View view, String callbackValue) {
        // callbackValue is ignored here. The details fetch is always run, using
        // strWebapi.
        getTagDetails();
    }
}
