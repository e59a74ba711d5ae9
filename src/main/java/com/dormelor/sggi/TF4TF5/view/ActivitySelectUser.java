/*
 * Lets the user search for a person and returns the chosen person's SGID, employee ID, name and
 * function as the activity result. Each text change that leaves three or more characters calls
 * getUserMasterDetails. That method posts the stored user code and the search text to the
 * "GetTF45LinkAndCommUser" service through HttpAsyncTask. The reply fills userDetails, leaving out
 * SGIDs listed in the "SelectedUsers" extra, and is bound to an AdapterUserSelection whose row
 * taps come back to onClick. The search, the reply callback and onClick all share userDetails.
 * Each search replaces that list, and the callback uses its identity to tell whether its reply is
 * still current.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Adapter.AdapterUserSelection;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.model.UserDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the adapter's listener lets a row tap reach onClick with a position into
 * userDetails.
 */
public class ActivitySelectUser extends BaseActivity implements AdapterUserSelection.ItemClickListener {

    private Typeface tf = null;
    private Intent objIntent = null;
    /**
     * Replaced by a new list at the start of each search. A reply callback compares its own list
     * against this one by reference to decide whether it still belongs to the latest search.
     */
    private ArrayList<UserDetails> userDetails = null;
    private Toolbar toolbar = null;
    private TextView toolbarTitle = null;
    private TextView errorTask = null;
    private RelativeLayout loMessage = null;
    private EditText txtSearch = null;
    private RecyclerView rvUserList = null;
    private AdapterUserSelection adapter = null;
    private JSONObject objJsonInput = null;
    private JSONObject objJsonData = null;
    private JSONArray objJsonArray = null;
    private UserDetails userDetail = null;
    /**
     * SGIDs passed in "SelectedUsers"; search results that match one of them are left out, so a
     * person already picked is not offered again.
     */
    private List<String> selectedUserSGIDs = null;
    private SharedPreferences sharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "user" preferences supply the SGID sent as userCode with each search.
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivitySelectUser.this.finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        toolbarTitle.setText("Select person");
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        rvUserList = (RecyclerView) findViewById(R.id.rvUserList);
        loMessage = (RelativeLayout) findViewById(R.id.loMessage);
        errorTask = (TextView) findViewById(R.id.lbTask);
        loMessage.setVisibility(View.GONE);
        rvUserList.setLayoutManager(new LinearLayoutManager(this));
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke that leaves three or more characters starts a new request. For
                // example, typing "abcd" sends searches for "abc" and "abcd"; if the "abc" reply
                // arrives after the "abcd" search has started, it is dropped.
                int len = txtSearch.getText().toString().length();
                loMessage.setVisibility(View.GONE);
                // Search only once at least three characters are typed
                if (len >= 3) {
                    getUserMasterDetails();
                } else {
                    // Fewer than three characters hide the list without clearing it and without
                    // starting a request.
                    rvUserList.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        selectedUserSGIDs = new ArrayList<>();
        selectedUserSGIDs = getIntent().getStringArrayListExtra("SelectedUsers");
    }

    /**
     * The position indexes userDetails, the same list the current adapter was built on. The picked
     * user's four fields go back as extras with RESULT_OK.
     */
    @Override
    public void onClick(View view, int position) {
        objIntent = new Intent();
        objIntent.putExtra("SGID", userDetails.get(position).getSGID());
        objIntent.putExtra("EmployeeID", userDetails.get(position).getEmployeeID());
        objIntent.putExtra("UserName", userDetails.get(position).getUserName());
        objIntent.putExtra("UserFunction", userDetails.get(position).getUserFunction());
        setResult(Activity.RESULT_OK, objIntent);
        finish();
    }

    private void getUserMasterDetails() {

        // A fresh list per search. The final local copy lets the callback recognise which search
        // it was created for.
        userDetails = new ArrayList<UserDetails>();
        final ArrayList<UserDetails> searchUsers = userDetails;
        // A progress dialog left open by an earlier search is dismissed before a new one is shown.
        Utility.dismissProgress();
        Utility.showProgress(this);
        loMessage.setVisibility(View.GONE);
        // The text is reset on each search, because an earlier unreachable-service reply may have
        // replaced it.
        errorTask.setText("No person found");
        // The list stays hidden until this search's reply binds it again.
        rvUserList.setVisibility(View.GONE);
        try {
            objJsonInput = new JSONObject();
            // An empty code is sent when no SGID is stored.
            objJsonInput.put("userCode", sharedPreferences.getString("SGID", ""));
            objJsonInput.put("searchKey", txtSearch.getText().toString());
            HttpAsyncTask objTaskRead = new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String output) throws JSONException {
                    // The reply to a search that a later search has replaced is dropped; the later
                    // search's reply fills the list and closes the progress dialog.
                    if (searchUsers != userDetails) {
                        return;
                    }

                    // An empty response means the service was not reached, and only then is the
                    // message text changed; a response without "UserMaster" shows the message with
                    // the no-person text set when the search started.
                    if (output.length() > 0) {
                        objJsonData = new JSONObject(output);
                        if (objJsonData.has("UserMaster")) {
                            objJsonArray = objJsonData.getJSONArray("UserMaster");
                            // Each entry is read by key; a missing key throws JSONException out of
                            // processFinish.
                            for (int i = 0; i < objJsonArray.length(); i++) {
                                userDetail = new UserDetails();
                                // Skip users that are already selected
                                if (!selectedUserSGIDs.contains(objJsonArray.getJSONObject(i).getString("SGID"))) {
                                    userDetail.setSGID(objJsonArray.getJSONObject(i).getString("SGID"));
                                    userDetail.setEmployeeID(objJsonArray.getJSONObject(i).getString("EmployeeID"));
                                    userDetail.setUserName(objJsonArray.getJSONObject(i).getString("UserName"));
                                    userDetail.setUserFunction(objJsonArray.getJSONObject(i).getString("UserFunction"));
                                    userDetails.add(userDetail);
                                }
                            }
                            // The message shows when no user was returned or every user returned
                            // was already selected.
                            if (userDetails.size() == 0) {
                                loMessage.setVisibility(View.VISIBLE);
                            } else {
                                loMessage.setVisibility(View.GONE);
                            }
                            // A new adapter is built on the same userDetails list that onClick
                            // reads, so positions line up.
                            adapter = new AdapterUserSelection(ActivitySelectUser.this, userDetails, tf);
                            rvUserList.setAdapter(adapter);
                            adapter.setClickListener(ActivitySelectUser.this);
                            rvUserList.setVisibility(View.VISIBLE);
                        } else {
                            loMessage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loMessage.setVisibility(View.VISIBLE);
                        errorTask.setText("Service not reachable,Try Again.");
                    }
                    Utility.dismissProgress();
                }
            });
            // The service name and the JSON body are passed to the task; processFinish later
            // receives the reply text, or an empty string when the service was not reached.
            objTaskRead.execute("GetTF45LinkAndCommUser", objJsonInput.toString());
        } catch (Exception ee) {
            Utility.dismissProgress();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_select_user;
    }
}
