/*
 * Shows the functional head's review of a history entry. A JSON string inside the "detail" Bundle
 * extra supplies the status, remark and review date, and the back arrow closes the screen.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTF4TF5_History_ReportByFunctionalHeadDetail extends BaseActivity {

    private ImageView back;
    private TextView txtfunctionalHeadStatus, txtfunctionalHeadRemark;
    private TextView txtReviewDate = null;
    private TextView lbTitle = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tf4tf5_history_report_by_functional_head_detail;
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
        lbTitle.setText(R.string.report_by_functional_head);

        txtfunctionalHeadStatus = findViewById(R.id.txtfunctionalHeadStatus);
        txtfunctionalHeadRemark = findViewById(R.id.txtfunctionalHeadRemark);
        txtReviewDate = findViewById(R.id.txtReviewDate);

        Intent intent = getIntent();
        // The Intent must carry a Bundle under "detail"; without one, bundle is null and the
        // getString call throws.
        Bundle bundle = intent.getBundleExtra("detail");
        String strfunctionalReportDetail = bundle.getString("functionalReportDetail");
        // A missing key throws JSONException after the earlier fields are already filled. The
        // exception is only printed, so the later views keep their layout text.
        try {
            JSONObject jObj = new JSONObject(strfunctionalReportDetail);
            txtfunctionalHeadStatus.setText(jObj.getString("FHStatus"));
            txtfunctionalHeadRemark.setText(jObj.getString("FHComment"));
            txtReviewDate.setText(jObj.getString("FHDate"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
