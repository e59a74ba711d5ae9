/*
 * Shows one TF4 or TF5 record for review and opens its detail screens. onCreate reads the role
 * from the "user" preferences and the type, reference and tab from the intent, and picks a detail
 * endpoint from role and type. It then starts token validation, whose callback callTargetAsyncTask
 * calls getTagDetails. That call posts the reference and reads the first response row into JSON
 * objects and a priority string, which the button handlers later pass on as intent extras. The
 * detail and sub-functional buttons open screens that need this data, so their visibility is set
 * in the response callback.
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

public class ActivityTF4TF5_Review extends BaseActivity implements TokenSessionManager {
    private TextView lbTitle = null;
    private Button btnReportBySubFunctionalHead, btnIncidentDetail, btnReviewFunctionalHead;
    private JSONObject objJsonInput = null;
    private JSONObject objJsonIncident;
    private JSONObject objJsonSubFunctionalReport;
    private JSONObject objJsonFunctionalReport;
    private SharedPreferences sharedPreferences = null;
    private JSONObject objJsonData = null;
    private ImageView back;
    /**
     * Endpoint name chosen in onCreate from type and role. It stays the empty string when the role
     * is neither "S" nor "F".
     */
    private String strWebapi = "";
    private String strIncidentDetail = "";
    private String strImage = "";
    /**
     * Filled from the response row only when the role is not "F". It is sent as the "Priority"
     * extra to the role "S" review form.
     */
    private String strPriority = "";
    protected String strUserRole = "";
    protected String strRefNo = "";
    protected String strTF_Type = "";
    protected String strTabType = "";
    private View view;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tf4tf5_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = ActivityTF4TF5_Review.this.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        strUserRole = sharedPreferences.getString("role", "");
        Log.d("abc", "User Role: " + strUserRole);
        strTF_Type = getIntent().getStringExtra("Type");
        strRefNo = getIntent().getStringExtra("RefNo");
        strTabType = getIntent().getStringExtra("TabType");
        // A type containing "TF4" selects the near-miss endpoints, and any other type selects the
        // unsafe-condition ones. For example, Type "TF5" with role "F" gives
        // "GetUnsafeConditionDetailsFH", and Type "TF4" with role "S" gives
        // "GetNearMissIncidentDetails".
        if (strTF_Type.contains("TF4")) {
            if (strUserRole.equals("S")) {
                strWebapi = "GetNearMissIncidentDetails";

            } else if (strUserRole.equals("F")) {
                strWebapi = "GetNearMissIncidentDetailsreview";
            }
        } else {
            if (strUserRole.equals("S")) {
                strWebapi = "GetUnsafeConditionDetails";

            } else if (strUserRole.equals("F")) {
                strWebapi = "GetUnsafeConditionDetailsFH";
            }
        }

        back = findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        lbTitle = findViewById(R.id.lbTitle);
        lbTitle.setText(strTF_Type);
        btnIncidentDetail = findViewById(R.id.btnIncidentDetail);
        btnReportBySubFunctionalHead = findViewById(R.id.btnReportBySubFunctionalHead);
        btnReviewFunctionalHead = findViewById(R.id.btnReviewFunctionalHead);
        // Both buttons start hidden. The review button is shown again below for role "F", and the
        // sub-functional button is shown once the response arrives.
        btnReportBySubFunctionalHead.setVisibility(View.GONE);
        btnReviewFunctionalHead.setVisibility(View.GONE);
        btnIncidentDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTF4TF5_Review.this, ActivityTF4TF5_History_IncidentDetail.class);
                intent.putExtra("RefNo", strRefNo);
                intent.putExtra("Type", strTF_Type);
                // objJsonIncident is assigned only in the getTagDetails callback, once a first row
                // has been read. It travels to the next screen as a JSON string.
                intent.putExtra("incidentDetail", objJsonIncident.toString());
                intent.putExtra("TabType", strTabType);
                startActivity(intent);
            }
        });
        btnReportBySubFunctionalHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role "S" opens the editable report form with the priority. Role "F" opens a
                // history view that gets the sub-functional report as a JSON string instead.
                if (strUserRole.equals("S")) {
                    Intent intent = new Intent(ActivityTF4TF5_Review.this, ActivityTF4TF5_Review_ReportBySubFunctionalHeadDetail.class);
                    intent.putExtra("RefNo", strRefNo);
                    intent.putExtra("Type", strTF_Type);
                    intent.putExtra("Priority", strPriority);
                    startActivity(intent);
                } else if (strUserRole.equals("F")) {
                    Intent intent = new Intent(ActivityTF4TF5_Review.this, ActivityTF4TF5_History_ReportBySubFunctionalHeadDetail.class);
                    intent.putExtra("RefNo", strRefNo);
                    intent.putExtra("Type", strTF_Type);
                    intent.putExtra("subfunctionalReportDetail", objJsonSubFunctionalReport.toString());
                    intent.putExtra("TabType", strTabType);
                    startActivity(intent);
                }

            }
        });

        // Only the functional-head role gets the review button. Its target screen reads "Type" and
        // "RefNo" from its intent.
        if(strUserRole.equals("F")){
            btnReviewFunctionalHead.setVisibility(View.VISIBLE);
            btnReviewFunctionalHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityTF4TF5_Review.this, ActivityTF4TF5_Review_ReportByFunctionalHeadDetail.class);
                    intent.putExtra("Type", strTF_Type);
                    intent.putExtra("RefNo", strRefNo);
                    startActivity(intent);
                }
            });
        }else{
            btnReviewFunctionalHead.setVisibility(View.GONE);
        }
        // Begins the token check. On the valid or refreshed path it ends in callTargetAsyncTask,
        // so the fetch starts only after every view and listener above is in place.
        Utility.updateTokenValidator(ActivityTF4TF5_Review.this, this, view, "");
    }

    /**
     * Posts {"Refno": strRefNo} to strWebapi with the stored JWT access token. The progress
     * indicator shown here is dismissed at the end of the callback, or in the catch when building
     * the request throws.
     */
    private void getTagDetails() {
        Utility.showProgress(ActivityTF4TF5_Review.this);
        try {
            objJsonInput = new JSONObject();
            objJsonInput.put("Refno", strRefNo);

            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                @Override
                public void processFinish(String output) throws JSONException {
                    // With an empty response nothing is parsed and button visibility stays as
                    // onCreate left it. The progress indicator is still dismissed below.
                    if (output.length() > 0) {
                        objJsonData = new JSONObject(output);

                        Log.d("abc", "webapi: " + strWebapi);
                        Log.d("abc", "refNo: " + strRefNo);
                        Log.d("abc", "Response: " + output);

                        JSONArray tagDetails;
                        // The array name depends on type and role. TF4 with role "S" reads
                        // "TagDetails", TF4 with any other role reads "TagDetailsreview", and
                        // every other type reads "UnsafeConditionDetails".
                        if (strTF_Type.contains("TF4")) {
                            if ("S".equals(strUserRole))
                                tagDetails = objJsonData.getJSONArray("TagDetails");
                            else
                                tagDetails = objJsonData.getJSONArray("TagDetailsreview");

                        } else {
                            tagDetails = objJsonData.getJSONArray("UnsafeConditionDetails");
                        }
                        if (tagDetails.length() > 0) {
                            // Only the first row is used, and any further rows are ignored.
                            JSONObject jsonObj_TagDetail = tagDetails.getJSONObject(0);
                            objJsonIncident = new JSONObject();
                            objJsonIncident.put("IncidentDate", jsonObj_TagDetail.getString("IncidentDate"));
                            objJsonIncident.put("FunctionDesc", jsonObj_TagDetail.getString("FunctionDesc"));
                            objJsonIncident.put("SubFunctionDesc", jsonObj_TagDetail.getString("SubFunctionDesc"));
                            objJsonIncident.put("Incident", jsonObj_TagDetail.getString("Incident"));
                            objJsonIncident.put("Action", jsonObj_TagDetail.getString("Action"));
                            // Role "F" copies the sub-functional head's review fields into their
                            // own object. Every key listed must be present in the row, since
                            // getString throws JSONException for a missing one.
                            if ("F".equals(strUserRole)) {
                                objJsonSubFunctionalReport = new JSONObject();
                                objJsonSubFunctionalReport.put("Priority", jsonObj_TagDetail.getString("Priority"));
                                objJsonSubFunctionalReport.put("SFStatus", jsonObj_TagDetail.getString("SFStatus"));
                                objJsonSubFunctionalReport.put("SFComment", jsonObj_TagDetail.getString("SFComment"));
                                objJsonSubFunctionalReport.put("SFReviewDate", jsonObj_TagDetail.getString("SFReviewDate"));
                                objJsonSubFunctionalReport.put("ActionTaken", jsonObj_TagDetail.getString("ActionTaken"));
                                objJsonSubFunctionalReport.put("Probability", jsonObj_TagDetail.getString("Probability"));
                                objJsonSubFunctionalReport.put("Severity", jsonObj_TagDetail.getString("Severity"));
                                objJsonSubFunctionalReport.put("HIRA", jsonObj_TagDetail.getString("HIRA"));
                                // TF4 adds activity and root-cause fields, and TF5 adds
                                // interaction and hazard fields. A type containing neither keeps
                                // only the common fields.
                                if (strTF_Type.contains("TF4")) {
                                    objJsonSubFunctionalReport.put("Activity", jsonObj_TagDetail.getString("Activity"));
                                    objJsonSubFunctionalReport.put("DetailActivity", jsonObj_TagDetail.getString("DetailActivity"));
                                    objJsonSubFunctionalReport.put("RootCause", jsonObj_TagDetail.getString("RootCause"));
                                    objJsonSubFunctionalReport.put("DetailRootCause", jsonObj_TagDetail.getString("DetailRootCause"));
                                } else if (strTF_Type.contains("TF5")) {
                                    objJsonSubFunctionalReport.put("Interacted", jsonObj_TagDetail.getString("Interacted"));
                                    objJsonSubFunctionalReport.put("Hazard", jsonObj_TagDetail.getString("Hazard"));
                                    objJsonSubFunctionalReport.put("HazardDetail", jsonObj_TagDetail.getString("HazardDetail"));
                                }

                            } else
                                strPriority = jsonObj_TagDetail.getString("Priority");
                        }
                        // objJsonIncident stays null while no row has been read, for example when
                        // the array is empty, so the incident button stays hidden.
                        if (objJsonIncident != null)
                            btnIncidentDetail.setVisibility(View.VISIBLE);
                        else
                            btnIncidentDetail.setVisibility(View.GONE);
                        // For role "F" the sub-functional button needs the report object built
                        // above. Other roles see it whenever the response was non-empty, because
                        // their screen takes only the priority.
                        if ("F".equals(strUserRole)) {
                            if (objJsonSubFunctionalReport != null)
                                btnReportBySubFunctionalHead.setVisibility(View.VISIBLE);
                            else
                                btnReportBySubFunctionalHead.setVisibility(View.GONE);
                        } else {
                            btnReportBySubFunctionalHead.setVisibility(View.VISIBLE);
                        }
                    }
                    Log.d("abc", "dismiss: ");
                    Utility.dismissProgress();
                }
            }).execute(strWebapi, objJsonInput.toString(), SharedPrefManager.getJWTAccessToken());

        } catch (Exception ex) {
            Utility.dismissProgress();
        }

    }

    @Override
    public void updateAccessToken(View view, Context context, String callbackValue) {
        // Hands the refresh to NewAccessTokenAsyncTask, passing this activity as the
        // TokenSessionManager so it can call back here afterwards.
        NewAccessTokenAsyncTask.getNewAccessToken(view, context, this,
                callbackValue);
    }

    @Override
    public void showDialogueOnSessionExpire(View view, Context context) {
        // Called when the session cannot be renewed, and shows the shared session-expired dialog.
        Utility.sessionExpiredDialogue(this);
    }

    /**
     * This is called after the token is valid, or after it has been refreshed by
     * updateAccessToken. The callbackValue argument is not used.
     */
    @Override
    public void callTargetAsyncTask(View view, String callbackValue) {
        getTagDetails();
    }
}
