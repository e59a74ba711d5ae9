/*
 * Lets the user pick an incident category for the incident type given in the "IncidentType" extra,
 * either by tapping a row loaded from the local safety database or by ticking the others box and
 * typing a category. onCreate loads the rows through SafetyDBHelper and binds them in bindAnomaly.
 * click_Others switches between list mode and free-text mode and sets or clears the "Y" flag. A
 * row tap and btn_Done both end in goBack, which returns the category text and the flag with
 * RESULT_OK. The back arrow finishes without setting a result, so the caller gets the default
 * cancelled result.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Adapter.AdapterSelectCategory;
import com.dormelor.sggi.TF4TF5.misc.Helper.SafetyDBHelper;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.model.Dialog;

import java.util.ArrayList;

public class ActivitySelectCategory extends BaseActivity {

    private Typeface tf = null;
    private Toolbar toolbar = null;
    private CheckBox chkOthers = null;
    private TextView toolbarTitle = null;
    private SafetyDBHelper objDB = null;
    private ArrayList<Dialog> objDialogs = null;
    private Dialog dialog = null;
    private ListView listView = null;
    private EditText txtOthers = null;
    private LinearLayout loDone = null;
    private LinearLayout loButton;
    private Intent objIntent = null;
    /**
     * Read once from the launching intent; it selects which categories the database query returns.
     */
    private String incidentType = "";
    /**
     * "Y" while the others box is ticked and empty otherwise; it goes back with every result so
     * the caller can tell a typed category from a listed one.
     */
    private String otherCategory = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // The caller must start this screen with an extras bundle that holds IncidentType, because
        // getExtras returns null when there are no extras.
        incidentType = getIntent().getExtras().getString("IncidentType");
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySelectCategory.this.finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        listView = (ListView) findViewById(R.id.lvCategory);
        chkOthers = (CheckBox) findViewById(R.id.chkOthers);
        txtOthers = (EditText) findViewById(R.id.txtOthers);
        loButton = (LinearLayout) findViewById(R.id.loButton);
        loDone = (LinearLayout) findViewById(R.id.loDone);
        toolbarTitle.setTypeface(tf);
        chkOthers.setTypeface(tf);
        txtOthers.setTypeface(tf);
        // The text field and Done button start hidden, so the screen opens in list mode, the same
        // state that unticking the box restores.
        txtOthers.setVisibility(View.GONE);
        loButton.setVisibility(View.GONE);
        toolbarTitle.setText("Select Category");
        objDB = new SafetyDBHelper(this);
        // The rows must be loaded before bindAnomaly, because both the adapter and the row click
        // listener read objDialogs.
        objDialogs = objDB.getCategoryEvent(incidentType);
        bindAnomaly();
        // Ripple drawables need API 21; older devices keep the layout's own background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loDone.setBackgroundResource(R.drawable.selector_ripple);
        }
    }

    /**
     * Click handler wired from the layout. It reads the box state after the tap: ticking swaps the
     * list for the text field and Done button and sets the flag, and unticking restores list mode
     * and clears it.
     */
    public void click_Others(View view) {
        if (((CheckBox) view).isChecked()) {
            txtOthers.setVisibility(View.VISIBLE);
            loButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            toolbarTitle.setText("Enter Category");
            otherCategory = "Y";
        } else {
            txtOthers.setVisibility(View.GONE);
            loButton.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            toolbarTitle.setText("Select Category");
            otherCategory = "";
        }
    }

    /**
     * An empty field shows a prompt and keeps the screen open; any other text, even a few spaces,
     * is returned as the category.
     */
    public void btn_Done(View view) {
        if (txtOthers.getText().toString().length() == 0) {
            Utility.displayMessage(view, "Enter Category");
        } else {
            goBack(txtOthers.getText().toString());
        }
    }

    /**
     * A tap returns the text of the row at the tapped position, which holds only while the adapter
     * and the listener share the same objDialogs order.
     */
    private void bindAnomaly() {
        AdapterSelectCategory adapter = new AdapterSelectCategory(this, objDialogs, tf);
        listView.setAdapter(adapter);

        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dialog = new Dialog();
                dialog = objDialogs.get(position);
                goBack(dialog.getText());

            }
        };
        listView.setOnItemClickListener(clickListener);
    }

    /**
     * A row tap always sends an empty flag, because the list is hidden whenever the box is ticked.
     */
    private void goBack(String category) {
        objIntent = new Intent();
        objIntent.putExtra("Category", category);
        objIntent.putExtra("OtherCategory", otherCategory);
        setResult(Activity.RESULT_OK, objIntent);
        finish();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_select_category;
    }

}
