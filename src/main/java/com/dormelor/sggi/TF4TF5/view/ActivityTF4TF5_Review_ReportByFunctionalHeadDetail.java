/*
 * Lets a functional head accept or reject a TF4 or TF5 record with a remark. The status spinner
 * sets both the status text and the update endpoint. Submitting validates the form, asks for
 * confirmation, and then runs token validation, whose callback callTargetAsyncTask posts the
 * reference, remark and status. A response row whose "Success" is "S" opens the dashboard and
 * closes this screen, and any other value shows an error message.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ActivityTF4TF5_Review_ReportByFunctionalHeadDetail extends BaseActivity implements TokenSessionManager {
    private ImageView back;
    private Button btnSubmit ;
    private EditText edtfunctionalHeadremark;
    private String strUserRole = "";
    /**
     * Set in onCreate for role "F". It is replaced whenever the spinner selects "Accepted" or
     * "Rejected", and it also names the array read from the response.
     */
    private String strWebapi = "";
    private String strRefNo = "";
    private String strTF_Type = "";
    private Spinner spnFunctonalHeadStatus;
    private SharedPreferences sharedPreferences = null;
    private JSONObject objJsonInput = null;
    private JSONObject objJsonData = null;
    private JSONArray objJsonArray = null;
    /**
     * Spinner text. Validation treats the empty string and "Select" as no choice made.
     */
    private String strStatus = "";
    private String errorMessage = "";
    private TextView lbTitle = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tf4tf5_review_report_by_functional_head;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        back =  findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        lbTitle = findViewById(R.id.lbTitle);
        lbTitle.setText(R.string.report_by_subfunctional_head);
        btnSubmit = findViewById(R.id.btnSubmit);
        edtfunctionalHeadremark = findViewById(R.id.edtfunctionalHeadremark);

        // The selected status decides which update endpoint is called
        spnFunctonalHeadStatus = findViewById(R.id.spnFunctonalHeadStatus);
        spnFunctonalHeadStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                strStatus = parent.getItemAtPosition(pos).toString();
                // For example, "Rejected" with Type "TF4" selects "UpdateNearMissIncidentreview1".
                // Any other text, such as "Select", leaves strWebapi unchanged, and the null
                // checks cover strTF_Type being unset when the listener runs.
                if (strStatus != null && "Accepted".equals(strStatus)) {
                    if (strTF_Type != null && strTF_Type.contains("TF4")) {
                        strWebapi = "UpdateNearMissIncidentreview";
                    } else if (strTF_Type != null && strTF_Type.contains("TF5")) {
                        strWebapi = "UpdateUnsafeConditionFH";
                    }
                } else if (strStatus != null && "Rejected".equals(strStatus)) {
                    if (strTF_Type != null && strTF_Type.contains("TF4")) {
                        strWebapi = "UpdateNearMissIncidentreview1";
                    } else if (strTF_Type != null && strTF_Type.contains("TF5")) {
                        strWebapi = "UpdateUnsafeConditionFH1";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sharedPreferences = getSharedPreferences("user",Context.MODE_PRIVATE);
        strUserRole = sharedPreferences.getString("role", "");
        strTF_Type = getIntent().getStringExtra("Type");
        strRefNo  = getIntent().getStringExtra("RefNo");

        // These defaults for role "F" equal the "Accepted" endpoints. Other roles keep the empty
        // string until the spinner picks a status.
        if(strTF_Type != null && strTF_Type.contains("TF4") && "F".equals(strUserRole)) {
            strWebapi = "UpdateNearMissIncidentreview";
        }
        else if(strTF_Type != null && strTF_Type.contains("TF5") && "F".equals(strUserRole)){
            strWebapi = "UpdateUnsafeConditionFH";
        }
        Button btnsubmit = findViewById(R.id.btnSubmit);
    }

    private void validateInput() {
        errorMessage = "";
        // The status is checked before the remark, so only the first problem is reported. A remark
        // made only of spaces counts as empty because it is trimmed.
        if (strStatus.length() ==0 || ("Select".equals(strStatus))) {
            errorMessage = getString(R.string.Please_select_status);
        } else if (edtfunctionalHeadremark.getText().toString().trim().equals("")){
            errorMessage = getString(R.string.Please_enter_remark);
        }
    }

    /**
     * Click handler bound from the layout's android:onClick. Invalid
     * input shows a message, and valid input goes through a confirmation dialog first.
     */
    public void submit_ButtonClick(View view) {
        validateInput();
        if (errorMessage.length() > 0) {
            Utility.displayMessage(view,errorMessage);
        } else  {
            click_Confirm(view);
        }
    }

    /**
     * Yes dismisses the dialog and starts token validation, which leads to callTargetAsyncTask and
     * the post. No only dismisses it. The view passed in is the one later used for the error
     * message.
     */
    public void click_Confirm(View view){
        final AlertDialog alertDialog = new AlertDialog.Builder(ActivityTF4TF5_Review_ReportByFunctionalHeadDetail.this,android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
        final View dialogLayout = getLayoutInflater().inflate(R.layout.layout_confirm, null);
        TextView title = dialogLayout.findViewById(R.id.title);
        TextView txtMessage = dialogLayout.findViewById(R.id.textView5);
        Button btnDone = dialogLayout.findViewById(R.id.btnDone);
        Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);
        title.setText(getString(R.string.confirmation));
        txtMessage.setText(getString(R.string.Areyousuretosubmit));
        btnDone.setText(getString(R.string.Yes));
        btnCancel.setText(getString(R.string.No));

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Utility.updateTokenValidator(ActivityTF4TF5_Review_ReportByFunctionalHeadDetail.this, ActivityTF4TF5_Review_ReportByFunctionalHeadDetail.this, view, "");
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        dialogLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        alertDialog.setView(dialogLayout);
        alertDialog.show();
    }

    /**
     * Sends the values present at call time, lowercase "refno", the trimmed "comment" and
     * "status", to whatever endpoint strWebapi holds then.
     */
    private void UpdateTF4AndTF5(final View view) {

        Utility.showProgress(ActivityTF4TF5_Review_ReportByFunctionalHeadDetail.this);

        try {
            objJsonInput = new JSONObject();
            objJsonInput.put("refno", strRefNo);
            objJsonInput.put("comment", edtfunctionalHeadremark.getText().toString().trim());
            objJsonInput.put("status", strStatus);

            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                @Override
                public void processFinish(String output) throws JSONException {

                    if (output.length() > 0) {
                        Log.d("abc", "Response: " + output);
                        objJsonData = new JSONObject(output);
                        // The response array is named after the endpoint just called.
                        JSONArray objJsonArr = objJsonData.getJSONArray(strWebapi);
                        if (objJsonArr.length() > 0) {
                            // On success the dashboard is started and this form is finished, so
                            // going back does not return to it. An empty array or empty response
                            // only dismisses the progress indicator.
                            if (objJsonArr.getJSONObject(0).getString("Success").equals("S")) {
                                Intent intent = new Intent(ActivityTF4TF5_Review_ReportByFunctionalHeadDetail.this, ActivityDashboard.class);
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
            // An exception while building or starting the request dismisses the progress indicator
            // without showing a message.
            Utility.dismissProgress();
        }
    }

    @Override
    public void updateAccessToken(View view, Context context, String callbackValue) {
        // Delegates the token refresh and passes this activity so the refresh can call back into
        // callTargetAsyncTask.
        NewAccessTokenAsyncTask.getNewAccessToken(view, context, this,
                callbackValue);
    }

    @Override
    public void showDialogueOnSessionExpire(View view, Context context) {
        // Shows the shared session-expired dialog when the token cannot be renewed.
        Utility.sessionExpiredDialogue(this);
    }

    /**
     * The callbackValue argument is ignored; every call submits the current form values.
     */
    @Override
    public void callTargetAsyncTask(View view, String callbackValue) {
        UpdateTF4AndTF5(view);
    }
}
