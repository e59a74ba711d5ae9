/*
 * Shows the sub-functional head's review of a history entry, with TF4 or TF5 fields chosen by the
 * Type extra. The Intent supplies the type, the reference number, the tab name and the review
 * JSON. onCreate shows one of two ConstraintLayout Groups for the type, then fills the common
 * fields and that type's fields from the JSON. On the "My Tags" tab an image icon appears. Tapping
 * it runs the token check, and the TokenSessionManager callbacks lead to getImage, which shows the
 * downloaded bitmap in a popup.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpImageDownload;
import com.dormelor.sggi.TF4TF5.misc.Helper.NewAccessTokenAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.TokenSessionManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.misc.Helper.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTF4TF5_History_ReportBySubFunctionalHeadDetail extends BaseActivity implements TokenSessionManager{

    private ImageView back;
    private TextView txtSubFunctionalHeadStatus,txtSubFunctionalRemarks ;
    private TextView txtHIRA = null;
    private TextView txtActivity,txtRootCause,txtDetActivity;
    private TextView txtIntracted,txtHazard;
    private TextView txtActionTaken,txtProbability,txtSeverity;
    private TextView txtDetRootCause = null;
    private TextView txtHazardDetail = null;
    private TextView txtReviewDate = null;
    private TextView lbTitle = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * onCreate fills strUserRole from preferences and the other three from Intent extras.
     */
    private String strUserRole ="",strTF_Type = "", strRefNo = "", strTabType = "";
    /**
     * Each Group toggles the visibility of a set of views together, one set for TF4 and one for
     * TF5.
     */
    private Group groupTF4SubFunctional, groupTF5SubFunctional;
    private ImageView imageIcon;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tf4tf5_history_report_by_subfunctional_head_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        back = findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lbTitle = findViewById(R.id.lbTitle);
        lbTitle.setText(R.string.report_by_subfunctional_head);

        // Reads the "role" key from the private "user" preferences file, with an empty string when
        // the key is absent.
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        strUserRole = sharedPreferences.getString("role", "");

        // Type and TabType are used below without null checks, so both extras must be present.
        strTF_Type = getIntent().getStringExtra("Type");
        strRefNo = getIntent().getStringExtra("RefNo");
        strTabType = getIntent().getStringExtra("TabType");

        groupTF4SubFunctional = findViewById(R.id.groupTF4SubFunctional);
        groupTF5SubFunctional = findViewById(R.id.groupTF5SubFunctional);


        txtSubFunctionalHeadStatus = findViewById(R.id.txtSubFunctionalHeadStatus);
        txtSubFunctionalRemarks = findViewById(R.id.txtSubFunctionalRemarks);
        txtReviewDate = findViewById(R.id.txtReviewDate);
        txtActionTaken = findViewById(R.id.txtActionTaken);
        txtProbability = findViewById(R.id.txtProbability);
        txtSeverity = findViewById(R.id.txtSeverity);
        txtHIRA = findViewById(R.id.txtHIRA);
        imageIcon = findViewById(R.id.imgIcon);

        txtActivity = findViewById(R.id.txtActivity);
        txtRootCause = findViewById(R.id.txtRootCause);
        txtDetActivity = findViewById(R.id.txtDetActivity);
        txtDetRootCause = findViewById(R.id.txtDetRootCause);

        txtIntracted = findViewById(R.id.txtIntracted);
        txtHazard = findViewById(R.id.txtHazard);
        txtHazardDetail = findViewById(R.id.txtHazardDetail);

        // This is an exact match that ignores case; any other tab name, such as "Review", hides
        // the icon.
        if (strTabType.equalsIgnoreCase("My Tags")) {
            imageIcon.setVisibility(View.VISIBLE);
        } else {
            imageIcon.setVisibility(View.GONE);
        }

        // contains matches substrings, so a Type such as "TF4_A" counts as TF4. TF4 is tested
        // first, and a Type that matches neither leaves both groups at their layout visibility.
        if (strTF_Type.contains("TF4")) {
            groupTF4SubFunctional.setVisibility(View.VISIBLE);
            groupTF5SubFunctional.setVisibility(View.GONE);
        } else if (strTF_Type.contains("TF5")) {
            groupTF5SubFunctional.setVisibility(View.VISIBLE);
            groupTF4SubFunctional.setVisibility(View.GONE);
        }

        String strsubfunctionalReportDetail = getIntent().getStringExtra("subfunctionalReportDetail");
        // The common fields are read first, so a missing common key also skips every type-specific
        // field. The JSONException is only printed, and unfilled views keep their layout text.
        try {
            JSONObject jObj = new JSONObject(strsubfunctionalReportDetail);
            txtSubFunctionalHeadStatus.setText(jObj.getString("SFStatus"));
            txtSubFunctionalRemarks.setText(jObj.getString("SFComment"));
            txtReviewDate.setText(jObj.getString("SFReviewDate"));
            txtActionTaken.setText(jObj.getString("ActionTaken"));
            txtProbability.setText(jObj.getString("Probability"));
            txtSeverity.setText(jObj.getString("Severity"));
            txtHIRA.setText(jObj.getString("HIRA"));

            // This repeats the type test above, so only the views in the visible group are filled;
            // if the type matches neither, only the common fields are set.
            if (strTF_Type.contains("TF4")) {
                txtActivity.setText(jObj.getString("Activity"));
                txtDetActivity.setText(jObj.getString("DetailActivity"));
                txtRootCause.setText(jObj.getString("RootCause"));
                txtDetRootCause.setText(jObj.getString("DetailRootCause"));
            } else if (strTF_Type.contains("TF5")) {
                txtIntracted.setText(jObj.getString("Interacted"));
                txtHazard.setText(jObj.getString("Hazard"));
                txtHazardDetail.setText(jObj.getString("HazardDetail"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes this activity as the TokenSessionManager and the image URL for strRefNo as target;
     * the download runs from callTargetAsyncTask through getImage.
     */
    public void click_Image(View v) {
        //get image from server
        Utility.updateTokenValidator(this, this, v, WebService.getImageUrl(strRefNo));
    }


    private void showImagePopup(Bitmap imgBitmap) {
        // imageDialog is final so the Done listener can capture and dismiss it. The inflated
        // layout has no parent because the dialog takes it through setView.
        final AlertDialog imageDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
        View viewLayout = getLayoutInflater().inflate(R.layout.layout_anomaly_observe, null);
        ImageView imageAnomaly = viewLayout.findViewById(R.id.imgAnomaly);
        Button btnDone = viewLayout.findViewById(R.id.btnDone);

        imageAnomaly.setImageBitmap(imgBitmap);
        viewLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        imageDialog.setView(viewLayout);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });
        imageDialog.show();

    }


    @Override
    public void updateAccessToken(View view, Context mContext, String target) {
        // Token renewal receives this activity as the manager, along with the same target URL.
        NewAccessTokenAsyncTask.getNewAccessToken(view, mContext, this, target);
    }

    @Override
    public void showDialogueOnSessionExpire(View view, Context mContext) {
        // Both parameters are ignored, and the expiry dialog is shown on this activity.
        Utility.sessionExpiredDialogue(this);
    }

    @Override
    public void callTargetAsyncTask(View view, String target) {
        // getImage downloads whatever target arrives here as an image.
        getImage(target);
    }

    public void getImage(String target) {
        // The progress shown here is dismissed in processFinish whether or not a bitmap arrives,
        // and in the catch if creating or starting the download throws.
        Utility.showProgress(this);
        try {
            HttpImageDownload httpImageDownload = new HttpImageDownload(new HttpImageDownload.AsyncImageResponse() {
                @Override
                public void processFinish(Bitmap output) {

                    // A null bitmap shows no popup and no message; only the progress closes.
                    if (output != null) {
                        showImagePopup(output);
                    }
                    Utility.dismissProgress();
                }
            });
            httpImageDownload.execute(target);
        } catch (Exception e) {
            Utility.dismissProgress();
        }
    }
}
