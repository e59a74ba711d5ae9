/*
 * Builds one text block from the intent's string extras, one "key: value" line for each entry of
 * KEYS in array order, and shows it in txtTagStatusDetails.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.os.Bundle;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;

/**
 * Shows the tag fields passed by RecyclerAdapter's "Tag" tab as "key: value" lines.
 */
public class ActivityTagStatusDetails extends BaseActivity {

    /**
     * The array order is the order of the lines. Each name must match the extra name the sending
     * screen uses, or that line shows an empty value.
     */
    private static final String[] KEYS = {"TagNumber", "TagType", "Plant", "WorkCenter", "Machine",
            "TaggedBy", "TaggedDate", "TaggedRemarks", "ReviewedBy", "ReviewedDate", "ClosedBy",
            "ClosedDate", "ClosedRemarks", "TaggedShift", "Criticality", "AnomalyDesc", "TagStatus"};

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tag_status_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder details = new StringBuilder();
        for (String key : KEYS) {
            String value = getIntent().getStringExtra(key);
            // A present extra gives a line such as "TagNumber: T1"; a missing one still gives
            // "TagNumber: " so the line count stays fixed.
            details.append(key).append(": ").append(value == null ? "" : value).append("\n");
        }
        ((TextView) findViewById(R.id.txtTagStatusDetails)).setText(details.toString());
    }
}
