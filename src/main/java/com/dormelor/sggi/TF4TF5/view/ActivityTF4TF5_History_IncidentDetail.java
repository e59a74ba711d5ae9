/*
 * Shows one incident from history. The incident JSON passed in the launching Intent fills five
 * text views, and the image icon appears only on the Review tab. Tapping the image passes this
 * activity, as a TokenSessionManager, and an image URL built from the reference number to
 * Utility.updateTokenValidator. The interface callbacks either renew the token, show the
 * session-expired dialog, or hand the target URL to getImage, which downloads the bitmap and shows
 * it in a dialog with a Done button.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpImageDownload;
import com.dormelor.sggi.TF4TF5.misc.Helper.NewAccessTokenAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.TokenSessionManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.misc.Helper.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTF4TF5_History_IncidentDetail extends BaseActivity implements TokenSessionManager{

    private ImageView back = null;
    private TextView txtActionProposed = null;
    private TextView lbTitle = null;
    private ImageView imageIcon;
    private TextView txtFunction,txtSubFunction,txtIncidentDate,txtDescription;
    private String strImageUrl = "";
    /**
     * Reference number from the Intent; click_Image builds the image URL from it.
     */
    private String strRefNo = "";
    private String strTabType = "";

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tf4tf5_history_incident_detail;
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
        lbTitle.setText(R.string.incident_detail);

        txtFunction = findViewById(R.id.txtFunction);
        txtSubFunction = findViewById(R.id.txtSubFunction);
        txtIncidentDate = findViewById(R.id.txtIncidentDate);
        txtDescription = findViewById(R.id.txtDescription);
        txtActionProposed = findViewById(R.id.txtActionProposed);
        imageIcon = findViewById(R.id.imgIcon);

        // Both extras are read without defaults, and TabType must be present because
        // equalsIgnoreCase is called on it just below.
        strRefNo = getIntent().getStringExtra("RefNo");
        strTabType = getIntent().getStringExtra("TabType");

        // The match ignores case, so "review" also shows the icon; any other value uses GONE, so
        // the icon takes no layout space.
        if (strTabType.equalsIgnoreCase("Review")) {
            imageIcon.setVisibility(View.VISIBLE);
        } else {
            imageIcon.setVisibility(View.GONE);
        }


        String strincidentDetail = getIntent().getStringExtra("incidentDetail");
        // getString throws JSONException on a missing key. Fields set before that key keep their
        // new text, and the rest keep the layout's text, because the exception is only printed.
        try {
            JSONObject jObj = new JSONObject(strincidentDetail);
            txtFunction.setText(jObj.getString("FunctionDesc"));
            txtSubFunction.setText(jObj.getString("SubFunctionDesc"));
            txtDescription.setText(jObj.getString("Incident"));
            txtActionProposed.setText(jObj.getString("Action"));
            txtIncidentDate.setText(jObj.getString("IncidentDate"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The token check receives this activity for its callbacks and the URL as target. The download
     * itself starts only from callTargetAsyncTask, which passes its target to getImage.
     */
    public void click_Image(View v) {
        //get image from server
        Utility.updateTokenValidator(this, this, v, WebService.getImageUrl(strRefNo));
    }


    private void showImagePopup(Bitmap imgBitmap) {
        // imageDialog is final because the Done listener below captures it in order to dismiss the
        // dialog.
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
        NewAccessTokenAsyncTask.getNewAccessToken(view, mContext, this, target);
    }

    @Override
    public void showDialogueOnSessionExpire(View view, Context mContext) {
        // Both parameters are ignored, and the expiry dialog is shown on this activity.
        Utility.sessionExpiredDialogue(this);
    }

    @Override
    public void callTargetAsyncTask(View view, String target) {
        getImage(target);
    }

    public void getImage(String target) {
        // Every exit path dismisses this progress: processFinish does so whether or not a bitmap
        // arrived, and the catch does so if creating or starting the download throws.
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
