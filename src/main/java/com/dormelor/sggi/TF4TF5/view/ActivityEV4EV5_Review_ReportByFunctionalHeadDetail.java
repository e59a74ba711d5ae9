/*
 * Lets a functional head set a status and remarks for one event tag and submit them to the server.
 * The spinner listener keeps the chosen label in status. clickSubmit runs validateInput and, only
 * when no error is set, shows a Yes/No confirmation. Yes dismisses the dialog and passes the
 * activity to Utility.updateTokenValidator. The save itself starts only from callTargetAsyncTask,
 * which posts refno, comment and status with the stored JWT access token.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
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

public class ActivityEV4EV5_Review_ReportByFunctionalHeadDetail extends BaseActivity implements TokenSessionManager {
    private ImageView back;
    private TextView lbTitle = null;
    private Spinner spnStatus;
    private EditText txtFunctionalRemarks;
    /**
     * Holds the text of the spinner's current item. It stays empty until the first selection
     * event, and validateInput rejects it then or when it equals "Select".
     */
    private String status = "";
    /**
     * Set by validateInput; an empty string means the input passed.
     */
    private String errorMessage = "";
    private JSONObject objJsonInput = null, objJsonData = null;
    private JSONArray objJsonArray = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_ev4ev5_review_report_by_functionalhead;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        back = findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //page item bindings
        lbTitle = (TextView) findViewById(R.id.lbTitle);
        spnStatus = (Spinner) findViewById(R.id.spnFunctonalHeadStatus);
        txtFunctionalRemarks = (EditText) findViewById(R.id.edtfunctionalHeadremark);
        spnStatus.setOnItemSelectedListener(new ActivityEV4EV5_Review_ReportByFunctionalHeadDetail.CustomOnItemSelectedListener());

    }

    public void clickSubmit(View v) {


        // Validation runs before any dialog is built, so an invalid form shows its message on the
        // tapped view and never reaches the server.
        validateInput();
        if (errorMessage.length() > 0) {
            Utility.displayMessage(v, errorMessage);
        } else {

            final AlertDialog alertDialog = new AlertDialog.Builder(this,
                    android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();

            View layoutView = this.getLayoutInflater().inflate(R.layout.layout_confirm, null);
            TextView title = (TextView) layoutView.findViewById(R.id.title);
            TextView msgTv = (TextView) layoutView.findViewById(R.id.textView5);
            Button doneBtn = (Button) layoutView.findViewById(R.id.btnDone);
            Button cancelBtn = (Button) layoutView.findViewById(R.id.btnCancel);

            title.setText(getString(R.string.confirmation));
            msgTv.setText(getString(R.string.Areyousuretosubmit));
            doneBtn.setText(getString(R.string.Yes));
            cancelBtn.setText(getString(R.string.No));

            doneBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clicked) {
                    alertDialog.dismiss();
                    // The submit view v is handed to the validator, and saveFunctionalHeadData
                    // uses the view it receives as the anchor for its result messages.
                    Utility.updateTokenValidator(ActivityEV4EV5_Review_ReportByFunctionalHeadDetail.this, ActivityEV4EV5_Review_ReportByFunctionalHeadDetail.this, v,"");
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clicked) {
                    alertDialog.dismiss();
                }
            });

            layoutView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            alertDialog.setView(layoutView);
            alertDialog.show();
        }
    }

    /**
     * Posts the remark and the selected status with a bearer token.
     */
    private void saveFunctionalHeadData(View v) {
        Utility.showProgress(this);
        try {
            objJsonInput = new JSONObject();
            // The tag number is read from the RefNo extra at save time rather than kept in a
            // field. The review screen's functional-head button supplies that extra.
            objJsonInput.put("refno", getIntent().getExtras().getString("RefNo"));
            objJsonInput.put("comment", txtFunctionalRemarks.getText());
            objJsonInput.put("status", status);
            Log.d("JSON", String.valueOf(objJsonInput));


            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                public void processFinish(String response) throws JSONException {
                    // The first row of UpdateEnvironmentEventFH must carry Success "S"; any other
                    // value shows a generic error. On success nothing is shown and the screen
                    // stays open. An empty response is reported as the service being unreachable.
                    if (response.length() > 0) {
                        objJsonData = new JSONObject(response);
                        objJsonArray = objJsonData.getJSONArray("UpdateEnvironmentEventFH");
                        if (!objJsonArray.getJSONObject(0).getString("Success").equals("S")) {
                            Utility.displayMessage(v, getString(R.string.Erroroccurred));
                        }
                    } else {
                        Utility.displayMessage(v, getString(R.string.ServicenotreachableTryAgain));
                    }
                    Utility.dismissProgress();
                }
            }).execute("UpdateEnvironmentEventFH", objJsonInput.toString(), SharedPrefManager.getJWTAccessToken());
        } catch (Exception e) {
            Utility.dismissProgress();
        }
    }

    /**
     * Checks status before remarks, so only one message is set at a time. For example, no
     * selection plus empty remarks yields only the select-status message. Remarks are counted in
     * characters, so whitespace alone passes.
     */
    private void validateInput() {
        errorMessage = "";
        if (status.length() == 0 || "Select".equals(status)) {
            errorMessage = getString(R.string.Please_select_status);
        } else {
            if (txtFunctionalRemarks.length() == 0) {
                errorMessage = "Please enter functional remarks";
            }
        }
    }

    @Override
    public void updateAccessToken(View v, Context c, String callbackValue) {
        // Renews the token through NewAccessTokenAsyncTask, handing on the callback value
        // unchanged with this activity as the TokenSessionManager.
        NewAccessTokenAsyncTask.getNewAccessToken(v, c, this, callbackValue);
    }

    @Override
    public void showDialogueOnSessionExpire(View v, Context c) {
        Utility.sessionExpiredDialogue(this);
    }

    @Override
    public void callTargetAsyncTask(View v, String callbackValue) {
        // The callback value is ignored, so every call saves, using the view it receives for
        // messages.
        saveFunctionalHeadData(v);
    }

    /**
     * Filters by spinner id so that only the status spinner writes status. When nothing is
     * selected, the last value stays in place.
     */
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (parent.getId() == R.id.spnFunctonalHeadStatus) {
                status = parent.getItemAtPosition(pos).toString();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
