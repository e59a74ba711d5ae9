/*
 * Displays the five event header values (function, sub-function, event date, description and
 * category) that the review screen passes as intent extras, and closes when the back arrow is
 * tapped.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;

public class ActivityEV4EV5_Review_EventDetails extends BaseActivity {
    private ImageView back;
    private TextView txtFunction, txtSubFunction, txtEventDate, txtDescription, txtCategory;
    private TextView lbTitle = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_ev4ev5_historyandreview_event_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        back = findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back arrow only finishes the activity; no result is returned to the caller.
                finish();
            }
        });
        //page item bindings
        lbTitle = (TextView) findViewById(R.id.lbTitle);
        txtFunction = (TextView) findViewById(R.id.txtFunction);
        txtSubFunction = (TextView) findViewById(R.id.txtSubFunction);
        txtEventDate = (TextView) findViewById(R.id.txtEventDate);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        txtCategory = (TextView) findViewById(R.id.txtCategory);


        // Extras are read by the exact keys the review screen puts. getExtras() is dereferenced
        // without a check, so the screen needs extras, which btnEnvironmentEventDetailClick
        // supplies.
        txtFunction.setText(getIntent().getExtras().getString("Function"));
        txtSubFunction.setText(getIntent().getExtras().getString("SubFunction"));
        txtEventDate.setText(getIntent().getExtras().getString("EventDate"));
        txtDescription.setText(getIntent().getExtras().getString("DescOfEvent"));
        txtCategory.setText(getIntent().getExtras().getString("CategoryOfEvent"));
    }
}
