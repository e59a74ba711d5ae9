/*
 * Displays the nine review values of the sub functional head that the history screen passes as
 * extras, one per TextView, and finishes when the back arrow is tapped.
 * btnReportBySubFunctionalHeadClick launches it only after that status is non-empty, so the status
 * field is not blank when opened from there. Nothing is fetched or saved; the screen only mirrors
 * the Intent.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;

public class ActivityEV4EV5_History_ReportBySubFunctionalHeadDetail extends BaseActivity {
    private ImageView back;
    private TextView lbTitle = null;
    private TextView txtSubFunctionalHeadStatus;
    private TextView txtSubFunctionalRemarks;
    private TextView txtProbabilityOfOccurence;
    private TextView txtSeverityOfIncident;
    private TextView txtImmediateCorrection;
    private TextView txtProposedPermanentAction;
    private TextView txtReviewDate;
    private TextView txtTypeOfResource;
    private TextView txtAnalysisOrRootCause;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_ev4ev5_history_report_by_subfunctionalhead;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping the back arrow only finishes this activity.
        back = (ImageView) findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lbTitle = findViewById(R.id.lbTitle);
        // Unlike the sibling screens, these lookups need no cast because they rely on the generic
        // return type of findViewById.
        txtSubFunctionalHeadStatus = findViewById(R.id.txtSubFunctionalHeadStatus);
        txtSubFunctionalRemarks = findViewById(R.id.txtSubFunctionalRemarks);
        txtProbabilityOfOccurence = findViewById(R.id.txtProbabilityOfOccurence);
        txtSeverityOfIncident = findViewById(R.id.txtSeverityOfIncident);
        txtImmediateCorrection = findViewById(R.id.txtImmediateCorrection);
        txtProposedPermanentAction = findViewById(R.id.txtProposedPermanentAction);
        txtReviewDate = findViewById(R.id.txtReviewDate);
        txtTypeOfResource = findViewById(R.id.txtTypeOfResource);
        txtAnalysisOrRootCause = findViewById(R.id.txtAnalysisOrRootCause);
        // Each key must equal the one put by btnReportBySubFunctionalHeadClick. The probability
        // and severity come from the JSON keys Occurance and Serverity. A key that does not match
        // yields null from getString, and the TextView then shows no text.
        txtSubFunctionalHeadStatus.setText(getIntent().getExtras().getString("SubFunctionalStatus"));
        txtSubFunctionalRemarks.setText(getIntent().getExtras().getString("SubFunctionalRemarks"));
        txtProbabilityOfOccurence.setText(getIntent().getExtras().getString("Probability"));
        txtSeverityOfIncident.setText(getIntent().getExtras().getString("Severity"));
        txtImmediateCorrection.setText(getIntent().getExtras().getString("ImmediateCorrection"));
        txtProposedPermanentAction.setText(getIntent().getExtras().getString("PermanentAction"));
        // This field takes the sub functional review date, not the event date or the functional
        // head's review date.
        txtReviewDate.setText(getIntent().getExtras().getString("SubFunctionalReviewDate"));
        txtTypeOfResource.setText(getIntent().getExtras().getString("ResourceType"));
        txtAnalysisOrRootCause.setText(getIntent().getExtras().getString("RootCause"));
    }
}
