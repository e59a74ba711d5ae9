/*
 * Shows the functional head's status, remarks and review date from the launching Intent, and
 * finishes when the back arrow is tapped.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;

public class ActivityEV4EV5_History_ReportByFunctionalHeadDetail extends BaseActivity {
    private ImageView back;
    private TextView lbTitle = null;
    private TextView txtFunctionalHeadStatus;
    private TextView txtFunctionalRemarks;
    private TextView txtReviewDate;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_ev4ev5_history_report_by_functionalhead;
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
        txtFunctionalHeadStatus = (TextView) findViewById(R.id.txtFunctionalHeadStatus);
        txtFunctionalRemarks = (TextView) findViewById(R.id.txtFunctionalRemarks);
        txtReviewDate = (TextView) findViewById(R.id.txtReviewDate);
        // The three keys must match those put by btnReportByFunctionalHeadClick. That handler
        // launches this screen only once the functional status is non-empty.
        txtFunctionalHeadStatus.setText(getIntent().getExtras().getString("FunctionalHeadStatus"));
        txtFunctionalRemarks.setText(getIntent().getExtras().getString("FunctionalRemarks"));
        txtReviewDate.setText(getIntent().getExtras().getString("FunctionalReviewDate"));
    }
}
