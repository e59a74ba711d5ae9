/*
 * Shows the five event fields that ActivityEV4EV5_History passes as extras, one per TextView, and
 * finishes when the back arrow is tapped. Nothing is fetched or stored here; all content comes
 * from the launching Intent.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;

public class ActivityEV4EV5_History_EventDetails extends BaseActivity {
    private ImageView back;
    private TextView lbTitle = null;
    private TextView txtFunction;
    private TextView txtSubFunction;
    private TextView txtEventDate;
    private TextView txtDescription;
    private TextView txtCategory;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_ev4ev5_historyandreview_event_details;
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
        txtFunction = (TextView) findViewById(R.id.txtFunction);
        txtSubFunction = (TextView) findViewById(R.id.txtSubFunction);
        txtEventDate = (TextView) findViewById(R.id.txtEventDate);
        txtDescription= (TextView) findViewById(R.id.txtDescription);
        txtCategory= (TextView) findViewById(R.id.txtCategory);
        // getExtras() is null when the Intent carries no extras, and these calls would then throw.
        // The keys Function, SubFunction, EventDate, DescOfEvent and CategoryOfEvent must match
        // those put by btnEventDetailClick.
        txtFunction.setText(getIntent().getExtras().getString("Function"));
        txtSubFunction.setText(getIntent().getExtras().getString("SubFunction"));
        txtEventDate.setText(getIntent().getExtras().getString("EventDate"));
        txtDescription.setText(getIntent().getExtras().getString("DescOfEvent"));
        txtCategory.setText(getIntent().getExtras().getString("CategoryOfEvent"));
    }
}
